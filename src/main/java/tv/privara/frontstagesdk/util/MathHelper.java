package tv.privara.frontstagesdk.util;

public final class MathHelper {

    /**
     * Remainder that is never negative for a positive divisor: mod(-1, 5) is 4.
     */
    public static int mod(int value, int divisor) {
        int r = value % divisor;
        return r < 0 ? r + divisor : r;
    }

    /**
     * Number of characters the value takes in decimal, the minus sign included: 0 gives 1,
     * 1234 gives 4, -12 gives 3.
     */
    public static int digsAmount(long value) {
        int digits = value < 0 ? 2 : 1;
        while (value <= -10 || value >= 10) {
            value /= 10;
            digits++;
        }
        return digits;
    }

    private MathHelper() {}
}
