package tv.privara.frontstagesdk.news;

import tv.privara.frontstagesdk.model.News;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DateListItem;

/**
 * News list row: the news date on the left, its title beside it.
 */
public class NewsListItem extends DateListItem {

    public NewsListItem(boolean forExpanded) {
        super(forExpanded);
    }

    public void bind(News news) {
        mDate.setText(news.getFmtDate());
        mTitle.setText(TextHelper.upperCaseString(news.getTitle()));
    }
}
