/*
 * Singleton cache of the ordered VOD list, refreshed through the ResponseCache update hook, which
 * asks RequestManager for the list keyed by "orderDate" with this cache as the callback target.
 * getValidOrderedVods filters the cached value down to items not yet expired.
 */
package tv.privara.frontstagesdk.cache.orders;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class OrderedVodCache extends ResponseCache<List<VODShortItemModel>> {
	
	/* Singleton */
	private static final OrderedVodCache ORDERED_VOD_CACHE = new OrderedVodCache();
	
	public static OrderedVodCache getInstance() {
		return ORDERED_VOD_CACHE;
	}

	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getOrderedVodList("orderDate", receiver, this);
	}
	
	/**
	 * Method returns all non-expired ordered VOD.
	 */
	public List<VODShortItemModel> getValidOrderedVods() {
		// Stays null when nothing has been cached yet, which callers can tell apart from an empty
		// list when every order has expired.
		List<VODShortItemModel> result = null;
		List<VODShortItemModel> orderedVodList = getValue();

		if (orderedVodList != null) {
			result = new ArrayList<VODShortItemModel>(orderedVodList.size());
			for (VODShortItemModel vodShortItemModel : orderedVodList) {
				// An item is kept only if endVal is later than the current epoch milliseconds; one
				// whose endVal equals now is dropped.
				if (vodShortItemModel.endVal > System.currentTimeMillis())
					result.add(vodShortItemModel);
			}
			
		}

		return result;
	}

}
