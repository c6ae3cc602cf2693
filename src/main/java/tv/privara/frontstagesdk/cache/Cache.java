/*
 * Singleton that fetches the list of service groups and hands each known group to the cache that
 * owns it: VOD and SVOD, channel packages, info and PVR. A finished request passes its result to
 * setServiceGroups, which indexes groups by id before handing them out. Two helpers refresh or
 * clear the dependent caches together.
 */
package tv.privara.frontstagesdk.cache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tv.privara.frontstagesdk.LanguageManager;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.cache.orders.OrderedVodCache;
import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.cache.orders.SubscribedSvodCache;
import tv.privara.frontstagesdk.cache.vod.VodCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.model.ServiceGroupExtended;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;

public class Cache extends ResponseCache<List<ServiceGroupExtended>> {
	/**
	 * The holder defers creating the instance until getInstance first touches it, and class
	 * initialization makes that creation happen once.
	 */
	private static class ServicesCacheHolder {
		private static final Cache INSTANCE = new Cache();
	}
	
	/**
	 * Group ids as they appear in ServiceGroupExtended.id; any other id is indexed but passed to
	 * no cache.
	 */
	private static final long CHANNEL_GROUP_ID = 1;
	private static final long PVR_GROUP_ID = 2;
	private static final long VOD_GROUP_ID = 3;
	private static final long SVOD_GROUP_ID = 4;
	private static final long INFO_GROUP_ID = 8;
	
	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getAllServices(getResultReceiver(), this);
	}
	
	public void updateCaches() {
		Log.trace(Log.DATA_CACHE);
		ChannelsCache.getInstance().update();
		MpgCache.getInstance().update();
		MembersCache.getInstance().updateMembers();
		PvrCache.getInstance().update();
		ChannelServicesCache.getInstance().reset();
	}
	
	/**
	 * Also resets this cache, through getInstance, alongside the language manager and every
	 * dependent cache listed here.
	 */
	public void resetCachedOnLogout() {
		LanguageManager.getInstance().reset();
		getInstance().reset();
		ChannelsCache.getInstance().reset();
		PvrCache.getInstance().reset();
		MembersCache.getInstance().reset();
		ChannelServicesCache.getInstance().reset();
		OrderedVodCache.getInstance().reset();
		MpgCache.getInstance().reset();
		EpgCache.getInstance().reset();
		VodServices.getInstance().reset();
		SubscribedSvodCache.getInstance().reset();
		VodCache.getInstance().reset();
		SearchHistoryCache.getInstance().reset();
	}
	
    @Override
    public void onRequestFinished(BaseRequest<?> request, String serviceName, Object result, long duration, int responseSize) {
    	super.onRequestFinished(request, serviceName, result, duration, responseSize);
    	// A result that is not a List throws ClassCastException here, and wrongly typed elements
    	// throw when setServiceGroups iterates them.
    	@SuppressWarnings("unchecked")
		List<ServiceGroupExtended> list = (List<ServiceGroupExtended>) result;
    	setServiceGroups(list);
    }
	
	public void setServiceGroups(List<ServiceGroupExtended> result) {
		Log.trace(Log.DATA_CACHE);
		// A null result leaves all dependent caches untouched.
		if (result != null) {
			ConcurrentHashMap<Long, List<ServiceModel>> serviceGroups = new ConcurrentHashMap<Long, List<ServiceModel>>();
			
			for (ServiceGroupExtended item : result) {
				// A later group with the same id replaces an earlier one. ConcurrentHashMap
				// rejects null values, so a group whose services are null makes put throw
				// NullPointerException.
				serviceGroups.put(item.id, item.services);
			}
			
			// A group missing from the response hands null to its cache.
			VodServices.getInstance().setServiceList(serviceGroups.get(VOD_GROUP_ID), serviceGroups.get(SVOD_GROUP_ID));
			ChannelServicesCache.getInstance().setServiceList(serviceGroups.get(CHANNEL_GROUP_ID));
			NewsCache.INSTANCE.setServiceList(serviceGroups.get(INFO_GROUP_ID));
			PvrCache.getInstance().setServiceList(serviceGroups.get(PVR_GROUP_ID));
			
			// Logs the number of distinct group ids, not the number of services.
			Log.i(Log.DATA_CACHE, "Services: ", serviceGroups.size());
		}
	}
	
	public static Cache getInstance() {
		return ServicesCacheHolder.INSTANCE;
	}
	
	private Cache() {}
	
}
