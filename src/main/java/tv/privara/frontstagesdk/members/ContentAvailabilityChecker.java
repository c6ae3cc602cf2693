/*
 * Decides whether the current viewer may play a piece of video content and reports the answer
 * through a CheckResultCallback. When MembersCache says no member is barred from the content, the
 * main member is granted at once. When some members are barred but the cached member is allowed,
 * that member is granted. Otherwise a PIN popup asks for a member, whose access to the content is
 * then checked, and success stores that member as both the authorized and the cached member. One
 * PinPopup instance is reused by every check, so each new check replaces the callbacks of the
 * previous one.
 */
package tv.privara.frontstagesdk.members;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.MembersCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

public class ContentAvailabilityChecker {

    /**
     * Stored by setSwipeListener and passed to the popup only when a PIN popup is set up.
     */
    private PinPopup.SwipeListener mSwipeListener;

    public enum RejectReason {
        AGE,
        SPENDING_LIMIT,
        INCORRECT_PIN,
        UNSUBSCRIBED,
        CANCELLED
    }

    private PinPopup mPinPopup = new PinPopup();

    /**
     * onGranted may be called with null; this class calls onRejected only for a cancelled PIN
     * entry, with a null member.
     */
    public interface CheckResultCallback {
        void onGranted(Member member);
        void onRejected(Member member, RejectReason reason);
    }

    /**
     * Lets callers implement only onGranted; rejections are ignored.
     */
    public static abstract class DefaultCheckResultCallback implements CheckResultCallback {
        @Override public void onRejected(Member member, RejectReason reason) { }
    }

    private static void showRejectReasonMessage(RejectReason reason) {
        PopupMessagesController.show(getHeader(reason), getBody(reason),
                PopupMessage.PopupType.SCREEN, PopupMessage.DEFAULT_TIMEOUT_MS);
    }

    /**
     * AGE and SPENDING_LIMIT share the same access denied header; CANCELLED has no case and falls
     * to the default.
     */
    public static String getHeader(RejectReason reason) {
        switch (reason) {
            case UNSUBSCRIBED:
                return TextHelper.getUpperCaseString(R.string.service_unsubscribed);
            case SPENDING_LIMIT:
                return TextHelper.getUpperCaseString(R.string.error_access_denied);
            case AGE:
                return TextHelper.getUpperCaseString(R.string.error_access_denied);
            case INCORRECT_PIN:
                return TextHelper.getUpperCaseString(R.string.error_incorrect_pin);
            default:
                return TextHelper.getUpperCaseString(R.string.error_pin_canceled);
        }
    }

    /**
     * As in getHeader, the only reason without its own case is CANCELLED, which gets the default
     * text.
     */
    public static String getBody(RejectReason reason) {
        switch (reason) {
            case UNSUBSCRIBED:
                return TextHelper.getUpperCaseString(R.string.service_subscribe);
            case SPENDING_LIMIT:
                return TextHelper.getUpperCaseString(R.string.error_201_title);
            case AGE:
                return TextHelper.getUpperCaseString(R.string.error_500_title);
            case INCORRECT_PIN:
                return TextHelper.getUpperCaseString(R.string.error_incorrect_pin_description);
            default:
                return TextHelper.getUpperCaseString(R.string.error_pin_canceled_description);
        }
    }

    private static void showErrorMessage(PinPopup pinPopup, RejectReason reason) {
        pinPopup.showErrorMessage(getHeader(reason), getBody(reason));
    }

    public void checkContent(final AbstractVideoContent abstractVideoContent, final CheckResultCallback callback) {
        final MembersCache cache = MembersCache.getInstance();
        // A PIN is only needed when at least one member is barred from this content.
        if (cache.haveMembersDisallowedTo(abstractVideoContent)) {
            // A cached member who is allowed skips the PIN popup entirely.
            if (cache.checkCachedMemberAllowedFor(abstractVideoContent)) {
                Log.trace(Log.CONTROLLER, "Cached member allowed for content");
                Member cachedMember = cache.getCachedMember();
                Log.eIf(Log.CONTROLLER, cachedMember == null, "Cached member is null");
                if (cachedMember != null) {
                    cache.setAuthorizedMemberId(cachedMember.id);
                    callback.onGranted(cachedMember);
                }
            } else {
                setupAndShowPinPopup(callback, new PinPopup.PinEnteredCallback() {
                    @Override
                    public void onPinEntered(Member member) {
                        // A null member is treated as a wrong PIN and shown as INCORRECT_PIN.
                        if (member != null) {
                            AbstractVideoContent.MemberAccess memberAccess = abstractVideoContent.checkMemberAccess(member, true, false);
                            // Only ALLOWED grants access; the popup is dismissed before the member
                            // ids are stored and onGranted runs.
                            if (memberAccess == AbstractVideoContent.MemberAccess.ALLOWED) {
                                AnalyticsManager.pinVerifyEvent(true);
                                mPinPopup.dismiss();
                                cache.setAuthorizedMemberId(member.id);
                                cache.setCachedMember(member.id);
                                callback.onGranted(member);
                            } else {
                                AnalyticsManager.pinVerifyEvent(false);
                                // AGE maps to AGE, and every other non-allowed result maps to
                                // SPENDING_LIMIT. These failures neither call onRejected nor
                                // dismiss the popup; only the popup's error text changes.
                                RejectReason reason = (memberAccess == AbstractVideoContent.MemberAccess.AGE)
                                        ? RejectReason.AGE
                                        : RejectReason.SPENDING_LIMIT;
                                showErrorMessage(mPinPopup, reason);
                            }
                        } else {
                            AnalyticsManager.pinVerifyEvent(false);
                            showErrorMessage(mPinPopup, RejectReason.INCORRECT_PIN);
                        }
                    }
                });
            }
        } else {
            // No members are barred, so the main member is granted without a PIN.
            Member mainMember = cache.getMainMember();
            Log.wIf(Log.GL, mainMember == null, "There is no main user");
            if (mainMember != null) {
                cache.setAuthorizedMemberId(mainMember.id);
            }
            // onGranted runs even when there is no main member, so callers may receive null.
            callback.onGranted(mainMember);
        }
    }

    private void setupAndShowPinPopup(final CheckResultCallback checkResultCallback, PinPopup.PinEnteredCallback pinCallback) {
        // Cancelling is the only path in this class that calls onRejected.
        mPinPopup.setCancelCallback(new PinPopup.CancelCallback() {
            @Override public void onCancel() {
                checkResultCallback.onRejected(null, RejectReason.CANCELLED);
            }
        });
        mPinPopup.setHintMessage(TextHelper.getUpperCaseString(R.string.error_access_denied), TextHelper.getUpperCaseString(R.string.error_access_denied_description));
        mPinPopup.setDismissable(false);
        mPinPopup.setPinEnteredCallback(pinCallback);
        // A null listener leaves the popup's listener as it was.
        if (mSwipeListener != null) {
            mPinPopup.setSwipeListener(mSwipeListener);
        }
        mPinPopup.show();
    }

    public void setSwipeListener(PinPopup.SwipeListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    public void dismiss() {
        // Only a popup that is showing is dismissed, so calling this with no check in progress
        // does nothing here.
        if (mPinPopup.isShowing()) {
            mPinPopup.dismiss();
        }
    }
}
