/*
 * Wraps a household JSON object and reads its fields on demand, logging and returning INVALID or
 * null for any key that is missing or of the wrong type. Instances come only from fromJson or
 * fromJsonString. toJsonString returns only the wrapped JSON, so the previous status, which lives
 * only in this object, is lost through that round trip. The static isCurrentUserChangedStatus
 * compares the current user's status with the one stored through setPreviousStatus. Only the id
 * and the currency are cached after a successful read.
 */
package tv.privara.frontstagesdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

public class Household {

    /**
     * Integer.MIN_VALUE widened to long; getId returns the same value on failure, which isValid
     * relies on.
     */
    public static final long INVALID = Integer.MIN_VALUE;

    public static final String ACTIVE_STATUS = "Active";
    public static final String INACTIVE_STATUS = "Inactive";
    public static final String SUSPENDED_STATUS = "Suspended";
    public static final String UNKNOWN_STATUS = "Unknown";

    private static final String ID_KEY = "id";
    private static final String INITIALS_KEY = "initials";
    private static final String CURRENCY_KEY = "currency";
    private static final String USER_NAME_KEY = "username";
    private static final String GMT_OFFSET_KEY = "gmtOffset";
    private static final String ACTIVE_TERMINAL_ID_KEY = "activeTerminalId";
    private static final String STATUS_KEY = "status";
    private static final String LANGUAGE_CODE_KEY = "languageCode";
    private static final String REGION_ID = "regionId";
    private static final String CONTRACT_KEY = "contract";

    private final JSONObject mValue;
    private String mCurrencyCode = null;
    private Long mId;
    /**
     * Starts as UNKNOWN_STATUS, which makes isCurrentUserChangedStatus return false until a real
     * status is stored.
     */
    private String mPreviousStatus = UNKNOWN_STATUS;

    private Household(JSONObject json) {
        mValue = json;
    }

    public String toJsonString() {
        return mValue.toString();
    }

    /**
     * An empty or missing language counts as a match; otherwise the comparison is exact and
     * case-sensitive.
     */
    public boolean isLanguageEqualsTo(String language) {
        String lang = getLanguage();
        if (TextUtils.isEmpty(lang)) {
            // no language in household data: treat as matching
            Log.w(Log.DATA_CACHE, this, "has no language");
            return true;
        }
        return TextUtils.equals(lang, language);
    }

    /**
     * Caches the id after the first successful read; on failure the cache is cleared and
     * Integer.MIN_VALUE is returned, so the read is retried on each call.
     */
    public long getId() {
        if (mId != null)
            return mId;
        try {
            mId = mValue.getLong(ID_KEY);
            return mId.longValue();
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        mId = null;
        return Integer.MIN_VALUE;
    }

    /**
     * Cached once read; a failed read returns null without caching, so the next call tries again.
     */
    public String getCurrency() {
        if (mCurrencyCode == null)
            try {
                mCurrencyCode = mValue.getString(CURRENCY_KEY);
            } catch (Exception e) {
                Log.e(Log.DATA_CACHE, e);
                return null;
            }
        return mCurrencyCode;
    }

    public long getGmtOffset() {
        try {
            return mValue.getLong(GMT_OFFSET_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return INVALID;
    }

    public String getUserName() {
        try {
            return mValue.getString(USER_NAME_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }

    public String getInitials() {
        try {
            return mValue.getString(INITIALS_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }

    public String getStatus() {
        try {
            return mValue.getString(STATUS_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }

    public String getPreviousStatus() {
        return this.mPreviousStatus;
    }

    public void setPreviousStatus(String aStatus) {
        mPreviousStatus = aStatus;
    }

    /**
     * Case-insensitive, so "ACTIVE" also counts; a missing status gives false.
     */
    public boolean isHouseholdActive() {
        return ACTIVE_STATUS.equalsIgnoreCase(getStatus());
    }

    public String getLanguage() {
        try {
            return mValue.getString(LANGUAGE_CODE_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }

    public long getActiveTerminalId() {
        try {
            return mValue.getLong(ACTIVE_TERMINAL_ID_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return INVALID;
    }

    public long getRegionId() {
        try {
            return mValue.getLong(REGION_ID);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return INVALID;
    }

    public String getContract() {
        try {
            return mValue.getString(CONTRACT_KEY);
        } catch (Exception e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return null;
    }

    /**
     * When getUser returns null the answer is false.
     */
    public static boolean isCurrentUserChangedStatus() {
        Household household = TheApplication.getAuthManager().getUser();
        if (household != null) {
            String currentStatus = household.getStatus();
            String previousStatus = household.getPreviousStatus();
            // True only when neither status matches UNKNOWN_STATUS under TextHelper.equalsIc and
            // the two differ, for example previous Active and current Suspended; a previous
            // Unknown always gives false.
            return !(TextHelper.equalsIc(currentStatus, UNKNOWN_STATUS) || TextHelper.equalsIc(previousStatus, UNKNOWN_STATUS)) &&
                    !TextHelper.equalsIc(currentStatus, previousStatus);
        }
        return false;
    }

    /**
     * Returns null for an empty string or for text that does not parse as a JSON object, logging
     * the parse error.
     */
    public static Household fromJsonString(String aValue) {
        if (!TextUtils.isEmpty(aValue))
            try {
                return fromJson(new JSONObject(aValue));
            } catch (Exception e) {
                Log.e(Log.DATA_CACHE, e);
            }
        return null;
    }

    public static Household fromJson(JSONObject aValue) {
        if (aValue != null) {
            return new Household(aValue);
        }
        return null;
    }

    /**
     * Null, or a household whose id cannot be read, is invalid.
     */
    public static boolean isValid(Household aHousehold) {
        return aHousehold != null && aHousehold.getId() != INVALID;
    }

    /**
     * Null on either side gives false; otherwise the same instance or equal ids count as equal.
     */
    public static boolean equalsById(Household household1, Household household2) {
        return household1 != null && household2 != null &&
                (household1 == household2 || household1.getId() == household2.getId());
    }

    /**
     * Each call rereads every field from the JSON and logs once per missing key.
     */
    @Override
    public String toString() {
        return new StringBuilder("Household")
                .append('[')
                .append("id:").append(getId()).append('|')
                .append("name:").append(getUserName()).append('|')
                .append("gmt offset:").append(getGmtOffset()).append('|')
                .append("lang:").append(getLanguage()).append('|')
                .append("terminal id:").append(getActiveTerminalId()).append('|')
                .append("currency:").append(getCurrency()).append('|')
                .append("initials:").append(getInitials()).append('|')
                .append("status:").append(getStatus()).append('|')
                .append("regionId:").append(getRegionId()).append('|')
                .append("contract:").append(getContract())
                .append(']').toString();
    }
}
