/*
 * Asks for the details of one content item, choosing the method name by the trailer flag. The
 * reply's "files" array is turned into IviFile objects, and the URL of the first one in reverse
 * natural order is packed into a watch context together with the reply's watch id and the current
 * session.
 */
package tv.privara.frontstagesdk.requests.ivi;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.model.ivi.IviFile;

public class GetIviContentUrl extends IVIContentRequest<IviWatchContext> {
	private static final String IVI_CONTENT_METHOD = "da.content.get";
	private static final String IVI_TRAILER_CONTENT_METHOD = "da.content.get_additional_data";
	private static final String IVI_FILES_FIELD = "files";

	private final boolean mIsTrailer;

	public GetIviContentUrl(String contentId, boolean isTrailer) {
		super(contentId, isTrailer);
		mIsTrailer = isTrailer;

	}

	@Override
	protected String getMethodName() {
		return mIsTrailer ? IVI_TRAILER_CONTENT_METHOD : IVI_CONTENT_METHOD;
	}

	@Override
	protected IviWatchContext processJsonResponse(JSONObject jsonObject) throws Exception {
		JSONArray files = jsonObject.getJSONArray(IVI_FILES_FIELD);
		int length = files.length();
		ArrayList<IviFile> iviFiles = new ArrayList<IviFile>(length);
		for(int i = 0; i < length; i++) {
			iviFiles.add(new IviFile(files.getJSONObject(i)));
		}
		// Reverse order puts the greatest IviFile, by its compareTo, at index 0. An empty array
		// makes get(0) throw IndexOutOfBoundsException, which leaves this method.
		Collections.sort(iviFiles, Collections.<IviFile>reverseOrder());
		String contentUrl = iviFiles.get(0).getUrl();
		String watchId = jsonObject.getString(IVI_WATCHID_FIELD);
		// On the trailer path of IVICommand.getUrlCommand no session is set, so the session passed
		// here can be null.
		return new IviWatchContext(getContentId(), contentUrl, watchId, mIviSession);
	}

}
