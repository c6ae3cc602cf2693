/*
 * Shows a hub row's assets as a centered horizontal poster strip, with a fixed-size focus
 * decorator layered over it. setItems puts an adapter over the row's items and restores the row's
 * remembered active index from the shared HubCircularHelper. The active-change listener writes
 * each new active index back to the helper. Clicks on the active poster run the item's own click
 * action with the GL listener, and key events go to the poster list before the group itself.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.support.annotation.NonNull;
import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.hub.HubAssetItemModel;
import tv.privara.frontstagesdk.cache.hub.rows.AssetsHubRow;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

public class HubAssetsExpandedGroup extends FrameGroup implements AbsList.ItemClickListener {

    protected HorizontalList mPosterList;
    protected PosterListDecorator mPosterListDecorator;
    protected GLListener mGLListener;

    public HubAssetsExpandedGroup(GLListener glListener) {
        super(null);
        mGLListener = glListener;

        setLayoutWithGravity(true);
        // Both trailing margins add PosterListDecorator.FOCUS_HEIGHT to a scaled component margin,
        // which leaves room for the focus frame around the posters.
        setMargin(0, 0, PosterListDecorator.FOCUS_HEIGHT + SizeHelper.getDPScaledDimenSize(MiscHelper.getIntPixelDimen(R.dimen.default_double_components_margin)),
                PosterListDecorator.FOCUS_HEIGHT + SizeHelper.getDPScaledDimenSize(MiscHelper.getDefaultMargin()));

        mPosterList = new HorizontalList(null);
        mPosterList.setDesiredSize(-1, HubRecommendationPosterAdapter.POSTER_HEIGHT);
        mPosterList.setGravity(Gravity.CENTER);
        mPosterList.setDividerSize(SizeHelper.getDPScaledDimenSize(MiscHelper.getDefaultMargin()));
        mPosterList.setUserNotifyFirstActiveChangedForce(true);
        mPosterList.setNotifyAdapterOnChanged(true);
        // The group handles clicks itself through onItemClickListener below.
        mPosterList.setItemClickListener(this);
        addActor(mPosterList);

        // Added after the list so it draws over it; it is sized like a VOD poster and centered the
        // same way as the list.
        mPosterListDecorator = new PosterListDecorator(null);
        mPosterListDecorator.setDesiredSize(HubRecommendationPosterAdapter.VOD_POSTER_WIDTH, HubRecommendationPosterAdapter.POSTER_HEIGHT);
        mPosterListDecorator.setGravity(Gravity.CENTER);
        addActor(mPosterListDecorator);
    }

    public void setItems(final AssetsHubRow hubRow, @NonNull List<HubAssetItemModel> itemList, final HubCircularHelper hubCircularHelper) {
        // Installed before the active index is restored below, so the restore is recorded as well;
        // the index is stored only when an actor became active.
        mPosterList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
            @Override public void onActiveItemChanged(AbsList list, ListAdapter<?> prevAdapter, int oldIndex, Actor oldActor, int newIndex, Actor activeActor) {
                if (activeActor != null) {
                    hubCircularHelper.store(hubRow.getRawName(), newIndex);
                }
            }
        });

        mPosterList.setAdapter(new HubAssetsAdapterWrapper(itemList));
        // Falls back to the row's default index when nothing is stored yet for this row.
        mPosterList.setActiveIndex(hubCircularHelper.getAndUpdateActiveIndex(hubRow));
    }

    @Override
    public boolean onItemClickListener(AbsList list, ListAdapter<?> prevAdapter, boolean clickedForActive, int clickedIndex, Actor activeActor) {
        // Clicks on a non-active poster are ignored; the cast means the adapter must hold only
        // HubAssetItemModel items.
        if (clickedForActive) {
            HubAssetItemModel item = (HubAssetItemModel) prevAdapter.getItem(clickedIndex);
            item.onClick(mGLListener);
        }
        return false;
    }

    public HorizontalList getItems() {
        return mPosterList;
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // The poster list gets the key first; the group's own handling runs only when the list
        // returns false.
        return mPosterList.keyDown(keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return mPosterList.keyUp(keycode) || super.keyUp(keycode);
    }
}
