/*
 * Lets the user subscribe to or unsubscribe from channel services, on top of the service pager of
 * its parent screen. While visible, the screen observes the services cache. The first list the
 * cache delivers fills the pager, opened on the service that holds the channel passed in through
 * ScreenConfigurator, and the cache's subscription callbacks refresh the pager after each change.
 * Each page switch shows a hint popup whose text and click action depend on the service's
 * subscription state, its allow flags and whether the household is active, and a click goes
 * through payment confirmation before the cache request is sent.
 */
package tv.privara.frontstagesdk.subscription;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelServicesCache;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.members.SubscriptionPaymentConfirmation;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ChannelService;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.AbstractListHeaderItem;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.ListHeader;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class ChannelSubscriptionScreen extends ChannelServicesScreen implements ChannelServicesCache.ChannelServiceSubscriptionListener {

    /**
     * These tags let updateSubscriptionHint and onHideView hide this screen's hint and error
     * popups by tag.
     */
    private static final String HINT_MSG_TAG = PopupMessage.makeTag(ChannelSubscriptionScreen.class, "HINT_MSG_TAG");
    private static final String ERR_MSG_TAG = PopupMessage.makeTag(ChannelSubscriptionScreen.class, "ERR_MSG_TAG");
    
    private final ChannelServicesCache mCache = ChannelServicesCache.getInstance();
    
    private ChannelModel mChannelForSubscription;
    private ProgramModel mRelatedProgram;
    
    private SubscriptionPaymentConfirmation mSubscriptionPaymentConfirmation = new SubscriptionPaymentConfirmation();
    
    /**
     * Only the first delivered list fills the pager, because mServices stays null until update
     * runs. Later emissions are ignored here; refreshes come through onSubscribed and
     * onUnsubscribed instead.
     */
    private final ResponseCache.Observer<List<ChannelService>> mCacheObserver = new ResponseCache.Observer<List<ChannelService>>() {
        
        @Override
        public void onNext(List<ChannelService> services) {
            if (mServices == null) {
                int currentServiceIndex = getServiceIndexByChannelForSubscription(services);
                update(services, currentServiceIndex, mChannelForSubscription);
            }
        }
        
        @Override
        public void onError(ExceptionWithErrorCode e) {
            // A load error ends the loading state and shows a full-screen error popup that closes
            // on click or after the default timeout.
            Log.d(Log.APP, "getChannelServices error", e.getErrorCode());
            onLoadingError();
            PopupMessagesController.show(PopupMessage.getBuilder()
                    .setHeaderText(e.getErrorHeader())
                    .setBodyText(e.getErrorText())
                    .setTag(ERR_MSG_TAG)
                    .setTimeoutMs(PopupMessage.DEFAULT_TIMEOUT_MS)
                    .setFullScreen(true)
                    .hideByClick(true, true).build());
        }
        
    };
    
    /**
     * The pending delayed start of the subscribed channel, kept so a later event can remove it
     * from the GDX thread queue.
     */
    private Runnable mStartChannelTask = null;
        
    public static ScreenConfigurator getConfigurator() {
        return new ScreenConfigurator();
    }
    
    /**
     * Carries the channel to subscribe for and an optional related program into the screen.
     * onCreate reads both from the configuration returned by getScreenConfiguration.
     */
    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        
        private ChannelModel mChannelForSubscription;
        private ProgramModel mRelatedProgram;
        
        public ChannelModel getChannelForSubscription() {
            return mChannelForSubscription;
        }
        
        public ScreenConfigurator setChannelForSubscription(ChannelModel channel) {
            mChannelForSubscription = channel;
            return this;
        }
        
        public ProgramModel getRelatedProgram() {
            return mRelatedProgram;
        }
        
        public ScreenConfigurator setRelatedProgram(ProgramModel program) {
            mRelatedProgram = program;
            return this;
        }
            
    }
    
    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // The cast assumes the screen was opened with this class's ScreenConfigurator; any other
        // configurator type makes it throw ClassCastException.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }
    
    public ChannelSubscriptionScreen(GLListener glListener) {
        super(glListener);
        // The screen registers itself with ImageActor.sBScreens only when that collection exists.
        if (ImageActor.sBScreens != null) {
            ImageActor.sBScreens.addObject(this);
        }
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
        // These values are read once, at create time. onSubscribed clears them, so the channel
        // start and recommendation tracking happen for one successful subscription only.
        mChannelForSubscription = getScreenConfiguration().getChannelForSubscription();
        mRelatedProgram = getScreenConfiguration().getRelatedProgram();
        // Starts a load only if the cache holds nothing. The result arrives through mCacheObserver
        // once onShowView has registered it.
        mCache.updateIfEmpty();
        setTitlesAdapter(new ListHeader.TitlesAdapter() {
            
            @Override
            public ServiceModel getItem(int position) {
                return mServices.get(position).getService();
            }
            
            @Override
            public int getItemCount() {
                return mServices.size();
            }
            
            @Override
            public AbstractListHeaderItem getActor(int position, Actor oldActor) {
                // Header items are reused when the list passes back an old actor. The mark shows
                // whether the service is currently subscribed.
                SubscriptionHeaderItem subscriptionHeaderItem = (SubscriptionHeaderItem)oldActor;
                if(subscriptionHeaderItem == null) {
                    subscriptionHeaderItem = new SubscriptionHeaderItem(null);
                }
                ServiceModel item = getItem(position);
                subscriptionHeaderItem.setText(TextHelper.upperCaseString(item.name));
                subscriptionHeaderItem.setMark(item.isSubscribed());
                return subscriptionHeaderItem;
            };
        });
    }

    /**
     * Returns the page of the channel's first service by comparing ids, or -1 when there is no
     * channel, no list or no match. For example, first service id 7 in services with ids 3, 7, 9
     * gives index 1.
     */
    private int getServiceIndexByChannelForSubscription(List<ChannelService> services) {
        int index = -1;
        if(mChannelForSubscription != null) {
            long firstServiceId = mChannelForSubscription.getFirstServiceId();
            if (services != null) {
                int size = services.size();
                for (int i = 0; i < size; i++) {
                    if (firstServiceId == services.get(i).id) {
                        index = i;
                        break;
                    }
                }
            }
        } 
        return index;
    }
    
    @Override
    public void onActorChanged(int oldIndex, int newIndex, Actor oldActor, Actor newActor) {
        super.onActorChanged(oldIndex, newIndex, oldActor, newActor);
        updateSubscriptionHint();
    }
    
    private void updateSubscriptionHint() {
        // Hints appear only when the listener reports this screen as current, so page switches
        // while another screen is on top raise no popup.
        if (!mListener.isCurrentScreen(this)) {
            return;
        }
        String lastHintBodyStr = null;
        if (mCurrentService != null) {
            ServiceModel currentSrv = mCurrentService.getService();
            final boolean isHouseHoldActive = TheApplication.getAuthManager().getUser().isHouseholdActive();
            // For a subscribed service, the hint invites unsubscribing unless that is not allowed.
            // For an unsubscribed service, an inactive household takes precedence over the
            // not-allowed message.
            if (currentSrv.isSubscribed()) { //unsubscribe
                lastHintBodyStr = TextHelper.getUpperCaseString(R.string.service_unsubscribe);
                if (!currentSrv.isAllowUnsubscribe()) {
                    lastHintBodyStr = TextHelper.getUpperCaseString(R.string.service_unable_unsubscribe);
                }
            } else { //subscribe
                lastHintBodyStr = TextHelper.getUpperCaseString(R.string.service_subscribe);
                if (!isHouseHoldActive) {
                    lastHintBodyStr = TextHelper.getString(R.string.subscription_impossible_service_suspended_hint_body);
                }else if (!currentSrv.isAllowSubscription()) {
                    lastHintBodyStr = TextHelper.getUpperCaseString(R.string.service_unable_subscribe);
                }
            }
            showHintMessage(lastHintBodyStr, currentSrv, isHouseHoldActive);
        }else {
            // With no current service, any hint left from before is hidden.
            PopupMessagesController.getInstance().hideAllByTag(HINT_MSG_TAG);
        }
    }
    
    private void showHintMessage(String subscriptionHint, final ServiceModel specificService, final boolean houseHoldActive) {
        PopupMessagesController.show(PopupMessage.getBuilder()
                .setHeaderText(getSubscriptionInfo(mCurrentService))
                .setBodyText(subscriptionHint)
                .setTag(HINT_MSG_TAG)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    
                    @Override
                    public boolean onMessageClick(boolean isSimpleClick, PopupMessage sender) {
                        // The service and household state were captured when the hint was shown.
                        // The same conditions that chose the hint text decide the action, so a
                        // message saying a change is impossible does nothing on click.
                        if (isSimpleClick) {
                            if (!(specificService.isSubscribed()) && specificService.isAllowSubscription()) {
                                if (houseHoldActive) {
                                    changeSubscription(true);
                                }
                            }else if (specificService.isSubscribed() && specificService.isAllowUnsubscribe()) {
                                changeSubscription(false);
                            }
                        }
                        return false;
                    }
                }).build());
    }
    
    private void changeSubscription(final boolean isToSubscribe) {
        // The cache request is sent only from onGranted. The spinner shown there is dismissed in
        // updateEvent or in onError.
        mSubscriptionPaymentConfirmation.confirmSubscription(isToSubscribe, new SubscriptionPaymentConfirmation.Callback() {
            
            @Override
            public void onGranted() {
                onSubscriptionRequestStateChanged(true);
                if (isToSubscribe) {
                    RecommendationTracker tracker = RecommendationsCache.getInstance().getTracker();
                    // A subscription is reported to the recommendation tracker only when the
                    // screen was opened for a channel with a related program that the tracker
                    // marks as recommended.
                    if (mChannelForSubscription != null && mRelatedProgram != null && 
                            tracker.isRecommended(mRelatedProgram)){
                        tracker.trackSubscribed(mRelatedProgram.id);
                    }
                    mCache.subscribeToChannelService(mCurrentService);
                }else {
                    mCache.unsubscribeFromChannelService(mCurrentService);
                }
            }
        });
    }
    
    private void onSubscriptionRequestStateChanged(boolean show) {
        if (show) {
            showSpinnerPopup();
        }else {
            dismissSpinnerPopup();
        }
    }
    
    @Override
    public void onSubscribed(final ChannelService channelService, List<ChannelService> channelServices) {
        Log.d(Log.APP, "onSubscribed, name = ", channelService.getService().name);
        updateEvent(channelService, channelServices, true);
        // Cleared after updateEvent has used them, so later subscriptions on this screen do not
        // start the channel again.
        mChannelForSubscription = null;
        mRelatedProgram = null;
    }

    @Override
    public void onUnsubscribed(ChannelService channelService, List<ChannelService> channelServices) {
        Log.d(Log.APP, "onUnsubscribed, name = ", channelService.getService().name);
        updateEvent(channelService, channelServices, false);
    }
    
    @Override
    public void onError(long channelServiceId, ExceptionWithErrorCode e) {
        Log.d(Log.APP, "subscription onError, service id = ", channelServiceId, 
                ", code =", e.getErrorCode());
        onSubscriptionRequestStateChanged(false);
        PopupMessagesController.show(PopupMessage.getBuilder()
                .setHeaderText(e.getErrorHeader())
                .setBodyText(e.getErrorText())
                .setTag(ERR_MSG_TAG)
                .setTimeoutMs(PopupMessage.DEFAULT_TIMEOUT_MS)
                .setFullScreen(true)
                .hideByClick(true, true).build());
    }
    
    private void updateEvent(final ChannelService channelService, List<ChannelService> channelServices, boolean isSubscribed) {
        onSubscriptionRequestStateChanged(false);
        if (mListener.isCurrentScreen(this)) {
            // Rebuilds the pager with the new list, keeping the current service's page. indexOf
            // depends on ChannelService equality and gives -1 when the current service is absent.
            update(channelServices, mCurrentService != null ? channelServices.indexOf(mCurrentService): -1, mChannelForSubscription);
        }
        // If the requested channel's hasService check passes against the new service models, the
        // channel plays after 3000 ms on the GDX thread. Any earlier pending start is removed
        // first, so one start stays queued.
        if (mListener.isCurrentScreen(this) && mChannelForSubscription != null && isSubscribed) {
            List<ServiceModel> services = ChannelService.toServiceModelList(channelServices);
            if (mChannelForSubscription.hasService(services)) {
                final long channelIdForStart = mChannelForSubscription.id;
                resetStartChannelTask();
                mStartChannelTask = new Runnable() {
                    
                    @Override
                    public void run() {
                        getWatchingController().playChannel(ChannelsCache.getInstance().getChannel(channelIdForStart), true);
                    }
                };
                GdxHelper.runOnGdxThread(mStartChannelTask, 3000);
            }
        }else if (!isSubscribed) {
            resetStartChannelTask();
        }
    }
    
    @Override
    public void onShowView() {
        super.onShowView();
        updateSubscriptionHint(); //for first screen opening
        // The loading indicator starts only if no list has arrived after 100 ms, so a list that
        // arrives within that delay shows no loader.
        GdxHelper.runOnGdxThread(new Runnable() {
            
            @Override
            public void run() {
                if(mServices == null) {
                    onLoadingStarted();
                }
            }
        }, 100);
        // The observer and the subscription listener are registered only while visible and removed
        // in onHideView, so a hidden screen gets no callbacks.
        mCache.observeOnGdxThread(mCacheObserver);
        mCache.setSubscriptionListener(this); 
    }
    
    @Override
    public void onHideView() {
        super.onHideView();
        PopupMessagesController.getInstance().hideAllByTag(HINT_MSG_TAG, ERR_MSG_TAG);
        mCache.removeObserver(mCacheObserver);
        mCache.clearSubscriptionListener();
    };
    
    private String getSubscriptionInfo(ChannelService channelService) {
        ServiceModel service = channelService.getService();
        final String chNumber = TextHelper.getPlural(R.plurals.channels_count, channelService.getChannels().size());
        StringBuilder info = new StringBuilder();
        info.append(chNumber);
            // The header is the channel-count plural, followed by the word free in parentheses
            // when the price is exactly 0.0, or by the formatted price otherwise.
            if (service.subscription == 0.0d) {
                String freeStr = TextHelper.getUpperCaseString(R.string.free);
                info.append(" (").append(freeStr).append(")");
            }else {
                String subscriptionPrice = TextHelper.getServiceSubscriptionPrice(service);
                info.append(" ").append(subscriptionPrice);
            }
        return info.toString();
    }
    
    private void resetStartChannelTask() {
        // Only removes the queued runnable; the field keeps its reference afterwards.
        if(mStartChannelTask != null) {
            GdxHelper.removeRunnable(mStartChannelTask);
        }
    }
    
}
