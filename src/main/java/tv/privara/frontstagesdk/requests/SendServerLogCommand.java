/*
 * Captures the app log as a string, sends it synchronously through SendDataByEmail and returns
 * that request's result string.
 */
package tv.privara.frontstagesdk.requests;

import tv.privara.frontstagesdk.util.MiscHelper;

public class SendServerLogCommand extends BaseBatchRequest<String> {

    @Override
    public String execute() throws Exception {
        final String dataToSend = MiscHelper.writeLogToString(true);
        return new SendDataByEmail(dataToSend).execute();
    }
}
