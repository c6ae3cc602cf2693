package tv.privara.frontstagesdk.members;

import android.support.annotation.NonNull;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

/**
 * Incapsulates logic of paying confirmation for subscription purchases
 */
public class SubscriptionPaymentConfirmation {
    /** Callback reporting results of confirmation procedure */
    public interface Callback {
        /** Invoked upon success confirmation */
        void onGranted();
    }

    final MembersCache mMembersCache = MembersCache.getInstance();
    /** Popup shown to confirm subscription payment */
    private PinPopup mPinPopup = new PinPopup();

    /**
     * One popup is reused for every request; each call replaces its hint and PIN callback.
     */
    public SubscriptionPaymentConfirmation() {
        mPinPopup.setDismissable(false);
    }

    /**
     * Shows popup allowing user to input pin code of a main member.
     *
     * @param isSubscription a boolean value. If set to true, pin is requested to confirm subscription,
     *                       unsubscription otherwise.
     * @param callback a callback to listen confirmation result
     */
    public void confirmSubscription(boolean isSubscription, @NonNull final Callback callback) {
        // Show PIN popup if policies require this, otherwise just permit subscription
        if (TheApplication.getPolicies().isPaymentConfirmationAllowed()) {
            final Member mainMember = mMembersCache.getMainMember();

            // Following shouldn't be the case, but who knows..
            Log.wIf(Log.GL, mainMember == null, "There is no main user");
            // With no main member nothing is shown and the callback is never invoked, so the
            // caller gets no answer.
            if (mainMember != null)
                setupAndShowPinPopup(isSubscription, new PinPopup.PinEnteredCallback() {
                    @Override
                    public void onPinEntered(Member member) {
                        // This is a reference comparison: only the same instance the cache
                        // returned as main member counts as a match.
                        AnalyticsManager.pinVerifyEvent(member == mainMember);

                        // Verify entered PIN matches the pin of main member
                        if (member == mainMember) {
                            mPinPopup.dismiss();
                            //save current member (main member) to cash
                            mMembersCache.setCachedMember(member.id);
                            callback.onGranted();
                        } else {
                            mPinPopup.showErrorMessage(TextHelper.getUpperCaseString(R.string.error_incorrect_pin)
                                    , TextHelper.getUpperCaseString(R.string.error_incorrect_pin_description));
                        }
                    }
                });
        } else
            callback.onGranted();
    }

    /**
     * Set up and show popup belonging to cause of invocation within {@link #confirmSubscription(boolean, Callback)}
     */
    private void setupAndShowPinPopup(boolean isSubscription, PinPopup.PinEnteredCallback callback) {
        // The second hint line is left empty; only the hint text differs between subscribing and
        // unsubscribing.
        mPinPopup.setHintMessage(TextHelper.getString(isSubscription ? R.string.enter_pin_for_subscription : R.string.enter_pin_for_unsubscription), "");
        mPinPopup.setPinEnteredCallback(callback);
        mPinPopup.show();
    }

}
