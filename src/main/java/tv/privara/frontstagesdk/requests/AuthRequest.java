package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.io.InputStream;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.UrlBuilder;

/**
 * Base of the session requests (login, reLogin, logout, household, language). Like
 * SubscriberRequest it reads the {errorCode, result} envelope, but it always goes to the
 * subscriber API, also in trial mode, and leaves auth errors to the command that sent it.
 */
public abstract class AuthRequest<T> extends BaseHttpRequest<T> {

	protected AuthRequest(String name) {
		super(name);
	}

	/**
	 * The API URL with the request name appended.
	 */
	@Override
	protected void buildUrl(UrlBuilder urlb) throws Exception {
		urlb.setUrl(TheApplication.getConfigManager().getServerApiUrl());
		String name = getName();
		if (!TextUtils.isEmpty(name)) {
			urlb.add(name);
		}
	}

	@Override
	protected T processInputStream(InputStream source, long length) throws Exception {
		JSONObject json = SubscriberRequest.getResponse(source, length);
		ExceptionWithErrorCode error = SubscriberRequest.getErrorFrom(json);
		if (error != null) {
			throw error;
		}
		throwIfCanceled();
		return processJsonResponse(json);
	}

	/**
	 * @param jresp the whole reply, whose errorCode is 0
	 */
	protected abstract T processJsonResponse(JSONObject jresp) throws Exception;

	protected static String getResultStringFrom(JSONObject json) throws Exception {
		return json.getString(SubscriberRequest.RESPONSE_RESULT_KEY);
	}
}
