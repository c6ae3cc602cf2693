/*
 * Requests a recording playback link for a program, optionally at an offset into live, and returns
 * the result string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetPVRLink extends SubscriberRequest<String> {

	public static final String NAME = "getPvrLink";

	private static final String PROGRAMID_KEY = "programId";
	private static final String LIVE_OFFSET_KEY = "liveOffset";
	/**
	 * This amount is subtracted from any live offset before it is sent.
	 */
	private static final long FIX_GET_PVR_LINK_MS = 2 * 1000; // milliseconds

	private long mProgramId;
	private Long mLiveOffset;

	public GetPVRLink(long programId, Long liveOffset) {
		// The base constructor gets the caller's unadjusted offset, or -1 when the offset is null.
		super(NAME, programId, liveOffset != null ? liveOffset : -1L);
		mProgramId = programId;
		if (liveOffset != null) {
			// For example, an offset of 5000 is sent as 3000, and 1500 is clamped to 0. A null
			// offset leaves the field null, so no liveOffset parameter is added.
			mLiveOffset = Math.max(liveOffset - FIX_GET_PVR_LINK_MS, 0L);
		}
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(PROGRAMID_KEY, Long.toString(mProgramId));
		if (mLiveOffset != null) {
			urlBuilder.addParam(LIVE_OFFSET_KEY, Long.toString(mLiveOffset));
		}
	}

	@Override
	protected String processJsonResponse(JSONObject json) throws Exception {
		return getResultStringFrom(json);
	}
}
