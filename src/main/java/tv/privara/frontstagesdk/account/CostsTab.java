/*
 * Holds one month's costs inside the costs screen. It shows a text label until showDetails resets
 * and refreshes that month's OrderListByMonthCache, observes it on the Gdx thread and shows a
 * spinner. onNext hides the spinner and either fills an expandable list with one CostsListItem per
 * order, each expandable into a CostsListExtendedGroup, or shows an "information missing" popup
 * for an empty list. onError hides the spinner and shows the exception under ERROR_TAG. onTabHide
 * reverses all of this, and key events go to the list before the base tab.
 */
package tv.privara.frontstagesdk.account;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.cache.costs.OrderListByMonthCache;
import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.tabs.TextTab;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DateListItem;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * Tab for {@code CostsScreen}.
 * Contains information of concrete month.
 */
public class CostsTab extends TextTab implements Tab, ResponseCache.Observer<List<DetailOrderModel>> {

    /**
     * Groups this tab's error popups so that onTabHide can close them all with hideAllTags.
     */
    private static final String ERROR_TAG = CostsTab.class.getSimpleName() + ":error";

    /**
     * One cache per month, taken from forMonth. It is final so the observer is added to and
     * removed from the same instance.
     */
    private final OrderListByMonthCache mCache;
    private VerticalExpandableList mCostsList;
    private Spinner mSpinner;

    /**
     * With hideByClick(false) a click does not close the popup; onTabHide removes it with
     * hideSpecificMessage.
     */
    private PopupMessage mInformationMissingMessage = PopupMessage.getBuilder()
            .setHeaderText(TextHelper.getUpperCaseString(R.string.error_information_is_missing))
            .setBodyText(TextHelper.getUpperCaseString(R.string.error_information_is_missing_description))
            .hideByClick(false)
            .build();

    public CostsTab(int month) {
        // No label text is passed here; CostsScreen sets the price later through setText.
        super((String)null, null);
        mCache = OrderListByMonthCache.forMonth(month);

        // The label gets a single margin equal to the minimum popup message height, with the
        // others at zero.
        mText.setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);

        // The list starts with a null adapter and gets one only in onNext. It starts with the same
        // visibility value that onTabHide restores.
        mCostsList = new VerticalExpandableList(null);
        mCostsList.setDesiredSize(-1, -1);
        mCostsList.setAnimationListener(new DateListItem.AnimationListener(mCostsList));
        mCostsList.setVisibility(2);
        this.addActor(mCostsList);

        mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.LARGE, false);
        super.addActor(mSpinner);
    }

    @Override
    public void onTabShown() {
    }

    /**
     * Stops observing before resetting the views, so a result that arrives afterwards is not
     * delivered here by this registration.
     */
    @Override
    public void onTabHide() {
        mCache.removeObserver(this);
        mCostsList.setVisibility(2);
        mText.setVisibility(1);
        PopupMessagesController.hideSpecificMessage(mInformationMissingMessage);
        PopupMessagesController.hideAllTags(ERROR_TAG);
    }

    /**
     * Called from the CostsScreen prompt. The order is reset, update, then observe. The spinner
     * gets value 1 and the label value 2, the reverse of what onError and onTabHide give the
     * label.
     */
    public void showDetails() {
        mCache.reset();
        mCache.update();
        mCache.observeOnGdxThread(CostsTab.this);
        mSpinner.setVisibility(1);
        mText.setVisibility(2);
    }

    @Override
    public void onNext(final List<DetailOrderModel> items) {
        // Both onNext and onError give the spinner value 2.
        mSpinner.setVisibility(2);
        // An empty list sets no adapter and leaves the list's visibility unchanged; only the popup
        // and the label change.
        if (!items.isEmpty()) {
            mCostsList.setAdapter(new LoupeListAdapter() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                public Actor onActorCreate(int position, boolean animated) {
                    return new CostsListItem(animated);
                }

                @Override
                public void onActorBind(int position, Actor actor, boolean animated) {
                    ((CostsListItem)actor).bind(items.get(position));
                }

                @Override
                public Actor getExpandedActor(int position, Actor actor) {
                    // Each call builds a new expanded group for the item at that position.
                    return new CostsListExtendedGroup(items.get(position));
                }

                @Override
                public boolean isExpandable(int position) {
                    return true;
                }

            });
            mCostsList.setVisibility(1);
        } else {
            showErrorInformationIsMissing();
        }
    }

    @Override
    public void onError(ExceptionWithErrorCode exception) {
        mSpinner.setVisibility(2);
        // The tag lets hideAllTags in onTabHide remove this popup along with any earlier ones.
        PopupMessagesController.show(exception, ERROR_TAG);
        mText.setVisibility(1);
    }

    private void showErrorInformationIsMissing() {
        PopupMessagesController.show(mInformationMissingMessage);
        mText.setVisibility(1);
    }

    @Override
    public boolean keyDown(int keyCode, int character) {
        // The list handles the key first, and the base tab sees it only if the list returns false;
        // keyUp follows the same order.
        return GdxHelper.keyDown(mCostsList, keyCode, character) || super.keyDown(keyCode, character);
    }

    @Override
    public boolean keyUp(int keyCode) {
        return GdxHelper.keyUp(mCostsList, keyCode) || super.keyUp(keyCode);
    }
}
