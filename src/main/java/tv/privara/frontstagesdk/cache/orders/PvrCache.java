package tv.privara.frontstagesdk.cache.orders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.Log;

/**
 * Cache for storing PVR orders
 * 
 */
public class PvrCache extends ResponseCache<List<PvrOrderModel>> {

	/* Singleton */
	private static final PvrCache INSTANCE = new PvrCache();

	/* List of pvr orders
	 * [key is orderId]
	 */
	private ConcurrentHashMap<Long, PvrOrderModel> mPvrOrders = new ConcurrentHashMap<Long, PvrOrderModel>();

	// Pvr services ( used to determine the availability of pvr service )
	private List<ServiceModel> mPvrServices;

	public static PvrCache getInstance() {
		return INSTANCE;
	}

	/**
	 * A null list makes every availability check return false.
	 */
	public void setServiceList(List<ServiceModel> serviceList) {
		mPvrServices = serviceList;
	}

	public boolean isPvrAvailable() {
		return isServiceAvailable("PVR");
	}

	public boolean isLxdtvAvailable() {
		return isServiceAvailable("LXDTV");
	}

	public boolean isSoAvailable() {
		return isServiceAvailable("SO");
	}

	/**
	 * True if any service in the list reports the name.
	 */
	private boolean isServiceAvailable(String serviceName) {
		if (mPvrServices == null)
			return false;
		for (ServiceModel service : mPvrServices) {
			if (service.isServiceAvailable(serviceName))
				return true;
		}
		return false;
	}

	// NOTICE use for download initial data
	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getPvrList(receiver, this);
	}

	// NOTICE handler from update response
	@Override
	public void onRequestFinished(BaseRequest<?> request, String tag, Object data, long reqId, int manager) {
		// The base cache stores the response first; the orders are then merged in by orderId. An
		// order with an existing id replaces the stored one, and orders absent from the response are dropped.
		super.onRequestFinished(request, tag, data, reqId, manager);
		setPvrOrders((List<PvrOrderModel>) data);
	}

	private void setPvrOrders(List<PvrOrderModel> orders) {
		Log.trace(Log.DATA_CACHE);

		if (orders != null) {
			Set<Long> ids = new HashSet<Long>();
			for (PvrOrderModel pvrOrder : orders) {
				mPvrOrders.put(pvrOrder.orderId, pvrOrder);
				ids.add(pvrOrder.orderId);
			}
			mPvrOrders.keySet().retainAll(ids);
		}
	}

	/**
	 * @return order for program or null if it not exists
	 */
	public PvrOrderModel getPvrOrder(ProgramModel program) {
		return program != null ? getPvrOrder(program.id, program.channelId) : null;
	}

	/**
	 * Passing -1 as channelId matches any channel. With several matches, the one returned depends
	 * on the map's iteration order, which ConcurrentHashMap does not define.
	 */
	private PvrOrderModel getPvrOrder(long programId, long channelId) {

		PvrOrderModel order;

		for (Map.Entry<Long, PvrOrderModel> entry : mPvrOrders.entrySet()) {
			order = entry.getValue();
			if (order != null && order.programId == programId
					&& (channelId == -1 || channelId == order.channelId))
				return order;
		}

		return null;
	}
	
	/**
	 * @return pvr orders list or empty list if it not exist
	 * Note: method create copy of mPvrOrders.values()
	 */
	public List<PvrOrderModel> getPvrOrders() {
		// Only the list is copied; the order objects are shared with the cache.
		return new ArrayList<PvrOrderModel>(mPvrOrders.values());
	}
	
	/** Update method for cache. Call update() to update cache.
	 * @param order
	 */
	public void addPvrOrder(PvrOrderModel order) {
		Log.trace(Log.DATA_CACHE);
		// A refetch is triggered only when the orderId was new; replacing an existing order does
		// not refetch.
		if (order != null && mPvrOrders.put(order.orderId, order) == null)
				update();
	}

	/** Update method for cache. Call update() to update cache.
	 * @param order
	 */
	public void removePvrOrder(PvrOrderModel order) {
		Log.trace(Log.DATA_CACHE);
		// A refetch is triggered only when an order was actually removed.
		if (order != null && mPvrOrders.remove(order.orderId) != null)
				update();
	}

	/**
	 * Update program record's last position in pvr record
	 * @param programId
	 * @param bookmark
	 */
	public void updatePvrPosition(long programId, long bookmark) {
		Log.trace(Log.DATA_CACHE);
		
		/* we just need pvrOrder, that is why channelId is skipped */
		PvrOrderModel pvrOrder = getPvrOrder(programId, -1);
		
		// Changes the cached object in place, so holders of that order see the new position; no
		// request is sent.
		if (pvrOrder != null)
			pvrOrder.lastBookmarkPosition = bookmark;
	}
	
}
