/*
 * Supplies share-sheet content for a VOD item. The name, description, message and poster URL are
 * read from the item once, in the constructor, so later changes to the item's fields are not
 * reflected. The message uses the movie template when vodItem.movie is true and the series
 * template otherwise, filled with the item name and the app name.
 */
package tv.privara.frontstagesdk.media.tabs;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.ShareTab;
import tv.privara.frontstagesdk.util.TextHelper;

public class VodShareMethodConfigurator implements ShareTab.Configurator {
    private final String contentName;
    private final String contentDescription;
    private final String messageToShare;
    private final String posterUrlToShare;

    public VodShareMethodConfigurator(final VODItemModel vodItem) {
        contentName = vodItem.getName();
        contentDescription = vodItem.description;
        messageToShare = TextHelper.getFmtString(
            (vodItem.movie) ? R.string.share_watch_movie : R.string.share_watch_series,
            vodItem.getName(), TextHelper.getString(R.string.app_name));
        posterUrlToShare = vodItem.srcImgFile;
    }

    @Override
    public boolean isFuture() {
        // VOD items are always reported as not future content.
        return false;
    }

    @Override
    public String getContentName() {
        return contentName;
    }

    @Override
    public String getContentDescription() {
        return contentDescription;
    }

    @Override
    public String getMessageToShare() {
        return messageToShare;
    }

    @Override
    public String getPosterUrlToShare(final Integer size) {
        return posterUrlToShare;
    }
}
