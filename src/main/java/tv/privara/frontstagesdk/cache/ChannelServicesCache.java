/*
 * Holds the channel packages, each with its channels, and handles subscribing and unsubscribing to
 * them. A full fetch stores the packages, refreshes ChannelsCache and indexes each package's
 * channels by package id. A subscription response lists only service models, so it is turned back
 * into packages using that index. A relogin with channel setup is then requested, and the
 * registered listener is told on the GDX thread. The time of the latest subscription request is
 * kept for other code to read.
 */
package tv.privara.frontstagesdk.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.ChannelService;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.ShortChannel;
import tv.privara.frontstagesdk.requests.ReloginCommand;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;

public class ChannelServicesCache extends ResponseCache<List<ChannelService>> {
	
	public static final long PUSH_MESSAGE_RECEIVE_INTERVAL_MS = 5000;
	
	private static final ChannelServicesCache CHANNEL_SERVICES_CACHE = new ChannelServicesCache();
	
	private List<ServiceModel> mServicesList;
	/**
	 * Filled by the full fetch and read when rebuilding packages from a subscription response;
	 * packages absent here are left out of the rebuilt list.
	 */
	private Map<Long, List<ShortChannel>> cachedChannels = new HashMap<Long, List<ShortChannel>>();
	private ChannelServiceSubscriptionListener subscriptionListener;
	/**
	 * Set to the current time when a subscription request is issued and reset to 0 if it fails. It
	 * is volatile so reads from other threads see the latest write.
	 */
	private volatile long mLastSubscriptionEpoch = 0;
	
	public static ChannelServicesCache getInstance() {
		return CHANNEL_SERVICES_CACHE;
	}
	
	public void setServiceList(List<ServiceModel> list) {
		mServicesList = list;
	}

	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getChannelServiceList(getResultReceiver(), this);
	}
	
    @Override
    public void onRequestFinished(BaseRequest<?> request, String serviceName, Object result, long duration, int responseSize) {
    	super.onRequestFinished(request, serviceName, result, duration, responseSize);
		// After the base handling, the stored value is converted to service models, which also
		// refreshes ChannelsCache.
		List<ChannelService> serviceGroups = getValue();
    	updateChannelServices(ChannelService.toServiceModelList(serviceGroups), true);
    	
    	// Rebuilt from scratch so packages the server no longer returns lose their channel
    	// entries; subscription responses rely on this index.
    	cachedChannels.clear();
    	for (ChannelService cs : mCachedValue) {
    		cachedChannels.put(cs.id, cs.getChannels());
    	}
    }
	
	public void subscribeToChannelService(final ChannelService channelService) {
		// The analytics event is sent as soon as the request is issued, before its outcome is
		// known.
		RequestManager.addServiceToSubscription(channelService.id, getSubscriptionEventReceiver(true, channelService.id), this);
		AnalyticsManager.channelPackageSubscriptionEvent(true, channelService.getName());
	}
	
	public void unsubscribeFromChannelService(final ChannelService channelService) {
		RequestManager.removeServiceFromSubscription(channelService.id, getSubscriptionEventReceiver(false, channelService.id), this);
		AnalyticsManager.channelPackageSubscriptionEvent(false, channelService.getName());
	}
	
	private RequestResultReceiver getSubscriptionEventReceiver(final boolean subscription, final long serviceId) {
		// Runs while the receiver is being built, so the timestamp is taken just before the
		// request is sent.
		mLastSubscriptionEpoch = System.currentTimeMillis();
		return new RequestResultReceiver() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinished(BaseRequest<?> request, String serviceName,
					Object result, long duration, int responseSize) {
				// false skips the ChannelsCache refresh here; the relogin requested below asks for
				// channel setup instead.
				List<ServiceModel> list = updateChannelServices((List<ServiceModel>)result, false);
				final List<ChannelService> channelServices = makeChannelServiceList(list);
				// Replaces the cached value directly; any service with no entry in cachedChannels
				// is missing from it.
				mCachedValue = channelServices;
				// Relogin with setupChannels:true instead of retrieving subscriptions in mpg
				TheApplication.getAuthManager().onReloginNeeded(ReloginCommand.BUILDER.setSetupChannels(true));

				GdxHelper.runOnGdxThread(new Runnable() {
					
					@Override
					public void run() {
						if (subscriptionListener != null) {
							// The package is looked up in the list captured from this response and
							// may be null if it was left out. The list handed to the listener is
							// whatever mCachedValue holds when the runnable runs.
							ChannelService channelService = findChannelServiceById(serviceId, channelServices);
							if (subscription) {
								subscriptionListener.onSubscribed(channelService, mCachedValue);
							} else {
								subscriptionListener.onUnsubscribed(channelService, mCachedValue);
							}
						}
					}
				});
				
			}
				
			@Override
			public void onRequestError(BaseRequest<?> request,
					String serviceName, final ExceptionWithErrorCode error, long duration,
					int responseSize) {
				// Puts the epoch back to 0, the same value it holds before any subscription
				// request.
				mLastSubscriptionEpoch = 0;
				GdxHelper.runOnGdxThread(new Runnable() {
					@Override
					public void run() {
						if (subscriptionListener != null) {
							subscriptionListener.onError(serviceId, error);
						}
					}
				});
			}
			
		};
	}
	
	private List<ServiceModel> updateChannelServices(List<ServiceModel> list, boolean updateChannels) {
		mServicesList = list;
		if (updateChannels) {
			ChannelsCache.getInstance().update();
		}
		
		return mServicesList;
	}

	public void setSubscriptionListener(ChannelServiceSubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}
	
	public void clearSubscriptionListener() {
		this.subscriptionListener = null;
	}
	
	public ServiceModel getChannelService(long channelServiceId) {
		// Reads the field once so a concurrent replacement cannot swap lists mid-loop. Null
		// entries are skipped and a negative id always misses.
		List<ServiceModel> services = mServicesList;
		if (channelServiceId < 0 || services == null) {
			return null;
		}
		for (ServiceModel service : services) {
			if (service != null && service.id == channelServiceId) {
				return service;
			}
		}
		return null;
	}
	
	private ChannelService findChannelServiceById(long serviceId, List<ChannelService> services) {
		for (int i=0; i<services.size(); i++) {
			ChannelService service = services.get(i);
			// Returns the first match; an id not in the list yields null.
			if (service.id == serviceId) {
				return service;
			}
		}
		return null;
	}
	
	private ChannelService makeChannelService(ServiceModel value) {
		// Returns null when the last full fetch delivered no channels for this package, and
		// makeChannelServiceList then leaves it out.
		List<ShortChannel> channels = cachedChannels.get(value.id);
		if (channels == null) {
			return null;
		}
		return new ChannelService(value, channels);
	}

	private List<ChannelService> makeChannelServiceList(List<ServiceModel> services) {
		List<ChannelService> list = new ArrayList<ChannelService>(services.size());
		for (ServiceModel service : services) {
			ChannelService channelService = makeChannelService(service);
			if (channelService != null) {
				list.add(channelService);
			}
		}
		return list;
	}
	
	public long getLastSubscriptionEpoch() {
		return mLastSubscriptionEpoch;
	}
	
	public interface ChannelServiceSubscriptionListener {
		
		void onSubscribed(ChannelService channelService, List<ChannelService> list);
		
		void onUnsubscribed(ChannelService channelService, List<ChannelService> list);
		
		void onError(long serviceId, ExceptionWithErrorCode error);
		
	}
	
}
