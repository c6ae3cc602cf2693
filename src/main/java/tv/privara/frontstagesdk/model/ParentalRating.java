package tv.privara.frontstagesdk.model;

/**
 * Parental rating levels a channel can be given. -1 means no rating; the others are the minimum
 * age.
 */
public class ParentalRating {
    public static final Integer[] LEVELS = {-1, 6, 12, 16, 18};

    private ParentalRating() {}
}
