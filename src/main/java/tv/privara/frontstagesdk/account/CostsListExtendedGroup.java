/*
 * A list detail panel for one DetailOrderModel, arranged in a frame as type label and service name
 * on the top row and order label and member name on the bottom row, all upper-cased. The margins
 * depend on the measured width, so onMeasure sets them and fixes the panel height.
 */
package tv.privara.frontstagesdk.account;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DateListItem;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.TextFactory;

public class CostsListExtendedGroup extends FrameGroup {

    private TextActor mTitleType;
    private TextActor mTitleOrder;
    private TextActor mServiceName;
    private TextActor mMemberName;

    public CostsListExtendedGroup(DetailOrderModel order) {
        super(null);
        setLayoutWithGravity(true);
        setMargin(0, 0, DateListItem.COMPONENTS_MARGIN, 0);

        mTitleType = TextFactory.createListStyleText(false);
        mTitleType.setGravity(Gravity.LEFT | Gravity.TOP);
        mTitleType.setText(TextHelper.getUpperCaseString(R.string.title_type));

        mServiceName = TextFactory.createListStyleText(false);
        mServiceName.setGravity(Gravity.RIGHT | Gravity.TOP);
        // serviceName and memberName must be non-null, since toUpperCase is called on them
        // directly.
        mServiceName.setText(order.serviceName.toUpperCase());

        mTitleOrder = TextFactory.createListStyleText(false);
        mTitleOrder.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        mTitleOrder.setText(TextHelper.getUpperCaseString(R.string.title_order));

        mMemberName = TextFactory.createListStyleText(false);
        mMemberName.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        mMemberName.setText(order.memberName.toUpperCase());

        addActor(mTitleType);
        addActor(mServiceName);
        addActor(mTitleOrder);
        addActor(mMemberName);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both margins scale with the measured width. For example, a width of 1000 gives
        // MARGIN_START = COMPONENTS_MARGIN + 150 and MARGIN_TOP = 50.
        final int MARGIN_START = DateListItem.COMPONENTS_MARGIN + (int)((float) (getMeasuredWidth()) * 0.15f);
        final int MARGIN_TOP = (int)((float) (getMeasuredWidth()) * 0.05f);
        mTitleType.setMargin(MARGIN_START, 0, 0, 0);
        mTitleOrder.setMargin(MARGIN_START, 0, 0, 0);
        // The right-hand texts take MARGIN_TOP in the second margin slot, while the left-hand
        // labels take MARGIN_START in the first.
        mServiceName.setMargin(0, MARGIN_TOP, 0, 0);
        mMemberName.setMargin(0, MARGIN_TOP, 0, 0);
        // The width is kept, and the height is the two left-hand labels' measured heights added
        // together, one for each row.
        setSize(getMeasuredWidth(), mTitleType.getMeasuredHeight() + mTitleOrder.getMeasuredHeight());
    }
}
