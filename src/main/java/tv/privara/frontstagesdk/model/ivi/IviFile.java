/*
 * Holds one ivi video file, its URL and quality format, parsed from JSON. The format string is
 * mapped to the Format enum, whose declaration order also serves as the sort order from MP4_lo up
 * to MP4_HD1080, so sorting a list of files puts the highest quality last.
 */
package tv.privara.frontstagesdk.model.ivi;

import org.json.JSONObject;

public class IviFile implements Comparable<IviFile> {

    private static final String MP4_lo = "MP4-lo";
    private static final String MP4_hi = "MP4-hi";
    private static final String MP4_LQ = "MP4-LQ";
    private static final String MP4_SHQ = "MP4-SHQ";
    private static final String MP4_HD720 = "MP4-HD720";
    private static final String MP4_HD1080 = "MP4-HD1080";

    private String mUrl;
    private Format mFormat;

    public enum Format {
        MP4_lo,
        MP4_hi,
        MP4_LQ,
        MP4_SHQ,
        MP4_HD720,
        MP4_HD1080;

        /**
         * Matching is exact and case-sensitive; any other string throws IllegalArgumentException.
         */
        public static Format getFromString(String str) {
            switch (str) {
                case "MP4-lo":
                    return MP4_lo;
                case "MP4-hi":
                    return MP4_hi;
                case "MP4-LQ":
                    return MP4_LQ;
                case "MP4-SHQ":
                    return MP4_SHQ;
                case "MP4-HD720":
                    return MP4_HD720;
                case "MP4-HD1080":
                    return MP4_HD1080;
                default:
                    throw new IllegalArgumentException("Unknown ivi format: " + str);
            }
        }
    }

    public IviFile(JSONObject obj) {
        try {
            if (obj.has("url")) {
                mUrl = obj.getString("url");
            }
            if (obj.has("content_format")) {
                mFormat = Format.getFromString(obj.getString("content_format"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public Format getFormat() {
        return mFormat;
    }

    @Override
    public int compareTo(IviFile another) {
        // Both files need a non-null format; e.g. MP4_LQ sorts before MP4_HD720 because it is
        // declared earlier.
        return mFormat.compareTo(another.mFormat);
    }

    @Override
    public String toString() {
        return "IviFile{" +
                "mUrl='" + mUrl + '\'' +
                ", mFormat=" + mFormat +
                '}';
    }
}
