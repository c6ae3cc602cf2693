/*
 * Removes a program reminder through a subscriber request. The URL carries the program id, whether
 * to remove all outputs, and a flag asking the server to return reminders. The result array in the
 * response is parsed into a list of integers.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class RemoveProgramReminderRequest extends SubscriberRequest<List<Integer>> {

    public static final String NAME = "removeProgramReminder";

    private static final String ID_KEY = "programId";

    /**
     * Despite the constant's name, this key carries the removeAllOutputs value.
     */
    private static final String REMIND_NEXT_KEY = "removeAllOutputs";

    private static final String LIST_RESULT = "returnReminders";

    private long mProgramId;

    private boolean mRemoveAllOutputs;

    public RemoveProgramReminderRequest(long programId, boolean removeAllOutputs) {
        super(NAME, programId);

        mProgramId = programId;
        mRemoveAllOutputs = removeAllOutputs;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        // Base parameters come first. For example, id 42 with false then adds programId "42",
        // removeAllOutputs "false" and returnReminders "true".
        super.buildUrl(builder);

        builder.addParam(ID_KEY, String.valueOf(mProgramId));
        builder.addParam(REMIND_NEXT_KEY, Boolean.toString(mRemoveAllOutputs));
        // Always true, so the response carries the integer array that processJsonResponse reads.
        builder.addParam(LIST_RESULT, Boolean.toString(true));
    }

    @Override
    protected List<Integer> processJsonResponse(JSONObject response) throws Exception {
        return getResultIntArrayFrom(response);
    }
}
