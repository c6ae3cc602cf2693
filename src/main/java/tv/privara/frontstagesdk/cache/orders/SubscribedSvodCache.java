/*
 * Singleton cache of the subscribed SVOD list, whose update hook asks RequestManager for the list,
 * passing the receiver through and naming this cache as the callback target.
 */
package tv.privara.frontstagesdk.cache.orders;

import java.util.List;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class SubscribedSvodCache extends ResponseCache<List<VODShortItemModel>> {
	/* Singleton */
	private static final SubscribedSvodCache SUBSCIBED_SVOD_CACHE = new SubscribedSvodCache();
	
	public static SubscribedSvodCache getInstance() {
		return SUBSCIBED_SVOD_CACHE;
	}

	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getSubscribedSvodList(receiver, this);
	}

}
