/*
 * Shows one hub row's recommendations as a horizontal poster list, with a focus decorator layered
 * over it, and opens the chosen item. setItems installs the adapter and a listener that does two
 * things: it resizes the decorator to the active poster's width and stores the active index per
 * row name in the shared HubCircularHelper. It then picks the starting poster, where a related VOD
 * handed over through RecommendationTracker.HubHelper wins over the remembered index. Clicks on
 * the active poster open an asset screen or a program, and key events reach the list before the
 * group.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.hub.rows.AbstractHubRow;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

public class HubRecommendationsGroup extends FrameGroup implements AbsList.ItemClickListener {

	private final HorizontalList mPosterList;
	private final PosterListDecorator mPosterListDecorator;

	private final GLListener mGLListener;

	public HubRecommendationsGroup(GLListener glListener) {
		super(null);
		setLayoutWithGravity(true);
		mGLListener = glListener;

		mPosterList = new HorizontalList(null);
		mPosterList.setDesiredSize(-1, -1);
		mPosterList.setGravity(Gravity.CENTER);
		mPosterList.setUserNotifyFirstActiveChangedForce(true);
		mPosterList.setNotifyAdapterOnChanged(true);
		mPosterList.setItemClickListener(this);
		mPosterList.setDividerSize(SizeHelper.getDPScaledDimenSize(MiscHelper.getDefaultMargin()));

		mPosterListDecorator = new PosterListDecorator(null);
		// Width starts at 0 and height matches the poster height; the width is set later through
		// updateFocusWidth as focus moves.
		mPosterListDecorator.setDesiredSize(0, HubRecommendationPosterAdapter.POSTER_HEIGHT);
		mPosterListDecorator.setGravity(Gravity.CENTER);

		addActor(mPosterList);
		addActor(mPosterListDecorator);

		// The last two margins add FOCUS_HEIGHT to scaled default margins, leaving room outside
		// the list for the focus decoration.
		setMargin(0, 0, PosterListDecorator.FOCUS_HEIGHT
				+ SizeHelper.getDPScaledDimenSize(MiscHelper.getIntPixelDimen(R.dimen.default_double_components_margin)),
					PosterListDecorator.FOCUS_HEIGHT + SizeHelper.getDPScaledDimenSize(MiscHelper.getDefaultMargin()));
	}

	public void setItems(final AbstractHubRow row, List<Recommendation> items, final HubCircularHelper hubCircularHelper) {
		// Replaced on every setItems call, so the listener always refers to the latest row and
		// helper.
		mPosterList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
			@Override
			public void onActiveItemChanged(AbsList itemList, ListAdapter<?> adapter, int oldIndex, Actor oldView, int activeIndex, Actor activeView) {
				// A null active view skips both the decorator resize and the index store.
				if(activeView != null) {
					mPosterListDecorator.updateFocusWidth(activeView.getMeasuredWidth());
					hubCircularHelper.store(row.getRawName(), activeIndex);
				}
			}
		});

		// The adapter is installed before any setActiveIndex call so the index refers to the new
		// items.
		mPosterList.setAdapter(new HubRecommendationPosterAdapter(items));
		// The related VOD is read and cleared together, so it steers the start position only once;
		// later calls fall back to the remembered index.
		VODShortItemModel vod = RecommendationTracker.HubHelper.getAndResetLastRelatedVod();
		Log.dIf(Log.GL, vod != null, "Show recommendations list start from related assed: ", vod);
		if(vod != null) {
			int index = RecommendationsCache.findIndex(items, vod);
			// If the related VOD is not among the items, no active index is set here.
			if(index != -1)
				mPosterList.setActiveIndex(index);
		} else {
			mPosterList.setActiveIndex(hubCircularHelper.getAndUpdateActiveIndex(row));
		}
	}

	/**
	 * Only valid once setItems has installed an adapter.
	 */
	protected Recommendation getItem(int index) {
		return (Recommendation)mPosterList.getAdapter().getItem(index);
	}

	@Override
	public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean itemActive, int index, Actor item) {
		// Only a click on the already active poster is handled; any other click returns false and
		// is left unhandled.
		if(itemActive) {
			Recommendation itemModel = getItem(index);
			if(itemModel.isAssetType()) {
				RecommendationTracker.HubHelper.setItemClicked();
				final GLIntent intent = GLListener.getScreenFactory().createAssetScreenIntent(itemModel.getId(), itemModel.isMovie(), true);
				mGLListener.startScreen(intent);
			} else
				if(itemModel.isProgramType()) {
					RecommendationTracker.HubHelper.setItemClicked();
					ProgramModel program = itemModel.getProgram();
					if(program != null)
						ProgramModel.handleProgramClick(mGLListener, program);
				}
			// The click counts as consumed even when the item is neither type or its program is
			// null.
			return true;
		}
		return false;
	}

	public HorizontalList getItems() {
		return mPosterList;
	}

	@Override
	public boolean keyDown(int keycode, int repeatCount) {
		// The list gets the key first; the group's own handling runs only if the list did not
		// consume it.
		return mPosterList.keyDown(keycode, repeatCount) || super.keyDown(keycode, repeatCount);
	}

	@Override
	public boolean keyUp(int keycode) {
		return mPosterList.keyUp(keycode) || super.keyUp(keycode);
	}
}
