/*
 * Chooses and prepares the behaviour of an asset screen from the way the item's VOD service
 * charges. getStrategy looks up the item's service and reads its purchase type. It builds a
 * renting or subscription strategy bound to the screen's listener, the screen and the service,
 * then attaches the service logo to the screen. The base strategy keeps those three references for
 * subclasses and supplies defaults: everything playable, every tab shown, a placeholder tab name
 * and no tab content. Each subclass must supply handlePlay.
 */
package tv.privara.frontstagesdk.media.common.strategies;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.common.AbstractAssetScreen;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.ImageActor;

public class AssetScreenStrategies {

	
	/** 
	 * Return strategy according to vod service payment type. 
	 **/
	
	static public AssetScreenStrategy getStrategy(VODItemModel movie, final AbstractAssetScreen assetScreen) {
		final AbstractVodService vodService = VodServices.getInstance().getVodService(movie);
		GLListener glListener = assetScreen.getGlListener();
		
		// Records which service key was resolved for this screen, which helps trace why a given
		// strategy was picked.
		Log.i(Log.GL, vodService.getKey(), " service was choosed for asset screen: ", assetScreen);
		
		ServiceModel.PurchaseType payType = vodService.getPayType(movie);
		AssetScreenStrategy strategy = null;
		 // RENT maps to the renting strategy and SUBSCRIPTION to the subscription strategy, both
		 // sharing the same listener, screen and service.
		 switch (payType) {
		 	case RENT:
		 		strategy = new AssetRentingStrategy(glListener, assetScreen, vodService);
				break;
		 	case SUBSCRIPTION:
		 		strategy = new AssetSubscriptionStrategy(glListener, assetScreen, vodService);
				break;
		 	default:
		 		break;
		 }
		 
		 // The presenter returns the logo of the service resolved for this item, so the screen
		 // shows the logo of the service that sells it.
		 strategy.setLogoPresenter(new AssetScreenStrategy.LogoPresenter() {
			@Override 
			public ImageActor getLogo(AbstractAssetScreen assetScreen) {
				return vodService.getServiceInfo().getLogo();
			}
		});
		 
		 return strategy;
	}

	/**
	 * Subclasses read the protected listener, screen and service fields directly to start
	 * playback, open screens and query subscription state.
	 */
	public static abstract class AssetScreenStrategy {
		public interface LogoPresenter {
			ImageActor getLogo(AbstractAssetScreen assetScreen);
		}
		
		protected GLListener mGLListener;
		protected AbstractAssetScreen mAssetScreen;
		protected AbstractVodService mAbstractVodService;

		public AssetScreenStrategy(GLListener glListener, AbstractAssetScreen assetScreen, AbstractVodService vodService) {
			mGLListener = glListener;
			mAssetScreen = assetScreen;
			mAbstractVodService = vodService;
		}

		public AbstractVodService getVodService() {
			return mAbstractVodService;
		}
		
		/**
		 * The logo actor is added to the screen only when both the presenter and the logo it
		 * returns are non-null.
		 */
		void setLogoPresenter(LogoPresenter logoPresenter) {
			if (logoPresenter != null && logoPresenter.getLogo(mAssetScreen) != null) {
				mAssetScreen.addActor(logoPresenter.getLogo(mAssetScreen));
			}
		}
		
		/**
		 * Does nothing; the logo is attached through setLogoPresenter from getStrategy instead.
		 */
		@Deprecated
		public void setLogo(AbstractAssetScreen assetScreen) {}

		public boolean canPlay(VODItemModel item) { return true; }
		public boolean shouldShowTab(int position, VODItemModel itemModel) { return true; }
		
		/**
		 * "DEFAULT" is returned for any tab position a subclass does not handle itself.
		 */
		public String getTabName(int position, VODItemModel itemModel) { return "DEFAULT"; }
		/**
		 * Every tab gets no content actor by default.
		 */
		public Actor getMethod(AbstractAssetScreen.TabInfo tabInfo, VODItemModel itemModel) { return null; }

		public abstract void handlePlay(VODItemModel movie, Series series);
	}
	
	
}
