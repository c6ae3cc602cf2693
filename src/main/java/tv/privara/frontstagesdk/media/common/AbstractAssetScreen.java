/*
 * Base tabbed screen for one VOD asset. On show, updateData starts loading and requestItem asks
 * VodCache for the full asset by the id and movie flag in ScreenConfigurator. onReceive then
 * stores the item, chooses a strategy, resets the labels and calls the subclass setupData, which
 * fills the tab list through setupTabs and setStartTabId. After that a TabAdapter is installed
 * that builds each page lazily through getMethod. Hiding the screen cancels requests owned by it,
 * and errors end loading with a popup.
 */
package tv.privara.frontstagesdk.media.common;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.media.common.strategies.AssetScreenStrategies;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.pager.ActorPager;

public abstract class AbstractAssetScreen extends AbstractTabScreen
		implements ActorPager.ActorChanged, VodCache.ResultReceiver<VODItemModel> {

	/**
	 * Identifiers for tabs
	 */
	public static final int TAB_UNSUBSCRIPTION = 0,
			TAB_DETAILS = 1,
			TAB_DESCRIPTION = 2,
			TAB_SEASONS = 3,
			TAB_AUDIO_SELECT = 4,
			TAB_SUBTITLE_SELECT = 5,
			TAB_TRAILER = 6,
			TAB_VIDEO_SCALING = 7,
			TAB_PLAYER = 8,
			TAB_CONTINUE_ON_TV = 9,
			TAB_SHARE = 10;

	private boolean mCanPlay = false;
	/**
	 * Starts empty, so the adapter reports zero pages until a subclass calls setupTabs.
	 */
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * -1 means no start tab was requested.
	 */
	private int mStartTabId = -1;
	protected ContentLabelsGroup mVodLabels;
	protected VODItemModel mVODItem;
	protected AssetScreenStrategies.AssetScreenStrategy mAssetScreenStrategy;

	public AbstractAssetScreen(GLListener listener) {
		super(listener);
	}

	@Override
	protected ScreenConfigurator getScreenConfiguration() {
		// The cast relies on the screen having been configured with this class's
		// ScreenConfigurator.
		return (ScreenConfigurator) super.getScreenConfiguration();
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

		setLayoutWithGravity(true);
		addExtraTopSpace();
		mVodLabels = ContentLabelsGroup.inside(this);
	}

	protected void updateData() {
		// Loading ends at once only if requestItem reports no pending request; the base version
		// always returns true, so completion comes from onReceive or onError.
		onLoadingStarted();
		if(!requestItem())
			onLoadingCompleted();
	}

	protected void setAdapter() {
		setAdapter(createAdapter());
	}

	private TabAdapter createAdapter() {
		return new TabAdapter() {
			@Override
			public String getPageTitle(int position) {
				return mTabs.get(position).name;
			}

			@Override
			public Actor getActor(int position, Actor view) {
				// A page is built only when no existing view is passed in; a passed view is
				// returned unchanged.
				if(view == null) {
					TabInfo tabInfo = mTabs.get(position);
					VODItemModel vod = getVODItem();
					return getMethod(tabInfo, vod);
				}
				return view;
			}

			@Override
			public int getItemCount() {
				return mTabs.size();
			}
		};
	}

	protected boolean requestItem() {
		ScreenConfigurator vodConfigurator = getScreenConfiguration();
		// This screen is the result receiver, so the answer arrives in onReceive or onError.
		VodCache.getInstance().getFullAsset(vodConfigurator.getVodId(), vodConfigurator.isMovie(), this);
		return true;
	}

	@Override
	public void onShowView() {
		super.onShowView();
		updateData();
	}

	@Override
	public void onHideView() {
		super.onHideView();
		// Drops pending requests owned by this screen once it is no longer visible.
		RequestManager.cancelRequestsByOwner(this);
	}

	@Override
	public void onReceive(VODItemModel result) {
		// Order matters: the item and tab data must be ready before setAdapter, because the
		// adapter reads mTabs and the item on each call.
		mVODItem = result;
		setupData();
		setAdapter();
		onLoadingCompleted();
	}

	@Override
	public void onError(ExceptionWithErrorCode exceptionWithErrorCode) {
		onLoadingError();
		PopupMessagesController.show(exceptionWithErrorCode, PopupMessage.PopupType.SCREEN);
	}

	protected final void setupData() {
		// The strategy is chosen before the subclass setupData, which relies on
		// mAssetScreenStrategy.
		mAssetScreenStrategy = AssetScreenStrategies.getStrategy(mVODItem, this);
		mVodLabels.clear();
		mVodLabels.addVodName(mVODItem);
		setupData(mVODItem);
	}

	protected abstract void setupData(VODItemModel item);

	protected void setupTabs(List<TabInfo> tabs) {
		mTabs = tabs;
	}

	protected void setStartTabId(int tabId) {
		mStartTabId = tabId;
	}

	@Override
	protected int getStartTabIndex() {
		// Finds the position of the requested tab id; with tabs DETAILS(1) and DESCRIPTION(2) and
		// start id 2 the result is index 1. A missing id falls back to the default.
		if(mTabs != null && mStartTabId != -1) {
			for(int i = 0, size = mTabs.size(); i < size; ++i)
				if(mTabs.get(i).id == mStartTabId)
					return i;
		}
		return super.getStartTabIndex();
	}

	protected void setCanPlay(boolean canPlay) {
		mCanPlay = canPlay;
	}

	public boolean canPlay() {
		return mCanPlay;
	}

	protected VODItemModel getVODItem() {
		return mVODItem;
	}

	/**
	 * An unknown id only logs a warning and leaves the current tab in place.
	 */
	public void smootScrollToTab(int tabId) {
		if(mTabs != null) {
			for(int i = 0, size = mTabs.size(); i < size; ++i)
				if(mTabs.get(i).id == tabId) {
					smoothScrollToIndex(i);
					return;
				}
		}
		Log.w(Log.GL, "Tab not found, id = ", tabId);
	}

	protected abstract Actor getMethod(TabInfo forTab, VODItemModel vod);

	public static class TabInfo {
		public int id;
		public String name;

		public static TabInfo makeTab(int id, String name) {
			return new TabInfo(id, name);
		}

		public static TabInfo makeUnsubscriptionTab() {
			return new TabInfo(AbstractAssetScreen.TAB_UNSUBSCRIPTION, TextHelper.getUpperCaseString(R.string.vod_method_subs));
		}

		public static TabInfo makeDescriptionTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.vod_method_desc));
		}

		public static TabInfo makeSeasonsTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.vod_method_series));
		}

		public static TabInfo makeTrailerTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.vod_method_trailer));
		}

		public static TabInfo makePlayerTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.player_name_method));
		}

		public static TabInfo makeShareTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.global_method_share));
		}

		public static TabInfo makeContinueOnTvTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.followme_continue_ontv));
		}

		public static TabInfo makeAudioSelectTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.audiotracks_name_method));
		}

		public static TabInfo makeSubtitlesSelectTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.subtitles_name_method));
		}

		public static TabInfo makeVideoScalingTab(int id) {
			return new TabInfo(id, TextHelper.getUpperCaseString(R.string.video_scaling_method));
		}

		public TabInfo(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public boolean equals(Object o) {
			// Two TabInfo objects are equal when they have the same class and id; the name is
			// ignored.
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;

			TabInfo tabInfo = (TabInfo) o;

			return id == tabInfo.id;
		}
	}

	public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
		private final long mVodId;
		private final boolean mIsMovie;

		public ScreenConfigurator(long vodId, boolean isMovie) {
			mVodId = vodId;
			mIsMovie = isMovie;
		}

		public boolean isMovie() {
			return mIsMovie;
		}

		public long getVodId() {
			return mVodId;
		}
	}
}
