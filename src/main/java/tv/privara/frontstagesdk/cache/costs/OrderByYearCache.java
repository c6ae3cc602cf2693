/*
 * Caches the spending-per-month list; its one hook, update, queues getOrderByYear with the given
 * receiver and this cache as the request's owner.
 */
package tv.privara.frontstagesdk.cache.costs;

import java.util.List;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.OrderByYearModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

/**
 * Spending per month from getOrderByYear.
 */
public class OrderByYearCache extends ResponseCache<List<OrderByYearModel>> {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final OrderByYearCache INSTANCE = new OrderByYearCache();

    private OrderByYearCache() {
        super();
    }

    @Override
    protected void update(RequestResultReceiver receiver) {
        // true sends monthDirection=back.
        RequestManager.getOrderByYear(true, receiver, this);
    }
}
