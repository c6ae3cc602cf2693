package tv.privara.frontstagesdk.requests.ivi.logger;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;

/**
 * Logs a player error to the problems path. Both ids are sent as JSON numbers next to the common
 * watch fields.
 */
public class IviErrorLogRequest extends IviLoggingRequest<String> {
	
	/**
	 * Запрос для отправки плеером информации об ошибке во время просмотра 
	 * 
	 * @param errorId id ошибки
	 * @param subErrorId id подошибки
	 * @param iviWatchContext объект <code>IviWatchContext</code>
	 * @param ownerId id создателя запроса
	 */
	public IviErrorLogRequest(int errorId, int subErrorId, IviWatchContext iviWatchContext, Object... ownerId) {
		super(iviWatchContext, ownerId);
		mError = errorId;
		mExtra = subErrorId;
	}

	
	public static final String IVI_ERROR_LOGGING_PATH = "/servers/problems/";
	public static final String IVI_ERROR_ID_PARAM = "errorId";
	public static final String IVI_SUBERROR_PARAM = "subErrorId";

	private int mError;
	private int mExtra;
	
	@Override
	protected void setupParams(JSONObject requestBody) throws JSONException {
		// Values are sent as given, with no range check, so zero or negative ids pass unchanged.
		requestBody.put(IVI_ERROR_ID_PARAM, mError);
		requestBody.put(IVI_SUBERROR_PARAM, mExtra);
	}

	@Override
	protected String getPath() {
		return IVI_ERROR_LOGGING_PATH;
	}
}
