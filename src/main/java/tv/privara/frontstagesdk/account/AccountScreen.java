/*
 * Screen showing the signed-in household's account info and balance. It also shows either an
 * expandable menu leading to costs or payment methods, or a popup pointing to the costs screen,
 * depending on the ScreenConfigurator. onCreate builds the actors and sends one balance request,
 * whose result or error arrives in onRequestFinished or onRequestError. onHideView cancels every
 * request owned by the screen and remembers whether the balance was still outstanding; onShowView
 * then re-requests it and, on every show, picks the menu or the popup again.
 */
package tv.privara.frontstagesdk.account;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.StringLoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class AccountScreen extends AbstractScreen {

    /**
     * Positions in the adapter list built in onCreate, costs first and payment second; they must
     * follow that list's order.
     */
    private static final int COSTS_INDEX = 0;
    private static final int PAYMENTS_INDEX = 1;

    private TextActor mAccountInfo;
    private TextActor mBalanceTitle;
    private TextActor mBalanceValue;
    private VerticalExpandableList mAdvancedMenu;
    private Spinner mSpinner;
    /**
     * True from sending the balance request until its result or error arrives; onHideView reads
     * it.
     */
    private boolean mBalancePending;
    /**
     * Set when a hide cancels an outstanding balance request; onShowView clears it when it asks
     * again.
     */
    private boolean mBalanceCancelled;

    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        /**
         * Defaults are user name shown and advanced menu hidden.
         */
        private boolean mShowUserName = true;

        public boolean isShowUserName() {
            return mShowUserName;
        }

        /**
         * Returns this so setters can be chained.
         */
        public ScreenConfigurator setShowUserName(boolean showUserName) {
            this.mShowUserName = showUserName;
            return this;
        }

        private boolean mShowAdvancedMenu = false;

        public boolean isShowAdvancedMenu() {
            return mShowAdvancedMenu;
        }

        public ScreenConfigurator setShowAdvancedMenu(boolean showAdvancedMenu) {
            mShowAdvancedMenu = showAdvancedMenu;
            return this;
        }

    }

    /**
     * Each call returns a fresh configurator with default values.
     */
    public static ScreenConfigurator getConfigurator() {
        return new ScreenConfigurator();
    }

    public AccountScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(GLIntent glIntent) {
        super.onCreate(glIntent);
        setHubButton(true);
        setQuickChannelButton(true);
        // The stage height is truncated to int, then divided by 3.5 and truncated again. For
        // example, 1080 gives 308.57, so 308. The value is shared by the account info and the
        // advanced menu margins.
        final int bottomMargin = (int)((int) mStage.height() / 3.5f);

        mAccountInfo = new TextActor(null);
        mAccountInfo.setDesiredSize(-1, -2);
        mAccountInfo.setGravity(Gravity.CENTER);
        mAccountInfo.setFontStyle(TextActor.FontStyle.ExLt);
        mAccountInfo.setAlignment(BitmapFont.HAlignment.CENTER);
        mAccountInfo.setResourceFontSize(R.dimen.account_screen_title_font_size);
        mAccountInfo.setMargin(0, 0, bottomMargin, 0);
        addActor(mAccountInfo);

        LinearGroup balanceGroup = new LinearGroup(null);
        balanceGroup.setOrientation(1);
        balanceGroup.setGravity(Gravity.CENTER);
        balanceGroup.setBaseLineAligned(true);
        addActor(balanceGroup);

        mBalanceTitle = new TextActor(null);
        mBalanceTitle.setDesiredSize(-1, -2);
        mBalanceTitle.setFontStyle(TextActor.FontStyle.ExLt);
        mBalanceTitle.setAlignment(BitmapFont.HAlignment.CENTER);
        mBalanceTitle.setResourceFontSize(R.dimen.account_screen_title_font_size);
        // Title and value start at visibility 3 and are switched to 1 only in onRequestFinished,
        // so after an error they keep their initial state.
        mBalanceTitle.setVisibility(3);
        mBalanceTitle.setText(TextHelper.getUpperCaseString(R.string.title_balance));
        balanceGroup.addActor(mBalanceTitle);

        mBalanceValue = new TextActor(null);
        mBalanceValue.setDesiredSize(-1, -2);
        mBalanceValue.setGravity(Gravity.CENTER);
        mBalanceValue.setFontStyle(TextActor.FontStyle.BOLD);
        mBalanceValue.setAlignment(BitmapFont.HAlignment.CENTER);
        mBalanceValue.setVisibility(3);
        balanceGroup.addActor(mBalanceValue);

        mAdvancedMenu = new VerticalExpandableList(null);
        mAdvancedMenu.setDesiredSize(-1, -1);
        mAdvancedMenu.setGravity(Gravity.CENTER);
        mAdvancedMenu.setAdapter(new StringLoupeListAdapter(Arrays.asList(
                TextHelper.getString(R.string.costs),
                TextHelper.getString(R.string.payment))));
        mAdvancedMenu.setVisibility(3);
        mAdvancedMenu.setMargin(0, 0, 0, bottomMargin);
        mAdvancedMenu.setActiveItemTouchable(false);
        // Menu clicks map to COSTS_INDEX and PAYMENTS_INDEX; only a clicked event starts a screen,
        // and false is returned in every case.
        mAdvancedMenu.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
            @Override
            public boolean onExpandableItemClickListener(AbsList absList, ExpandableLoupeListAdapter expandableListAdapter, boolean clicked, int position, Actor expandable, Actor child) {
                if (clicked) {
                    if (position == COSTS_INDEX) {
                        startCostsScreen();
                    } else
                    if (position == PAYMENTS_INDEX) {
                        startScreen(GLListener.getScreenFactory().createPaymentMethodsScreenIntent());
                    }
                }
                return false;
            }
        });
        addActor(mAdvancedMenu);
        addKeyable(mAdvancedMenu);

        // Hidden in both onRequestFinished and onRequestError, so it stays until the balance
        // request ends.
        mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.LARGE, true);
        addActor(mSpinner);
        // The balance is requested once per onCreate, and again on show only if a pending request
        // was cancelled on hide.
        setupAccountInfo();
        updateBalance();
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        return (ScreenConfigurator)super.getScreenConfiguration();
    }

    private void setupAccountInfo() {
        ScreenConfigurator configurator = getScreenConfiguration();
        // A null configurator falls back to showing the user name.
        boolean showUserName = configurator != null ? configurator.isShowUserName() : true;
        Household user = TheApplication.getAuthManager().getUser();
        // With no signed-in user, the account text is left as constructed.
        if (user != null) {
            String info = TextHelper.getHouseholdAccountInfo(user, showUserName);
            mAccountInfo.setText(info);
        }
    }

    private void updateBalance() {
        // Set before sending, so a hide that happens before the reply marks the request as
        // cancelled.
        mBalancePending = true;
        // Passing this as owner lets cancelRequestsByOwner in onHideView cancel the request.
        RequestManager.getBalance(new GdxRequestResultReceiver(this), this);
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestId, Object result, long arg1, int arg2) {
        mBalancePending = false;
        mSpinner.setVisibility(2);
        mBalanceTitle.setVisibility(1);
        mBalanceValue.setVisibility(1);
        // The result is cast to Double and formatted as a price with currency by TextHelper.
        mBalanceValue.setText(TextHelper.getPriceWithCurrency((Double)result));
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode err, long arg1, int arg2) {
        // On error only the spinner is hidden; the balance title and value keep their initial
        // visibility.
        mBalancePending = false;
        mSpinner.setVisibility(2);
    }

    private void setupMenu() {
        ScreenConfigurator screenConfigurator = getScreenConfiguration();
        // A null configurator falls back to the costs popup instead of the menu.
        boolean showAdvancedMenu = screenConfigurator != null ? screenConfigurator.isShowAdvancedMenu() : false;
        if (showAdvancedMenu) {
            showAdvancedMenu();
        } else {
            showCostsMessage();
        }
    }

    private void showCostsMessage() {
        Cache.getInstance();
        PopupMessagesController.show(PopupMessage.
                getBuilder().
                setHeaderText(TextHelper.getUpperCaseString(R.string.go_to_costs)).
                setBodyText(TextHelper.getUpperCaseString(R.string.go_to_costs_description)).
                setPopupType(PopupMessage.PopupType.SCREEN).
                setClickListener(new PopupMessage.MessageClickListener() {
                        @Override
                        public boolean onMessageClick(boolean button, PopupMessage message) {
                        // Only a button click opens the costs screen; false is returned either
                        // way.
                        if (button) {
                            startCostsScreen();
                        }
                        return false;
                    }
                }).
                build());
    }

    private void startCostsScreen() {
        startScreen(GLListener.getScreenFactory().createCostsScreenIntent());
    }

    private void showAdvancedMenu() {
        mAdvancedMenu.setVisibility(1);
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // Runs on every show, so without the advanced menu option the costs popup appears each
        // time the screen is shown.
        setupMenu();
        // The balance is fetched again only if the last request was cut off by a hide; a completed
        // one is not repeated.
        if (mBalanceCancelled) {
            mBalanceCancelled = false;
            updateBalance();
        }
    }

    @Override
    public void onHideView() {
        super.onHideView();
        // Recorded before cancelling, because cancelRequestsByOwner gives the screen no callback
        // that would tell it the balance was dropped.
        if (mBalancePending) {
            mBalanceCancelled = true;
        }
        // Cancels every request this screen owns, not only the balance request.
        RequestManager.cancelRequestsByOwner(this);
    }
}
