/*
 * Requests data for a single video id from a URL that the config manager builds, then parses the
 * whole response body as one JSON object.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetMggVideoRequest extends BaseHttpRequest<JSONObject> {

	public static final String NAME = "getMggVideo";

	private final long mVideoId;

	public GetMggVideoRequest(long videoId) {
		super(NAME);
		mVideoId = videoId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		TheApplication.getConfigManager().buildMggVideoUrl(urlBuilder, mVideoId);
	}

	@Override
	protected JSONObject processInputStream(InputStream in, long contentLength) throws Exception {
		// The body is read into bytes, using the content length as a hint, and decoded with the
		// platform default charset. A body that is not a JSON object makes the JSONObject
		// constructor throw.
		String res = new String(toBytes(in, contentLength));
		return new JSONObject(res);
	}
}
