/*
 * Writes the app log to a file and hands it to MiscHelper.sendEmail, addressed to the single
 * address given at construction, with the app name followed by " log" as the accompanying text.
 */
package tv.privara.frontstagesdk.requests;

import java.io.File;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class SendEmailLogCommand extends BaseRequest<Void> {

    public static final String NAME = "sendLog";
    private final String email;

    public SendEmailLogCommand(final String toEmail) {
        super(NAME);

        this.email = toEmail;
    }

    @Override
    public Void execute() throws Exception {
        final File file = MiscHelper.writeLogToFile(true);
        // When no log file could be written, nothing is sent and execute still returns null
        // without error.
        if (file != null) {
            MiscHelper.sendEmail(TheApplication.getAppContext()
                    , TextHelper.getString(R.string.app_name) + " log"
                    , file, new String[]{email});
        }
        return null;
    }
}
