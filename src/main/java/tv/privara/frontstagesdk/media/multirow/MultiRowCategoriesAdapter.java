/*
 * Supplies category rows whose labels are shown upper-cased. A category with a positive quantity
 * can expand into a MultirowExpandedGroup, which is built from the category, the VOD service, the
 * VOD item and the poster click listener.
 */
package tv.privara.frontstagesdk.media.multirow;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;

public class MultiRowCategoriesAdapter extends SimpleTextLoupeListAdapter<CategoryModel> {
    public interface PosterClickListener {
        void onPosterClicked(VODShortItemModel vodItem);
    }

    final private VODShortItemModel mVODShortItem;
    protected AbstractVodService mAbstractVodService;
    protected PosterClickListener mPosterClickListener;

    public MultiRowCategoriesAdapter(AbstractVodService abstractVodService, VODShortItemModel vodShortItem) {
        mAbstractVodService = abstractVodService;
        mVODShortItem = vodShortItem;
    }

    @Override
    protected String getText(int position) {
        return TextHelper.upperCaseString(getItem(position).name);
    }

    /**
     * A recycled group is only refreshed with updateList, so the category list and click listener
     * passed at construction are not replaced.
     */
    @Override
    public Actor getExpandedActor(int position, Actor recycle) {
        MultirowExpandedGroup mreg = (MultirowExpandedGroup)recycle;
        if (mreg == null) {
            mreg = new MultirowExpandedGroup(mPosterClickListener,
                    mAbstractVodService, getCategoryList(position), mVODShortItem);
        } else {
            mreg.updateList();
        }

        return mreg;
    }

    /**
     * Wraps the single category at this position in a list.
     */
    protected List<CategoryModel> getCategoryList(int position) {
        return Arrays.asList(getItem(position));
    }

    @Override
    public boolean isExpandable(int position) {
        return (getItem(position).quantity > 0);
    }

    /**
     * Has to be set before the first expanded actor is built, because the listener reaches the
     * group only through its constructor.
     */
    public void setPosterClickListener(PosterClickListener posterClickListener) {
        mPosterClickListener = posterClickListener;
    }
}
