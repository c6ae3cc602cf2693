/*
 * Decides how an asset screen behaves for items bought one at a time. An item plays when it is
 * subscribed or free, and the first tab is hidden. The second tab's title switches between a show
 * label and a rent label, and a play request either starts playback or opens the order screen.
 * Other tab positions fall back to the base strategy's defaults.
 */
package tv.privara.frontstagesdk.media.common.strategies;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.common.AbstractAssetScreen;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class AssetRentingStrategy extends AssetScreenStrategies.AssetScreenStrategy {

	public AssetRentingStrategy(GLListener glListener, AbstractAssetScreen assetScreen, AbstractVodService vodService) {
		super(glListener, assetScreen, vodService);
	}

	@Override
	public boolean canPlay(VODItemModel item) {
		// Playability is decided per item here, whereas the subscription strategy asks the service
		// instead.
		return item.isSubscribed() || item.free;
	}
	
	@Override
	public boolean shouldShowTab(int position, VODItemModel itemModel) {
		switch (position) {
		case 0:
			return false;
		}

		return super.shouldShowTab(position, itemModel);
	}
	
	@Override
	public String getTabName(int position, VODItemModel itemModel) {
		switch (position) {
		// The title at position 1 follows canPlay, so a subscribed or free item shows the show
		// label instead of the rent label.
		case 1:
			return TextHelper.getUpperCaseString(
					canPlay(itemModel) ? R.string.vod_method_show : R.string.vod_method_rent_movie);
		}
		
		return super.getTabName(position, itemModel);
	}
	
	@Override
	public void handlePlay(VODItemModel movie, Series series) {
		if (canPlay(movie)) {
			mGLListener.getWatchingController().playMovie(movie, null, true);
		} else {
			// An item that can't be played is sent to the VOD order screen built for that item.
			mGLListener.startScreen(GLListener.getScreenFactory().createVodOrderScreenIntent(movie));
		}
	}
}
