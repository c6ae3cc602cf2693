/*
 * Shows a year's costs as tabs, one per monthly entry of the yearly order list. onCreate resets
 * and refreshes the shared OrderByYearCache and enters the loading state. While the view is shown,
 * the screen observes that cache on the Gdx thread. Each list passed to onNext rebuilds the tab
 * adapter, ends loading and offers a prompt to open detailed info; confirming it makes the current
 * CostsTab load its own details. Errors end loading with a screen popup, and tab changes offer the
 * prompt again unless one tagged with TAG is already held by the popup controller.
 */
package tv.privara.frontstagesdk.account;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.cache.costs.OrderByYearCache;
import tv.privara.frontstagesdk.model.OrderByYearModel;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

/**
 * Screen that displays months costs information on account.
 */
public class CostsScreen extends AbstractTabScreen implements ResponseCache.Observer<List<OrderByYearModel>> {

    /**
     * Also used as the prompt's popup tag, which lets onTabChanged ask the controller whether the
     * prompt is already present.
     */
    private final String TAG = CostsScreen.class.getSimpleName();

    private PopupMessage mShowDetailsMessage;

    public CostsScreen(GLListener glContext) {
        super(glContext);

        // Built once and reused on every display. Confirming casts the current tab to CostsTab,
        // which holds because getActor in onNext only creates CostsTab actors. Returning true
        // marks the click handled, and a decline returns false.
        mShowDetailsMessage = PopupMessage.getBuilder()
                .setHeaderText(TextHelper.getUpperCaseString(R.string.go_to_detailed_info))
                .setBodyText(TextHelper.getUpperCaseString(R.string.go_to_detailed_info_description))
                .setPopupType(PopupMessage.PopupType.SCREEN)
                .setTag(TAG)
                .setClickListener(new PopupMessage.MessageClickListener() {
                    @Override
                    public boolean onMessageClick(boolean isConfirmed, PopupMessage message) {
                        if (isConfirmed) {
                            CostsTab currentTab = (CostsTab) getCurrentTab();
                            currentTab.showDetails();
                            return true;
                        }
                        return false;
                    }
                }).build();
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        // Reset comes before update, and loading starts right after the request; onNext or onError
        // later ends it with onLoadingCompleted or onLoadingError.
        OrderByYearCache.INSTANCE.reset();
        OrderByYearCache.INSTANCE.update();
        onLoadingStarted();
    }

    @Override
    public void onShowView() {
        super.onShowView();

        // Observing is paired with removeObserver in onHideView, so this screen only subscribes
        // while its view is shown.
        OrderByYearCache.INSTANCE.observeOnGdxThread(this);
    }

    @Override
    public void onHideView() {
        OrderByYearCache.INSTANCE.removeObserver(this);
        super.onHideView();
    }

    /**
     * Builds a new adapter for each list received and selects index size - 1, the last entry.
     * Loading ends before the prompt is offered.
     */
    @Override
    public void onNext(final List<OrderByYearModel> orderByYearList) {
        //Current tab is set to the last tab
        setAdapter(new TabAdapter() {
            //All month values
            String[] months = TextHelper.getStringArray(R.array.month);

            @Override
            public String getPageTitle(int position) {
                // Months are 1-based against a 0-based array: month 3 reads months[2], and a month
                // of 0 would throw ArrayIndexOutOfBoundsException.
                int month = orderByYearList.get(position).month;
                return months[month - 1];
            }

            @Override
            public Actor getActor(int position, Actor content) {
                // A passed-in actor is returned unchanged. A CostsTab is built, and its price text
                // set, only when content is null.
                if (content == null) {
                    content = new CostsTab(orderByYearList.get(position).month);
                    ((CostsTab) content).setText(TextHelper.getPriceWithCurrency(orderByYearList.get(position).amount));
                }
                return content;
            }

            @Override
            public int getItemCount() {
                return orderByYearList.size();
            }
        }, orderByYearList.size() - 1);

        onLoadingCompleted();

        showDetailedInfoMessage();
    }

    @Override
    public void onError(ExceptionWithErrorCode exception) {
        // Loading ends in an error state and the exception is shown as a screen-type popup.
        onLoadingError();
        PopupMessagesController.show(exception, PopupMessage.PopupType.SCREEN);
    }

    private void showDetailedInfoMessage() {
        // The prompt only appears while the listener reports this screen as current.
        if (mListener.isCurrentScreen(this)) {
            PopupMessagesController.show(mShowDetailsMessage);
        }
    }

    @Override
    protected void onTabChanged(int newTab, int prevTab) {
        // Checking for the TAG popup keeps tab switches from stacking duplicate prompts.
        if (!PopupMessagesController.getInstance().hasMessages(new String[]{TAG})) {
            showDetailedInfoMessage();
        }
    }
}
