package tv.privara.frontstagesdk.account;

import java.util.Date;

import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.DateListItem;

/**
 * Costs list row: the order's date, the ordered service's name and the amount. The expanded part
 * (CostsListExtendedGroup) adds the member who ordered it.
 */
public class CostsListItem extends DateListItem {

    public CostsListItem(boolean animated) {
        super(animated);
    }

    public void bind(DetailOrderModel order) {
        mDate.setText(TimeHelper.getDateFormatter_ddMM().format(new Date(order.time)));
        mTitle.setText(TextHelper.upperCaseString(order.serviceName));
        mCost.setText(TextHelper.getPriceWithCurrency(order.amount));
    }
}
