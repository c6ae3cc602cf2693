package tv.privara.frontstagesdk.account;

import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DateListItem;

/**
 * Costs list row: the ordered service's name. The expanded part (CostsListExtendedGroup) adds the
 * member who ordered it.
 */
public class CostsListItem extends DateListItem {

    public CostsListItem(boolean animated) {
        super(animated);
    }

    public void bind(DetailOrderModel order) {
        mTitle.setText(TextHelper.upperCaseString(order.serviceName));
    }
}
