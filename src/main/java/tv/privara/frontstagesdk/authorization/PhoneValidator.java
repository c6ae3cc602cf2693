/*
 * Checks a phone string by its digits alone, against optional length bounds and a required leading
 * prefix.
 */
package tv.privara.frontstagesdk.authorization;

import android.text.TextUtils;

public final class PhoneValidator {

    public static final String NON_DIGITS_PATTERN = "[^\\d]";

    public static boolean isValid(String phone, int minLength, int maxLength, String startChars) {
        String filtered = "";
        if (!TextUtils.isEmpty(phone)) {
            // Non-digits are stripped first: "(555) 123-4567" becomes "5551234567", length 10. A
            // bound of zero or less is ignored, and an empty startChars skips the prefix test.
            filtered = phone.replaceAll(NON_DIGITS_PATTERN, "");
        }
        int length = filtered.length();
        if (length == 0) {
            return false;
        }
        if (minLength > 0 && length < minLength) {
            return false;
        }
        if (maxLength > 0 && maxLength < length) {
            return false;
        }
        return !(!TextUtils.isEmpty(startChars) && !filtered.startsWith(startChars));
    }

}
