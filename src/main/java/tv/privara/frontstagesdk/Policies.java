/*
 * Reads the application's feature switches from its boolean and integer resources once, in the
 * constructor, and keeps them for the life of the object behind plain getters. Analytics and
 * sharing are held as integer bitmasks and decoded on each call by the analytics and sharing
 * checks. Debug mode forces the analytics mask to zero, which turns every analytics check off.
 * Sharing is also switched off whenever TheApplication reports an STB, whatever the mask says.
 */
package tv.privara.frontstagesdk;

import android.content.res.Resources;
import android.os.Build;

/**
 * Class contains policies for application.
 */
public class Policies {

    /**
     * Common bit that enables analytics at all.
     */
    public static final int ANALYTICS_BIT = 1;

    /**
     * Value mask for GA analytics.
     */
    public static final int GANALYTICS_BIT = 2;

    /**
     * Value mask for FL analytics.
     */
    public static final int FANALYTICS_BIT = 4;

    /**
     * Value mask for BS analytics.
     */
    public static final int BSANALYTICS_BIT = 8;

    /**
     * Each *_ALLOWED mask joins the common ANALYTICS_BIT with one provider bit, so a provider
     * check passes only when both bits are set; for example GANALYTICS_ALLOWED is 1 | 2 = 3 and
     * BSANALYTICS_ALLOWED is 1 | 8 = 9.
     */
    public static final int ANALYTICS_ALLOWED = ANALYTICS_BIT;

    public static final int GANALYTICS_ALLOWED = ANALYTICS_ALLOWED | GANALYTICS_BIT;

    public static final int FANALYTICS_ALLOWED = ANALYTICS_ALLOWED | FANALYTICS_BIT;

    public static final int BSANALYTICS_ALLOWED = ANALYTICS_ALLOWED | BSANALYTICS_BIT;

    /**
     * Zero clears every analytics bit, so each of the three analytics checks returns false when
     * this value is used.
     */
    private static final int ANALYTICS_DISALLOWED_VALUE = 0;

    /**
     * Union of VK_BIT and FB_BIT (1 | 2 = 3); any other bits in the sharing value are ignored by
     * the sharing checks.
     */
    public static final int SHARING_BITS = 0x0003;

    public static final int VK_BIT = 0x0001;

    public static final int FB_BIT = 0x0002;

    private final boolean mIsDebugMode;

    private final boolean mIsVcasAllowed;

    private final boolean mIsProxyAllowed;

    private final boolean mIsSmsServiceEnabled;

    private final boolean mIsSubtitleAllowed;

    private final boolean mIsMultiAudioAllowed;

    private final boolean mIsMultiLanguageAllowed;

    /**
     * Analytics bitmask from the analytics_value resource, or 0 in debug mode; decoded by the
     * three analytics checks below.
     */
    private final int mAnalyticsValue;

    private boolean mIsGcmPushesAllowed;

    private boolean mIsFollowMeAllowed;

    private boolean mIsRemindsAllowed;

    private boolean mIsAoCScreenAllowed;

    private boolean mIsPlayerRewindBtnsAllowed;

    private boolean mIsMegogoAllowed;

    private boolean mIsMegogoSignInAllowed;

    private boolean mIsPaymentOnHubAllowed;

    /**
     * Raw sharing bitmask from the sharing_value resource; only the bits in SHARING_BITS are
     * tested.
     */
    private final int mSharingValue;

    private final boolean mFacebookAnalyticAllowed;

    private final boolean mTrialModeAllowed;

    private final boolean mPaymentConfirmationAllowed;

    private final boolean mRentPaymentConfirmationAllowed;

    private final boolean mShareDefaultImage;

    private final boolean mHolaCdnAllowed;

    private final boolean mAdvancedMoviesHub;

    private final boolean mShowContacts;

    /**
     * Creates Policies object.
     */
    public Policies() {
        Resources res = TheApplication.getAppContext().getResources();
        // Must be read before the analytics value below, which is replaced by
        // ANALYTICS_DISALLOWED_VALUE when this is true.
        mIsDebugMode = res.getBoolean(R.bool.debug_mode);
        mIsVcasAllowed = res.getBoolean(R.bool.vcas_allowed);
        mIsProxyAllowed = res.getBoolean(R.bool.proxy_allowed);
        mIsSmsServiceEnabled = res.getBoolean(R.bool.sms_service_on);
        mIsSubtitleAllowed = res.getBoolean(R.bool.subtitles_allowed);
        mIsMultiAudioAllowed = res.getBoolean(R.bool.multiaudio_allowed);
        mIsMultiLanguageAllowed = res.getBoolean(R.bool.multilanguage_allowed);

        // disable analytics for debug mode
        mAnalyticsValue = mIsDebugMode ? ANALYTICS_DISALLOWED_VALUE : res.getInteger(R.integer.analytics_value);

        mIsGcmPushesAllowed = res.getBoolean(R.bool.gcm_pushes_allowed);
        mIsFollowMeAllowed = res.getBoolean(R.bool.followme_allowed);
        mIsRemindsAllowed = res.getBoolean(R.bool.reminding_allowed);
        mIsAoCScreenAllowed = res.getBoolean(R.bool.aoc_allowed);
        mIsPlayerRewindBtnsAllowed = res.getBoolean(R.bool.player_rewind_btns_allowed);
        mIsMegogoAllowed = res.getBoolean(R.bool.mgg_allowed);
        mIsMegogoSignInAllowed = res.getBoolean(R.bool.mgg_signin_allowed);
        mIsPaymentOnHubAllowed = res.getBoolean(R.bool.payment_on_hub_allowed);
        // Stored undecoded; the sharing checks apply the masks at call time.
        mSharingValue = res.getInteger(R.integer.sharing_value);
        mFacebookAnalyticAllowed = res.getBoolean(R.bool.facebook_analytic_allowed);
        mTrialModeAllowed = res.getBoolean(R.bool.trial_mode_allowed);
        mPaymentConfirmationAllowed = res.getBoolean(R.bool.payment_confirmation_allowed);
        mRentPaymentConfirmationAllowed = res.getBoolean(R.bool.rent_force_payment_confirmation_allowed);
        mShareDefaultImage = res.getBoolean(R.bool.share_default_image);
        // True only when the hola_cdn_allowed resource is true and the device API level is at
        // least KITKAT; on older devices isHolaCdnEnabled returns false regardless of the
        // resource.
        mHolaCdnAllowed = "player_exo".equals("player_exo") && res.getBoolean(R.bool.hola_cdn_allowed) && TheApplication.isApiLevelAtLeast(Build.VERSION_CODES.KITKAT);

        mAdvancedMoviesHub = res.getBoolean(R.bool.advanced_movies_hub);
        mShowContacts = res.getBoolean(R.bool.show_contacts);
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public boolean isVcasAllowed() {
        return mIsVcasAllowed;
    }

    public boolean isProxyAllowed() {
        return mIsProxyAllowed;
    }

    public boolean isSmsServiceEnabled() {
        return mIsSmsServiceEnabled;
    }

    public boolean isSubtitleAllowed() {
        return mIsSubtitleAllowed;
    }

    public boolean isMultiAudioAllowed() {
        return mIsMultiAudioAllowed;
    }

    public boolean isMultiLangAllowed() {
        return mIsMultiLanguageAllowed;
    }

    /**
     * Needs both the common and the provider bit: with an analytics value of 3 this returns true
     * (3 & 3 == 3), but a value of 2 gives 2 & 3 = 2 and returns false because ANALYTICS_BIT is
     * missing.
     */
    public boolean isGaAnalyticsAllowed() {
        return (mAnalyticsValue & GANALYTICS_ALLOWED) == GANALYTICS_ALLOWED;
    }

    public boolean isFlAnalyticsAllowed() {
        return (mAnalyticsValue & FANALYTICS_ALLOWED) == FANALYTICS_ALLOWED;
    }

    public boolean isBsAnalyticsAllowed() {
        return (mAnalyticsValue & BSANALYTICS_ALLOWED) == BSANALYTICS_ALLOWED;
    }


    /**
     * True when either sharing bit is set and the device is not an STB; a sharing value of 4 gives
     * 4 & 3 = 0 and disables sharing.
     */
    public boolean isSharingEnabled() {
        return (mSharingValue & SHARING_BITS) != 0 && !TheApplication.isStb();
    }

    public boolean isVKSharingEnabled() {
        // Builds on isSharingEnabled, so the STB rule applies here too; a sharing value of 2 on a
        // non-STB device gives false here and true for FB.
        return isSharingEnabled() && (mSharingValue & VK_BIT) == VK_BIT;
    }

    public boolean isFBSharingEnabled() {
        return isSharingEnabled() && (mSharingValue & FB_BIT) == FB_BIT;
    }

    public boolean isFBAnalyticEnabled(){
        return mFacebookAnalyticAllowed;
    }

    public boolean isGcmPushesAllowed() { return mIsGcmPushesAllowed; }

    public boolean isFollowMeAllowed() { return mIsFollowMeAllowed; }

    public boolean isRemindsAllowed() { return mIsRemindsAllowed; }

    public boolean isPlayerRewindBtnsAllowed() { return mIsPlayerRewindBtnsAllowed; }

    public boolean isMegogoAllowed() { return mIsMegogoAllowed; }

    public boolean isMegogoSignInAllowed() { return mIsMegogoSignInAllowed; }

    public boolean isPaymentOnHubAllowed() {
        return mIsPaymentOnHubAllowed;
    }

    public boolean isTrialAllowed(){
        return mTrialModeAllowed;
    }

    public boolean isPaymentConfirmationAllowed(){
        return mPaymentConfirmationAllowed;
    }

    public boolean isRentForcePaymentConfirmationAllowed(){
        return mRentPaymentConfirmationAllowed;
    }

    public boolean isShareDefaultImage() {
        return mShareDefaultImage;
    }

    public boolean isHolaCdnEnabled() { return mHolaCdnAllowed; }

    public boolean isAdvancedMoviesHub() {
        return mAdvancedMoviesHub;
    }

    public boolean isShowContacts() {
        return mShowContacts;
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder();
        msg.append("\nIs debug mode:").append(mIsDebugMode);
        msg.append("\nIs VCAS allowed:").append(mIsVcasAllowed);
        msg.append("\nIs proxy allowed:").append(mIsProxyAllowed);
        msg.append("\nIs sms service allowed:").append(mIsSmsServiceEnabled);
        msg.append("\nIs subtitles enabled:").append(mIsSubtitleAllowed);
        msg.append("\nIs multiaudio enabled:").append(mIsMultiAudioAllowed);
        msg.append("\nIs multilanguage enabled:").append(mIsMultiLanguageAllowed);
        msg.append("\nIs Analytics allowance value:").append(mAnalyticsValue);
        msg.append("\nIs gcm pushes enabled:").append(mIsGcmPushesAllowed);
        msg.append("\nIs FollowMe enabled:").append(mIsFollowMeAllowed);
        msg.append("\nIs Reminds enabled:").append(mIsRemindsAllowed);
        msg.append("\nIs AoC enabled:").append(mIsAoCScreenAllowed);
        msg.append("\nIs megogo allowed:").append(mIsMegogoAllowed);
        msg.append("\nIs HolaCDN enabled:").append(mHolaCdnAllowed);

        return msg.toString();
    }
}
