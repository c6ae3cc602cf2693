/*
 * Caches the order list for one month. The factory fixes the month, and each update asks
 * RequestManager for that month's orders, passing the receiver and this cache itself as the last
 * argument.
 */
package tv.privara.frontstagesdk.cache.costs;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class OrderListByMonthCache extends ResponseCache {
    private final int mMonth;

    public static OrderListByMonthCache forMonth(int month) {
        return new OrderListByMonthCache(month);
    }

    private OrderListByMonthCache(int month) {
        super();
        mMonth = month;
    }

    @Override
    protected void update(RequestResultReceiver receiver) {
        RequestManager.getOrderListByMonth(mMonth, receiver, this);
    }
}
