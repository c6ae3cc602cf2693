package tv.privara.frontstagesdk.widget.input;

/**
 * Kind of text an edit field takes. InputMethodImpl picks the keyboard variation by ordinal:
 * 1 is plain text, 3 a text password and 6 the decimal flag, so the order below is fixed.
 */
public enum InputType {
    PIN,
    TEXT,
    DIGITS,
    PASSWORD,
    PHONE,
    IPV4,
    DECIMAL;

    /**
     * Password fields show their text masked.
     */
    public boolean isPasswordType() {
        return this == PIN || this == PASSWORD;
    }

    /**
     * Only these types can be typed with the remote's number keys.
     */
    public boolean isPureDigitsType() {
        return this == PIN || this == DIGITS || this == PHONE;
    }
}
