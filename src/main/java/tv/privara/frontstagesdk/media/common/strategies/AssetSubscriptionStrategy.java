/*
 * Drives asset screens for items sold through a subscription service, where playability depends on
 * the service being subscribed rather than on the item. The first tab appears only when subscribed
 * and the service allows unsubscribing. The second tab's title switches between a show label and a
 * rent-serial label. Playing starts a movie or a series, or scrolls to tab 3 when no series is
 * given; otherwise it opens the subscription screen for this service and item.
 */
package tv.privara.frontstagesdk.media.common.strategies;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.common.AbstractAssetScreen;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class AssetSubscriptionStrategy extends AssetScreenStrategies.AssetScreenStrategy {

	public AssetSubscriptionStrategy(GLListener glListener, AbstractAssetScreen assetScreen, AbstractVodService vodService) {
		super(glListener, assetScreen, vodService);
	}

	@Override
	public boolean canPlay(VODItemModel item) {
		return mAbstractVodService.isSubscribed();
	}

	@Override
	public boolean shouldShowTab(int position, VODItemModel itemModel) {
		switch (position) {
		case 0:
			boolean allowUnsubscribe = mAbstractVodService.isAllowUnsubscribe();
			// Tab 0 needs both conditions, so it stays hidden for unsubscribed users and for
			// services that forbid unsubscribing.
			return canPlay(itemModel) && allowUnsubscribe;
		}
		return super.shouldShowTab(position, itemModel);
	}

	@Override
	public String getTabName(int position, VODItemModel itemModel) {
		switch (position) {
		case 1:
			return TextHelper.getUpperCaseString(
					canPlay(itemModel) ? R.string.vod_method_show : R.string.vod_method_rent_serial);
		}

		return super.getTabName(position, itemModel);
	}

	@Override
	public void handlePlay(VODItemModel movie, Series series) {
		if (canPlay(movie)) {
			// Items flagged as movies play directly; other items need a Series to start series
			// playback.
			if (movie.movie) {
				mGLListener.getWatchingController().playMovie(movie, null, true);
			} else if (series != null) {
				mGLListener.getWatchingController().playSeries(movie, series, true);
			} else {
				// With no series at hand, the screen scrolls to the tab at index 3 instead of
				// starting playback.
				mAssetScreen.smootScrollToTab(3);
			}
		} else {
			// The subscription screen receives both the service and the item, so it can open on
			// that service's tab.
			mGLListener.startScreen(GLListener.getScreenFactory().createVodSubscriptionScreenIntent(
							mAbstractVodService, movie));
		}
	}
}
