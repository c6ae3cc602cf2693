/*
 * Shows VOD/SVOD search results as a horizontal poster strip, with the focused item's upper-cased
 * name and a row of two icons that track the focused item. setItems passes fixed poster dimensions
 * to the base class, which builds the layout and calls back getAdditionalActor and
 * getItemsAdapter. Active-item callbacks then update the icons, layout moves the name when both
 * icons are hidden, and a touch click opens the item's asset screen.
 */
package tv.privara.frontstagesdk.search.results;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.search.tabs.AbstractSearchResultExpandedGroup;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class VodSvodResultGroup extends AbstractSearchResultExpandedGroup<VODShortItemModel> {

    /**
     * Both icons are created only inside getAdditionalActor, which runs during setItems;
     * onActiveItemChanged and onLayout dereference them, so neither may run before setItems.
     */
    private ImageActor mHDIcon;
    private ImageActor mPrIcon;

    public VodSvodResultGroup(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void setItems(List<VODShortItemModel> items) {
        setItems(items, PosterAdapterFactory.VOD_SVOD_POSTER_WIDTH, PosterAdapterFactory.VOD_SVOD_POSTER_HEIGHT);
    }

    @Override
    protected Actor getAdditionalActor() {
        // The base init calls this after adding the name text, so this row becomes the group's
        // last child.
        LinearGroup container = new LinearGroup(null);
        container.setDesiredSize(-2, -2);
        container.setBaseLineAligned(true);
        container.setDividerSize(MiscHelper.getPixelDimen(R.dimen.default_components_margin));

        mHDIcon = new ImageActor(null);
        mHDIcon.setDesiredSize(DETAILED_ICON_SIZE, DETAILED_ICON_SIZE);
        mHDIcon.setImageResource(R.drawable.hd_icon);
        MiscHelper.setColorFrom(mHDIcon.color, R.color.hd_icon_tint_color);

        mPrIcon = new ImageActor(null);
        mPrIcon.setDesiredSize(DETAILED_ICON_SIZE, DETAILED_ICON_SIZE);
        // Unlike the HD icon, no image is set here; MiscHelper.setPrIcon supplies it per item in
        // onActiveItemChanged.
        MiscHelper.setColorFrom(mPrIcon.color, R.color.pr_icon_tint_color);

        container.addActor(mHDIcon);
        container.addActor(mPrIcon);

        return container;
    }

    @Override
    protected String getItemName(VODShortItemModel item) {
        return TextHelper.upperCaseString(item.getName());
    }

    @Override
    protected AbstractPosterAdapter<VODShortItemModel> getItemsAdapter(List<VODShortItemModel> items) {
        return PosterAdapterFactory.getVodSvodPosterAdapter(items);
    }

    @Override
    public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int oldPosition, Actor oldItem, int position, Actor newItem) {
        // super sets the name text first; the item is then read from the poster adapter at the new
        // position.
        super.onActiveItemChanged(list, adapter, oldPosition, oldItem, position, newItem);
        VODShortItemModel item = getItem(position);
        // A prLevel of -1 skips setPrIcon and leaves the previous item's image in place, but the
        // next line then sets visibility 3 instead of 1.
        if (item.prLevel != -1) {
            MiscHelper.setPrIcon(mPrIcon, item);
        }
        mPrIcon.setVisibility(item.prLevel != -1 ? 1 : 3);
        mHDIcon.setVisibility(item.isHD == 1 ? 1 : 3);
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        // if pr and hd icons are hidden aligned to center both items
        if (!mPrIcon.isVisible() && !mHDIcon.isVisible()) {
            // Example: a PR icon measured 40 high lowers the name's y by 20. Only the PR icon's
            // height is used, since both icons share DETAILED_ICON_SIZE.
            mItemName.y -= mPrIcon.getMeasuredHeight() / 2;
        }
    }

    @Override
    public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean touch, int position, Actor actor) {
        // Only touch clicks open the asset screen, with true as the extra argument; the return
        // value is always whatever super returns.
        if (touch) {
            VODShortItemModel item = getItem(position);
            mGLListener.startScreen(GLListener.getScreenFactory().createAssetScreenIntent(item, true));
        }
        return super.onItemClickListener(list, adapter, touch, position, actor);
    }
}
