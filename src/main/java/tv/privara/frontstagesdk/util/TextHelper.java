/*
 * Shared text helpers for the app UI. They load strings, arrays and plurals from the application
 * context's resources, and some of them look up resources by a name built at runtime. They also
 * format prices, fees, account details and player error codes, mask PINs, build coloured or bold
 * spans, and run small string checks. Most methods are static and read resources through
 * TheApplication, so the application context must exist before any of them is called. The only
 * mutable state is the lazily built wrap-character array and a shared formatter buffer that
 * timeToString reuses.
 */
package tv.privara.frontstagesdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.model.ServiceModel;

public class TextHelper {

    public static final String EMPTY_STRING = "";
    public static final String DOT = ".";
    public static final String TWO_DOTS = "..";
    public static final String HTTPS_SCHEME = "https://";
    public static final String HTTP_SCHEME = "http://";
    /**
     * Each masked character becomes this single bullet character when buildHiddenString builds a
     * string.
     */
    public static final String PIN_SYMBOL = "\u2022";
    public static final String ZERO_SPACE_DOT = "0 .";
    public static final String ZERO = "0";
    public static final String OK = "OK";

    public static final String LESS = "<";
    public static final String MORE = ">";

    public static final char SLASH_CHAR = '/';
    public static final char BACK_SLASH_CHAR = '\\';
    public static final char AND_CHAR = '&';
    public static final char SPACE_CHAR = ' ';
    public static final char DOT_CHAR = '.';
    public static final char COMMA_CHAR = ',';
    public static final char EXCLAMATION_CHAR = '!';
    public static final char QUESTION_CHAR = '?';
    public static final char SEMICOLON_CHAR = ';';
    public static final char EQUAL_CHAR = '=';
    public static final char COLON_CHAR = ':';
    public static final char NL_CHAR = '\n';

    /**
     * Volatile is needed so the double-checked locking in getDefaultWrapChars publishes a fully
     * built array to other threads.
     */
    private static volatile char[] DEFAULT_WRAP_CHARS;
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("([a-zA-Z0-9\\.\\-_]+)@(([a-zA-Z0-9\\-_]+\\.)+[a-zA-Z]{2,})");

    /**
     * Optional digits, then an optional dot followed by at most two digits. "12.34", "12.", ".5"
     * and "" all match, while "12.345" and "1,5" do not.
     */
    private static final Pattern TWO_DECIMAL_PATTERN = Pattern
            .compile("\\d*(\\.\\d{0,2})?");
    
    private static final String LANGUAGE_SELECTOR_PREFIX = "settings_language_name_";
    
    /**
     * The array is built once, under the class lock, only if the first unlocked read sees null.
     * Later calls skip the lock. Callers get the shared array itself, so writing into it changes
     * it for every caller.
     */
    public static char[] getDefaultWrapChars() {
        if (DEFAULT_WRAP_CHARS == null) {
            synchronized (TextHelper.class) {
                if (DEFAULT_WRAP_CHARS == null) {
                    DEFAULT_WRAP_CHARS = new char[]{
                            SPACE_CHAR,
                            DOT_CHAR,
                            COMMA_CHAR,
                            SEMICOLON_CHAR,
                            EXCLAMATION_CHAR,
                            QUESTION_CHAR
                    };
                }
            }
        }

        return DEFAULT_WRAP_CHARS;
    }

    /**
     * Resolves the id against the application context's current configuration.
     */
    public static String getString(int id) {
        return TheApplication.getAppContext().getString(id);
    }

    public static String getUpperCaseString(int id) {
        return getString(id).toUpperCase();
    }

    /**
     * Null and empty input come back unchanged, so callers can pass a missing value without a null
     * check.
     */
    public static String upperCaseString(String str) {
        return TextUtils.isEmpty(str) ? str : str.toUpperCase();
    }

    public static String getPriceWithCurrency(double d) {
        return getPriceWithCurrency(d, false);
    }

    /**
     * When isLoc is false, whole values drop the fraction and others get at least two fraction
     * digits. For example, 5.0 gives "5" and 5.5 gives "5.50". The currency label is then appended
     * after a single space.
     */
    public static String getPriceWithCurrency(double d, boolean isLoc) {
        final DecimalFormat formatter = MiscHelper.getCurrencyFormatter(isLoc);
        if (!isLoc)
            formatter.setMinimumFractionDigits((d == (long) d) ? 0 : 2);

        return getTextWithCurrency(formatter.format(d));
    }

    public static String getPriceWithoutCurrency(double d) {
        return getPriceWithoutCurrency(d, false);
    }

    /**
     * Applies the same fraction rule as getPriceWithCurrency but leaves out the currency label.
     */
    public static String getPriceWithoutCurrency(double d, boolean isLoc) {
        final DecimalFormat formatter = MiscHelper.getCurrencyFormatter(isLoc);
        if (!isLoc)
            formatter.setMinimumFractionDigits((d == (long) d) ? 0 : 2);

        return formatter.format(d);
    }

    public static String getTextWithCurrency(String str) {
        return buildTextWithDelimeter(str, " ", getCurrency());
    }

    /**
     * Maps the household's currency code to a string resource named "currency_" plus the
     * lowercased code, so "EUR" looks up currency_eur. An unknown name yields id 0, and getString
     * then throws NotFoundException, which is logged here.
     */
    public static String getCurrency() {
        final Household user = TheApplication.getAuthManager().getUser();
        if (user != null) {
            final String code = user.getCurrency();
            if (code != null)
                try {
                    final String packageName = TheApplication.getAppContext().getPackageName();
                    final Resources resources = TheApplication.getAppContext().getResources();
                    return resources.getString(resources.getIdentifier("currency_" + code.toLowerCase(),
                                    "string",
                                    packageName)
                    );

                } catch (android.content.res.Resources.NotFoundException err) {
                    Log.e(Log.UTIL, "Currency code not found, code = ", code);
                }
        }

        // Returns an empty string when there is no user, no code or no matching resource, so the
        // price text ends with a trailing space.
        return "";
    }

    @SuppressWarnings("deprecation")
    public static String getString(int id, Locale locale) {
        final Context context = TheApplication.getAppContext();
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The configuration is a copy, so changing its locale does not touch the context's own
        // resources. A separate Resources object built with that copy resolves the string in the
        // requested locale.
        final Configuration conf = new Configuration(context.getResources().getConfiguration());
        final Locale savedLocale = conf.locale;

        try {
            conf.locale = locale;
            return new Resources(context.getAssets(), dm, conf).getString(id);

        } finally {
            // restore
            conf.locale = savedLocale;
            new Resources(context.getAssets(), dm, conf);
        }
    }

    /**
     * Looks up a string by its resource name. Any failure, including a name that does not exist,
     * returns null instead of throwing.
     */
    public static String getString(String id) {
        final Context context = TheApplication.getAppContext();
        try {
            final int resId = context.getResources().getIdentifier(id, "string", context.getPackageName());
            return context.getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFmtString(int id, Object... args) {
        String fmt = getString(id);

        return String.format(fmt, args);
    }

    /**
     * The format string comes from the requested locale, and the same locale is used for number
     * formatting in the arguments.
     */
    public static String getFmtString(Locale locale, int id, Object... args) {
        String fmt = getString(id, locale);

        return String.format(locale, fmt, args);
    }

    public static CharSequence getColorFmtString(int id, int color, Object... args) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(getFmtString(id, args));
        // One colour span covers the whole formatted text.
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * The twelve entries are indexed from 0 for January to 11 for December, so monthInParent must
     * get a month in that range, as Calendar.MONTH gives.
     */
    private static final int[] MONTH_IN_PARENT = {R.string.to_jan,
            R.string.to_feb,
            R.string.to_mar,
            R.string.to_apr,
            R.string.to_may,
            R.string.to_jun,
            R.string.to_jul,
            R.string.to_aug,
            R.string.to_sen,
            R.string.to_oct,
            R.string.to_nov,
            R.string.to_dec};

    public static String monthInParent(int month) {
        return getString(MONTH_IN_PARENT[month]);
    }

    /**
     * Returns null, not an empty array, when the resource cannot be loaded, and the error is
     * logged.
     */
    public static String[] getStringArray(int id) {
        String[] result = null;

        final Context context = TheApplication.getAppContext();
        try {
            result = context.getResources().getStringArray(id);
        } catch (Exception e) {
            Log.e(Log.UTIL, e);
        }

        return result;
    }

    public static String getPlural(int id, int quantity) {
        // The quantity is used both to pick the plural form and as the format argument.
        return TheApplication.getAppContext().getResources().getQuantityString(id, quantity, quantity);
    }

    /**
     * The plural form comes from the app's current resources. The given locale only affects the
     * second String.format pass over that text.
     */
    public static String getPlural(Locale locale, int id, int quantity) {
        String fmt = getPlural(id, quantity);

        return String.format(locale, fmt, quantity);
    }

    public static String getServiceSubscriptionPrice(ServiceModel service) {
        return getServiceSubscriptionPrice(service.getDefaultSubscriptionFeeType(),
                service.getDefaultSubscriptionPrice().doubleValue());
    }

    public static String getServiceSubscriptionPrice(AbstractVodService serv) {
        return getServiceSubscriptionPrice(serv.getDefaultSubscriptionFeeType(),
                serv.getDefaultSubscriptionPrice().doubleValue());
    }

    /**
     * Per-day fees use the per-day template, and every other fee type falls through to the
     * per-month template. The result is uppercased.
     */
    private static String getServiceSubscriptionPrice(ServiceModel.FeeType type, double price) {
        final String price_str = getPriceWithCurrency(price);
        if (type == ServiceModel.FeeType.SubscriptionPerDay) {
            return getFmtString(R.string.service_subscription_price_per_day, price_str).toUpperCase();
        }

        return getFmtString(R.string.service_subscription_price_per_month, price_str).toUpperCase();
    }

    /**
     * Here the price comes from the service's own per-day or per-month field, chosen by the type
     * argument, not from its default subscription price.
     */
    public static String getServiceSubscriptionPrice(ServiceModel service, ServiceModel.FeeType type) {
        if (type == ServiceModel.FeeType.SubscriptionPerDay) {
            return getFmtString(R.string.service_subscription_price_per_day,
                    getPriceWithCurrency(service.subscriptionPricePerDay)).toUpperCase();
        }

        return getFmtString(R.string.service_subscription_price_per_month,
                getPriceWithCurrency(service.subscriptionPricePerMonth)).toUpperCase();
    }

    public static String simpleStringBuilder(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String str : strings) {
            builder.append(str);
        }

        return builder.toString();
    }

    public static String simpleUpperStringBuilder(String... strings) {
        StringBuilder builder = new StringBuilder();
        for (String str : strings) {
            builder.append(str);
        }

        return builder.toString().toUpperCase();
    }

    /**
     * Matches "Active" and "Suspended" ignoring case. Null or any other status gives an empty
     * string.
     */
    public static String getHouseholdStatusString(Household household) {
        final String status = household.getStatus();
        String statusString = "";

        if (status != null) {
            if (status.equalsIgnoreCase("Active")) {
                statusString = getUpperCaseString(R.string.household_active_status);
            } else if (status.equalsIgnoreCase("Suspended")) {
                statusString = getUpperCaseString(R.string.household_suspended_status);
            }
        }

        return statusString;
    }

    /**
     * Builds up to three lines joined by "\n": the contract if it is not empty, then the user
     * line, then a status line that is always added even when the status is empty.
     */
    public static String getHouseholdAccountInfo(Household household, boolean showUsername) {
        StringBuilder builder = new StringBuilder();

        String contract = household.getContract();
        if (!TextUtils.isEmpty(contract)) {
            builder.append(getUpperCaseString(R.string.household_contract)).append(": ").append(contract);
        }

        // With showUsername the user line carries an account label. Without it, only the
        // uppercased initials are shown.
        String user = (showUsername) ? household.getUserName() : household.getInitials();
        if (user != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            if (showUsername) {
                builder.append(getUpperCaseString(R.string.account)).append(": ");
            }
            builder.append(upperCaseString(user));
        }

        if (builder.length() > 0) {
            builder.append("\n");
        }
        builder.append(getUpperCaseString(R.string.household_status)).append(": ").append(getHouseholdStatusString(household));

        return builder.toString();
    }

    /**
     * Case-insensitive equality where two nulls count as equal, and null against a non-null value
     * is false.
     */
    public static boolean equalsIc(String str, String str2) {
        return (str == str2) || (str != null && str.equalsIgnoreCase(str2)) || (str2 != null && str2.equalsIgnoreCase(str));
    }

    public static boolean isEmpty(String str) {
        return (str == null || str.isEmpty());
    }

    public static String buildTextWithDelimeter(String text1, String delimeter, String text2) {
        return text1 + delimeter + text2;
    }

    /**
     * Only levels 0, 6, 12, 16 and 18 are mapped, plus -1 for the no-PIN text. Any other value
     * gives an empty string.
     */
    public static String getMemberPrLevel(int prLevel) {
        switch (prLevel) {
            case 0:
                return getString(R.string.member_pr_level_0);
            case 6:
                return getString(R.string.member_pr_level_6);
            case 12:
                return getString(R.string.member_pr_level_12);
            case 16:
                return getString(R.string.member_pr_level_16);
            case 18:
                return getString(R.string.member_pr_level_18);
            case -1:
                return getString(R.string.member_pr_level_no_pin);
        }

        return "";
    }

    /**
     * Unlike getMemberPrLevel, level 0 has no title here, and -1 maps to the default title.
     */
    public static String getPrLevelTitle(int prLevel) {
        switch (prLevel) {
            case 6:
                return getString(R.string.pr_level_6_plus);
            case 12:
                return getString(R.string.pr_level_12_plus);
            case 16:
                return getString(R.string.pr_level_16_plus);
            case 18:
                return getString(R.string.pr_level_18_plus);
            case -1:
                return getString(R.string.pr_level_default);
        }

        return "";
    }

    /**
     * Null or empty input returns 0. For example, "a.b.c" with '.' returns 2.
     */
    public static int countMatches(CharSequence str, char ch) {
        int len = (str != null) ? str.length() : 0;
        if (len == 0)
            return 0;

        int count = 0;
        for (int index = 0; index < len; ++index) {
            if (ch == str.charAt(index))
                ++count;
        }

        return count;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return EMAIL_PATTERN.matcher(target).matches();
        }
    }

    /**
     * Integer.MIN_VALUE in the extra field means there is no extra code, so only the main code is
     * shown.
     */
    public static String getFmtPlaybackError(ExceptionWithErrorCode err) {
        if (err.getExtra() != Integer.MIN_VALUE) {
            return getFmtPlaybackError(err.getErrorCode(), err.getExtra());
        } else {
            return getFmtPlaybackError(err.getErrorCode());
        }
    }

    public static String getFmtPlaybackError(int err) {
        StringBuilder builder = new StringBuilder(32);

        return builder.append(getString(R.string.error_player)).append(' ').append(Integer.toHexString(err)).toString();
    }

    /**
     * Codes are written in hex and joined by an underscore. For example, 255 and 1 give the player
     * error text followed by " ff_1".
     */
    public static String getFmtPlaybackError(int err1, int err2) {
        StringBuilder builder = new StringBuilder(32);

        return builder.append(getString(R.string.error_player)).append(' ').append(Integer.toHexString(err1))
                .append('_').append(Integer.toHexString(err2)).toString();
    }

    /**
     * A length of zero or less gives an empty string.
     */
    public static String buildHiddenString(int length) {

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < length; ++index) {
            builder.append(PIN_SYMBOL);
        }

        return builder.toString();
    }

    /**
     * Masks all but the last character, so "1234" becomes three bullets followed by "4". A
     * one-character string comes back unchanged.
     */
    public static String buildHiddenString(String str) {
        if (!TextUtils.isEmpty(str)) {
            final int count = str.length() - 1;
            final String residue = str.substring(count);

            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < count; ++index) {
                builder.append(PIN_SYMBOL);
            }
            builder.append(residue);

            return builder.toString();
        }

        return EMPTY_STRING;
    }

    /**
     * Prefers the app's resource named for the language code, such as settings_language_name_en.
     * If that lookup returns null or empty, it falls back to the locale's name written in that
     * same locale. Either way the result is uppercased.
     */
    public static String getLanguageName(Locale locale) {
        final String name = getString(LANGUAGE_SELECTOR_PREFIX + locale.getLanguage());
        return ((TextUtils.isEmpty(name)) ? locale.getDisplayName(locale) : name).toUpperCase();
    }

    /**
     * This buffer and formatter are shared by every timeToString call, which clears the buffer
     * before each use.
     */
    protected static StringBuilder sFormatBuilder = new StringBuilder();
    protected static Formatter sFormatter = new Formatter(sFormatBuilder);

    /**
     * The value is split as whole seconds. For example, 3725 gives "1:02:05" and 125 gives
     * "02:05", and hours are shown only when they are above zero.
     */
    public static String timeToString(int timeMilliSec) {
        final int seconds = timeMilliSec % 60;
        final int minutes = (timeMilliSec / 60) % 60;
        final int hours = timeMilliSec / 3600;

        sFormatBuilder.setLength(0);
        if (hours > 0)
            return sFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        else
            return sFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * A count of zero or less returns an empty string.
     */
    public static String repeat(String str, int count) {
        String result = EMPTY_STRING;

        for (int index = 0; index < count; ++index) {
            result += str;
        }

        return result;
    }

    /**
     * The whole text must match TWO_DECIMAL_PATTERN, so a text such as "12.345" fails.
     */
    public static boolean isMaxTwoDigitsAfterDot(CharSequence text) {
        return TWO_DECIMAL_PATTERN.matcher(text).matches();
    }

    public static CharSequence makeSpannedAlert(CharSequence text, boolean isBold, int color) {
        return makeSpannedAlert(null, text, false, isBold, Color.TRANSPARENT, color);
    }

    /**
     * The title spans run from 0 to the title length. The text spans run from that length to the
     * end, so with no title the text spans start at 0. All spans are inclusive at both ends, so
     * text inserted at an edge takes on their style.
     */
    public static CharSequence makeSpannedAlert(CharSequence title, CharSequence text,
                                                boolean isTitleBold, boolean isTextBold, int titleColor, int textColor) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        int length = 0;

        if (!TextUtils.isEmpty(title)) {
            length = title.length();
            spanStr.append(title).setSpan(new StyleSpan(isTitleBold ? Typeface.BOLD : Typeface.NORMAL),
                    0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(titleColor), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        spanStr.append(text).setSpan(new StyleSpan(isTextBold ? Typeface.BOLD : Typeface.NORMAL),
                length, spanStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(textColor), length, spanStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spanStr;
    }

    /**
     * Null passes through unchanged, and any other string is swapped for its pooled instance.
     */
    public static String intern(String str) {
        return str != null ? str.intern() : str;
    }
}
