/*
 * Shows one tab for each VOD service that allows manual subscription, and lets the user subscribe
 * or unsubscribe from the active tab. onCreate reads an optional service and related item from the
 * configurator, builds the adapter and header titles, and opens on the requested service's tab.
 * Whenever the view is shown or the tab changes, showHint pops a message with the price and the
 * available action. Confirming it runs payment confirmation, then processSubscriptionChanging
 * resets caches, shows a spinner and asks VodServices to change the subscription with this screen
 * as listener. The callbacks dismiss the spinner and either refresh the hint and header marks or
 * show the error.
 */
package tv.privara.frontstagesdk.media.common.subscription;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.orders.OrderedVodCache;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.members.SubscriptionPaymentConfirmation;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.subscription.SubscriptionHeaderItem;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.AbstractListHeaderItem;
import tv.privara.frontstagesdk.widget.ListHeader;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SpinnerPopup;

/**
 * Collection of instruments to subscribe|unsubscribe for services.
 * You can't subscribe if household is disabled.
 * 
 */
public class VodSubscriptionScreen extends AbstractTabScreen implements AbstractVodService.SubscriptionListener {
	
	/** 
	 * Creates configuration for VodSubscriptionScreen. You can provide service to action here, 
	 * and related vod item. When service will be subscribed, a recommended item will be tracked as subscribed.
	 * See {@link RecommendationTracker#trackSubscribed} 
	 **/
	
	static public ScreenConfigurator getConfigurator() { return new ScreenConfigurator(); }
	/**
	 * Hint popups carry this tag so onHideView can remove them by tag.
	 */
	public static String HINT = PopupMessage.makeTag(VodSubscriptionScreen.class, "HINT");
	
	/**
	 * Error popups use a separate tag, so a tab change can clear them without touching the hint.
	 */
	private static String ERROR_TAG = PopupMessage.makeTag(VodSubscriptionScreen.class, "ERROR_TAG");
	
	/**
	 * Stays null when no manual-subscribe services exist; showHint then does nothing.
	 */
	private VodSubscriptionAdapter mAdapter;
	/**
	 * Service requested through the configurator; its tab is selected first when it appears in the
	 * list.
	 */
	private AbstractVodService mServiceToAction;
	
	private SubscriptionPaymentConfirmation mSubscriptionPaymentConfirmation = new SubscriptionPaymentConfirmation();
	/**
	 * Shown while a subscription change is pending; onCreate makes it non-cancelable so it stays
	 * up until a listener callback dismisses it.
	 */
	private SpinnerPopup mSpinnerPopup = new SpinnerPopup();
	/**
	 * Item whose recommendation is credited when its service gets subscribed.
	 */
	private VODShortItemModel mRelatedVodItem = null;
	
	public VodSubscriptionScreen(GLListener glListener) {
		super(glListener);
	}
	
	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
		
		// The configurator is optional; without it both fields stay null and the screen opens on
		// the default start tab.
		if (getScreenConfiguration() != null) {
			mServiceToAction = getScreenConfiguration().getService();
			mRelatedVodItem = getScreenConfiguration().getRelatedVodItem();
		}
		
		mSpinnerPopup.setCancelable(false);
		
		final List<AbstractVodService> subsServices = VodServices.getInstance().getManualSubscribeServices();
		
		Log.wIf(Log.GL, 
				subsServices == null || subsServices.size() <= 0, "There are no vod services");
		
		if (subsServices != null && subsServices.size() > 0) {
			mAdapter = new VodSubscriptionAdapter(subsServices);
			// Example: if the requested service is third in the list, indexOf gives 2 and the
			// screen opens on that tab; if it is absent, indexOf gives -1 and getStartTabIndex
			// stays in effect.
			int startTab = getStartTabIndex();
			if (mServiceToAction != null) {
				int index = subsServices.indexOf(mServiceToAction);
				startTab = (index != -1) ? index : startTab;
			}
			
			setTitlesAdapter(new ListHeader.TitlesAdapter() {

				@Override
				public int getItemCount() {
					return subsServices.size();
				}

				@Override
				public AbstractVodService getItem(int position) {
					return subsServices.get(position);
				}

				@Override
				public AbstractListHeaderItem getActor(int position, Actor convertActor) {
					// A recycled header actor is cast back to SubscriptionHeaderItem; a new one is
					// created only when none is passed in.
					SubscriptionHeaderItem headerItem = (SubscriptionHeaderItem) convertActor;
					if (headerItem == null) {
						headerItem = new SubscriptionHeaderItem(null);
					}
					headerItem.setText(mAdapter.getPageTitle(position));
					// The mark reflects the service's current subscription state, so calling
					// updateTitles after a change refreshes it.
					headerItem.setMark(getItem(position).isSubscribed());
					return headerItem;
				}
			});
			
			setAdapter(mAdapter, startTab);
		}
	}
	
	@Override
	protected ScreenConfigurator getScreenConfiguration() {
		return (ScreenConfigurator) super.getScreenConfiguration();
	}
	
	/** Show hint for active tab **/
	
	private void showHint() {
		if (mAdapter != null) {
			final AbstractVodService service = mAdapter.getItem(getActivePageIndex());
			// The offered action is the opposite of the current state: subscribed services offer
			// unsubscribing, and the others offer subscribing.
			final boolean isToSubscribe = !service.isSubscribed();
			// Parentheses are stripped from the formatted price before it is used as the popup
			// title.
			String price = TextHelper.getServiceSubscriptionPrice(service).replace("(", "").replace(")", "");
			final boolean isHouseholdActive = TheApplication.getAuthManager().getUser().isHouseholdActive();
			
			// A subscribe offer with an inactive household shows the suspended-service hint body;
			// an unsubscribe offer shows the unsign text whatever the household state.
			String body = isToSubscribe ? TextHelper.getString(
					(isHouseholdActive) ? 
							R.string.vod_method_rent_serial : R.string.subscription_impossible_service_suspended_hint_body)
					: TextHelper.getString(R.string.vod_unsign);
			
			PopupMessagesController.show(price, body, HINT, new PopupMessage.MessageClickListener() {

				@Override
				public boolean onMessageClick(boolean aYes, PopupMessage message) {
					if (aYes) {
						// The household is checked again at click time, so confirming a subscribe
						// while the household is inactive only logs a warning and changes nothing.
						if (isToSubscribe && !isHouseholdActive) {
							Log.w(Log.CONTROLLER, "Not active household can't subscribe");
							return false;
						}
						
						// The request is sent only after payment confirmation grants it, through
						// the onGranted callback.
						mSubscriptionPaymentConfirmation.confirmSubscription(isToSubscribe, new SubscriptionPaymentConfirmation.Callback() {
							
							@Override
							public void onGranted() {
								processSubscriptionChanging(isToSubscribe, service);
							}
						});
					}
					return false;
				}
			});
		}
	}
	
	private void processSubscriptionChanging(boolean subscribe, AbstractVodService service) {
		// Only unsubscribing clears the ordered VOD cache.
		if (!subscribe) {
			OrderedVodCache.getInstance().reset();
		}
		
		RecommendationTracker tracker = RecommendationsCache.getInstance().getTracker();
		// A recommendation is credited only when subscribing, a related item was configured, the
		// service relates to that item and the tracker counts the item as recommended.
		if (subscribe && mRelatedVodItem != null && service.relatedWith(mRelatedVodItem)
				&& tracker.isRecommended(mRelatedVodItem)) {
			tracker.trackSubscribed(mRelatedVodItem.id);
		}
		
		// The service's full-item cache is reset before the request, so items are reloaded with
		// the new subscription state.
		VodCache.getInstance().reset(VodCache.Type.FULL_ITEMS, service);
		
		mSpinnerPopup.show();
		
		// This screen is passed as the listener, so the result arrives in onSubscriptionChanged or
		// onError, where the spinner is dismissed.
		VodServices.getInstance().changeSubscriptionForService(subscribe, service, VodSubscriptionScreen.this);
		PopupMessagesController.getInstance().fadeMessages(false, true);
	}

	@Override
	public void onSubscriptionChanged(AbstractVodService service) {
		// On success the spinner goes away, the hint reopens for the new state and the header
		// marks are refreshed.
		onRequestRetrieved();
		showHint();
		updateTitles();
	}
	
	@Override
	public void onError(AbstractVodService service, ExceptionWithErrorCode errorCode) {
		// On failure the error is shown under ERROR_TAG; it stays until the next tab change or
		// until the screen is hidden.
		onRequestRetrieved();
		PopupMessagesController.show(errorCode, ERROR_TAG);
	}
	
	private void onRequestRetrieved() {
		mSpinnerPopup.dismiss();
		PopupMessagesController.getInstance().fadeMessages(true, true);
	}
	
	@Override
	protected void onTabChanged(int oldPosition, int newPosition) {
		super.onTabChanged(oldPosition, newPosition);
		// Clears any error left from the previous tab before showing the hint for the new one.
		PopupMessagesController.hideAllTags(ERROR_TAG);
		showHint();
	}
	
	@Override
	public void onShowView() {
		super.onShowView();
		showHint();
	}
	
	@Override
	public void onHideView() {
		super.onHideView();
		PopupMessagesController.getInstance().fadeMessages(true, true);
		// Hiding the screen removes both hint and error popups, so none of them outlive it.
		PopupMessagesController.hideAllTags(HINT, ERROR_TAG);
	}
	
	/**
	 * Builder-style configurator: each setter returns itself so calls can be chained, and both
	 * values may be left unset.
	 */
	public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
		private AbstractVodService mService;
		private VODShortItemModel mRelatedVodItem;
		
		public AbstractVodService getService() { return mService; }
		public VODShortItemModel getRelatedVodItem() { return mRelatedVodItem; }
		
		public ScreenConfigurator setService(AbstractVodService service) {
			mService = service;
			return this;
		}
		
		/** related vod item for service subscription, used to track recommendation efficiency **/
		
		public ScreenConfigurator setRelatedItem(VODShortItemModel relatedVodItem) {
			mRelatedVodItem = relatedVodItem;
			return this;
		}
	}
}
