/*
 * Copies the header and body once, in the constructor, from either an error with a code or a
 * reason a content check gave. The getters then only return those copies, so later changes to the
 * source are not seen.
 */
package tv.privara.frontstagesdk.util.errorwrapper;

import tv.privara.frontstagesdk.members.ContentAvailabilityChecker;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;

/**
 * Takes the texts of a request or playback error, or of a refused content check.
 */
public class DefaultErrorWrapper implements ErrorWrapper {

    private final String mHeader;
    private final String mBody;

    public DefaultErrorWrapper(ExceptionWithErrorCode error) {
        mHeader = error.getErrorHeader();
        mBody = error.getErrorText();
    }

    /**
     * The texts for a refused check come from ContentAvailabilityChecker, one lookup each for the
     * header and the body of the reason.
     */
    public DefaultErrorWrapper(ContentAvailabilityChecker.RejectReason reason) {
        mHeader = ContentAvailabilityChecker.getHeader(reason);
        mBody = ContentAvailabilityChecker.getBody(reason);
    }

    @Override
    public String getHeader() {
        return mHeader;
    }

    @Override
    public String getBody() {
        return mBody;
    }
}
