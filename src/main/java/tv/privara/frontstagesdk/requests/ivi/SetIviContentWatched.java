/*
 * Reports one content item as watched by calling da.content.watched. It adds the watch id from an
 * earlier content reply to the signed params. The raw response text is returned as it is: there is
 * no error check and no "result" extraction.
 */
package tv.privara.frontstagesdk.requests.ivi;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;

public class SetIviContentWatched extends IVIContentRequest<String> {
	private static final String IVI_WATCH_METHOD = "da.content.watched";
	private final IviWatchContext mIviWatchContext;


	public SetIviContentWatched(IviWatchContext iviWatchContext) {
		// Only the content id is passed up; the session has to be set separately, as
		// IVICommand.setWatchCommand does.
		super(iviWatchContext.getContentId());
		mIviWatchContext = iviWatchContext;

	}

	@Override
	protected JSONObject getParams() throws JSONException {
		JSONObject object = super.getParams();
		// The watch id comes from the "watchid" field that GetIviContentUrl stored in the context.
		object.put(IVI_WATCHID_FIELD, mIviWatchContext.getWatchId());
		return object;
	}

	@Override
	protected String processInputStream(InputStream inputStream, long inputSize) throws Exception {
		// Replaces the parent's parsing, so an error reply is returned as text instead of being
		// thrown.
		return new String(toBytes(inputStream, inputSize));
	}

	@Override
	protected String getMethodName() {
		return IVI_WATCH_METHOD;
	}

	@Override
	protected String processJsonResponse(JSONObject jsonObject) throws Exception {
		return "";
	}
}
