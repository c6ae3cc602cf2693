/*
 * Builds the JSON body and URL for playback log requests sent to the ivi logger endpoint. The
 * constructor stores the watch context; getRequestBody fills shared fields and then calls the
 * subclass's setupParams; buildUrl appends the subclass's getPath to the logger base URL.
 */
package tv.privara.frontstagesdk.requests.ivi.logger;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;
import tv.privara.frontstagesdk.requests.ivi.AbstractIVIRequest;
import tv.privara.frontstagesdk.util.UrlBuilder;

public abstract class IviLoggingRequest<T> extends AbstractIVIRequest<T> {
	
	/**
	 * абстрактный класс для запросов логирования 
	 * 
	 * @param iviWatchContext объект <code>IviWatchContext</code>
	 * @param ownerId id создателя запроса
	 */
	public IviLoggingRequest(IviWatchContext iviWatchContext, Object... ownerId) {
		super(iviWatchContext, ownerId);
		
		mIviWatchContext = iviWatchContext;
		// The body built by getRequestBody is JSON, so every logging request declares that content
		// type.
		addContentTypeHeader("application/json");
	}

	
	protected abstract void setupParams(JSONObject requestBody) throws JSONException;

	protected abstract String getPath();

	@Override
	protected String getRequestBody() {
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("contentid", mIviWatchContext.getContentId());
			requestBody.put("watchid", mIviWatchContext.getWatchId());
			requestBody.put("uid", TheApplication.getAuthManager().getUser().getUserName());
			requestBody.put("site", SITE);
			requestBody.put("app_version", APP_VERSION);
			requestBody.put("iviuid", mIviWatchContext.getIviSession().getUserId());
		
			// Subclass fields are put after the shared ones, so a subclass using the same key
			// replaces the shared value.
			setupParams(requestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestBody.toString();
	}
	
	@Override
	protected void buildUrl(UrlBuilder builder) throws Exception {
		builder.setUrl(IVI_LOGGER_API);
		builder.addPath(getPath());
	}

	@Override
	protected T processInputStream(InputStream inputStream, long contentLength) throws Exception {
		// The response body is not read, so the delivered result is always null.
		return null;
	}


	/**
	 * Read once from app resources when the class is loaded, so the application context must
	 * already exist by then.
	 */
	private static final String IVI_LOGGER_API = TheApplication.getAppContext().getString(tv.privara.frontstagesdk.R.string.ivi_logger_url);

	private final IviWatchContext mIviWatchContext;
}
