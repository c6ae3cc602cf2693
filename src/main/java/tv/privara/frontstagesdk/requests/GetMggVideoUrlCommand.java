/*
 * Resolves a playable HLS URL for a video by running GetMggVideoRequest inside a batch and reading
 * data.src from the reply. If that URL fails the HLS check, the command signs in and retries once.
 * A second failure is thrown as a server error carrying the movie-not-found code. Any reply whose
 * "result" field is not "ok" (case ignored) aborts at once with a RuntimeException.
 */
package tv.privara.frontstagesdk.requests;

import java.net.MalformedURLException;

import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;

public class GetMggVideoUrlCommand extends BaseBatchRequest<String> {

	public static final String RESPONSE_DATA_KEY = "data";
	public static final String RESPONSE_RESULT_KEY = "result";
	public static final String RESPONSE_SRC_KEY = "src";
	public static final String RESPONSE_ERROR_SUCCESS = "ok";

	private final long mVideoId;

	public GetMggVideoUrlCommand(long videoId) {
		super(GetMggVideoRequest.NAME);
		mVideoId = videoId;
	}

	@Override
	public String execute() throws Exception {
		JSONObject res = doRequest();
		String url = getResultFrom(res);
		boolean valid = MiscHelper.isValidHlsUrl(url);
		// If policy forbids sign-in, megogoSignin does nothing and the same request is simply
		// repeated.
		if (!valid) {
			megogoSignin();
			res = doRequest();
			url = getResultFrom(res);
			valid = MiscHelper.isValidHlsUrl(url);
		}
		if (!valid) {
			MalformedURLException error = new MalformedURLException("Bad megogo video url: " + url);
			// The MalformedURLException is attached as the original error, so callers see the
			// server error code and the cause is kept.
			ExceptionWithErrorCode exc = ExceptionWithErrorCode.createServerError(MiscHelper.getInt(R.integer.srv_err_movie_not_found));
			exc.setOriginalError(error);
			throw exc;
		}
		return url;
	}

	private JSONObject doRequest() throws Exception {
		JSONObject res = exec(new GetMggVideoRequest(mVideoId));
		if (!validateJsonResponse(res)) {
			Log.trace(Log.REQUEST, res);
			throw new RuntimeException("Bad megogo response");
		}
		return res;
	}

	private void megogoSignin() throws Exception {
		if (TheApplication.getPolicies().isMegogoSignInAllowed()) {
			Household user = TheApplication.getAuthManager().getUser();
			if (user != null) {
				exec(new MggSigninRequest(user.getId()));
			}
			else {
				// Sign-in is allowed here but there is no user, so the command fails without
				// making the second request.
				throw new IllegalStateException("Authentication required");
			}
		}
	}

	private static boolean validateJsonResponse(JSONObject res) {
		return RESPONSE_ERROR_SUCCESS.equalsIgnoreCase(res.optString(RESPONSE_RESULT_KEY));
	}

	private static String getResultFrom(JSONObject res) {
		JSONObject data = res.optJSONObject(RESPONSE_DATA_KEY);
		if (data != null) {
			return data.optString(RESPONSE_SRC_KEY);
		}
		// Returns null when there is no "data" object. A missing "src" key gives an empty string
		// from optString instead.
		return null;
	}
}
