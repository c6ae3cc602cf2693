/*
 * Builds the request that asks the server to remind the subscriber about a program, optionally
 * also about its later airings. Every request also asks for the reminder list to be returned. The
 * reply's result array is read as integers, so callers get the updated list back without a
 * separate call.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class AddProgramReminderRequest extends SubscriberRequest<List<Integer>>
{
    public static final String NAME = "addProgramReminder";
    private static final String REMIND_NEXT_KEY = "remindAboutNextOutputs";
    private static final String ID_KEY = "programId";
    private static final String LIST_RESULT = "returnReminders";

    private boolean mRemindAboutNextOutputs;
    private long mProgramId;

    public AddProgramReminderRequest(final long programId, final boolean remindAboutNextOutputs)
    {
        super(NAME, programId);
        mProgramId = programId;
        mRemindAboutNextOutputs = remindAboutNextOutputs;
    }

    @Override
    protected void buildUrl(final UrlBuilder builder) throws Exception
    {
        super.buildUrl(builder);
        builder.addParam(ID_KEY, String.valueOf(mProgramId));
        // Boolean.toString sends the literal text "true" or "false".
        builder.addParam(REMIND_NEXT_KEY, Boolean.toString(mRemindAboutNextOutputs));
        // This flag is hard-wired to "true" so that the reply always carries the integer list that
        // processJsonResponse reads.
        builder.addParam(LIST_RESULT, Boolean.toString(true));
    }

    @Override
    protected List<Integer> processJsonResponse(final JSONObject json) throws Exception
    {
        return getResultIntArrayFrom(json);
    }
}
