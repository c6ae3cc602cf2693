/*
 * Requests the program guide for one channel between a start time and an end time. It accepts
 * gzip, asks the server to leave out descriptions, and maps each result entity to a ProgramModel.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetProgramListRequest extends SubscriberRequest<List<ProgramModel>> {

	public static final String NAME = "getProgramList";

	private static final String START_TIME_KEY = "startTime";
	private static final String CHANNELID_KEY = "channelId";
	private static final String END_TIME_KEY = "endTime";
	private static final String NO_DESCRIPTION_KEY = "noDescription";

	private final long mStartTime;
	private final long mChannelId;
	private final long mEndTime;

	public GetProgramListRequest(long channelId, long startTime, long endTime) {
		// The same three values go to the base constructor and are also kept here, because
		// buildUrl needs them as parameters.
		super(NAME, channelId, startTime, endTime);
		mChannelId = channelId;
		mStartTime = startTime;
		mEndTime = endTime;
		addGzipAccept();
	}

	public long getChannelId() {
		return mChannelId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// The times are sent as raw long values in whatever unit the caller used. There is no
		// check that the start comes before the end.
		urlBuilder.addParam(START_TIME_KEY, Long.toString(mStartTime));
		urlBuilder.addParam(CHANNELID_KEY, Long.toString(mChannelId));
		urlBuilder.addParam(END_TIME_KEY, Long.toString(mEndTime));
		// noDescription=true is sent on every request, so the returned models are built without
		// descriptions.
		urlBuilder.addParam(NO_DESCRIPTION_KEY, Boolean.toString(true));
	}

	@Override
	protected List<ProgramModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<ProgramModel>() {
			@Override
			public ProgramModel createByJson(JSONObject json) {
				return new ProgramModel(json);
			}
		});
	}
}
