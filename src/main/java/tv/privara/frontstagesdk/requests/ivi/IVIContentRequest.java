/*
 * Base for signed requests about one content id. setup(stamp) fixes the timestamp, builds the body
 * and signs the timestamp followed by the body; getBody and buildUrl then send exactly those
 * values. The body has the form {"params":[contentId, paramsObject],"method":name}. A reply with
 * an "error" object becomes an ExceptionWithErrorCode carrying the server code and text; otherwise
 * the "result" object is passed to the subclass's processJsonResponse.
 */
package tv.privara.frontstagesdk.requests.ivi;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ivi.IviError;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.UrlBuilder;
import tv.privara.frontstagesdk.util.cmac.IVICmac;

public abstract class IVIContentRequest<T> extends AbstractIVIRequest<T> {
	public static final String IVI_SESSION_PARAM = "session";
	public static final String IVI_SIGN_FIELD = "sign";
	public static final String IVI_TIMESTAMP_FIELD = "ts";
	private final String mContentId;
	private IVICmac mIVICmac = new IVICmac();
	private String mTs, mBody;
	private String mSign;

	public static final String RESPONSE_ERROR_KEY = "error";
	public static final String RESPONSE_RESULT_KEY = "result";

	public IVIContentRequest(String contentId, Object... arguments) {
		super(contentId, arguments);
		mContentId = contentId;
		addContentTypeHeader("application/json");
	}

	/**
	 * Order matters: mTs and mBody must be set before getSign reads them. getParams reads
	 * mIviSession, so the session has to be set before this call. For example, stamp "123" and
	 * body "{…}" are signed as "123{…}". Before setup runs, mBody is null and getBody throws a
	 * NullPointerException.
	 */
	void setup(String stamp) {
		mTs = stamp;
		mBody = getRequestBody();
		mSign = getSign();
	}

	public String getContentId() {
		return mContentId;
	}

	@Override
	protected String getRequestBody() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray params = new JSONArray();
			params.put(mContentId);
			params.put(getParams());
			jsonObject.put(IVI_PARAMS_FIELD, params);
			jsonObject.put(IVI_METHOD_FIELD, getMethodName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	protected JSONObject getParams() throws JSONException {
		JSONObject object = new JSONObject();
		object.put(IVI_CONTENTID_PARAM, mContentId);
		object.put(IVI_UID_PARAM, TheApplication.getAuthManager().getUser().getUserName());
		object.put(IVI_SITE_PARAM, SITE);
		object.put(IVI_APP_VERSION_FIELD, APP_VERSION);
		// Without a session, the iviuid and session keys are left out of the signed params.
		if (mIviSession != null) {
			object.put(IVI_IVIUID_PARAM, mIviSession.getUserId());
			object.put(IVI_SESSION_PARAM, mIviSession.getSession());
		}
		return object;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// app_version is sent both in the URL and inside the signed params object.
		urlBuilder.addQuery("app_version", APP_VERSION);
		urlBuilder.addParam(IVI_SIGN_FIELD, mSign);
		urlBuilder.addParam(IVI_TIMESTAMP_FIELD, mTs);
	}

	private String getSign() {
		// The signed text is the timestamp followed directly by the body, with no separator.
		return mIVICmac.getSign(mTs + mBody);
	}

	protected abstract String getMethodName();

	@Override
	public byte[] getBody() {
		// Returns the stored body rather than rebuilding it, so the bytes sent are the same text
		// that was signed.
		return mBody.getBytes();
	}

	@Override
	protected T processInputStream(InputStream inputStream, long inputSize) throws Exception {
		JSONObject object = new JSONObject(new String(toBytes(inputStream, inputSize)));
		// Errors are checked before "result" is read, so a server error shows up as its own code
		// instead of a missing-key failure. Cancellation is checked only after that.
		validateJsonResponse(object);
		throwIfCanceled();
		JSONObject jsonObject = object.getJSONObject(RESPONSE_RESULT_KEY);
		return processJsonResponse(jsonObject);
	}

	private void validateJsonResponse(JSONObject object) throws Exception {
		if (object.has(RESPONSE_ERROR_KEY)) {
			// org.json's getJSONObject throws JSONException when "error" is not an object, so such
			// replies fail here rather than being skipped.
			JSONObject errorObject = object.getJSONObject(RESPONSE_ERROR_KEY);
			if (errorObject != null) {
				IviError iviError = new IviError(errorObject);
				ExceptionWithErrorCode exception = ExceptionWithErrorCode.createServerError(iviError.getCode());
				exception.setErrorText(iviError.getMessage());
				throw exception;
			}
		}
	}

	protected abstract T processJsonResponse(JSONObject jsonObject) throws Exception;

}
