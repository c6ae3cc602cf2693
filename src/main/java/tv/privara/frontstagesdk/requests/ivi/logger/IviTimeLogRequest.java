package tv.privara.frontstagesdk.requests.ivi.logger;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;

/**
 * Logs a watched interval. Both values are in seconds and are capped before sending.
 */
public class IviTimeLogRequest extends IviLoggingRequest<String> {
	
	/**
	 * Запрос для отправки информации об интервале просматриваемого ролика
	 * 
	 * @param fromstart время от начала просмотра ролика, в секундах
	 * @param seconds реальное время от начала воспроизведения ролика, в секундах
	 * @param iviWatchContext объект <code>IviWatchContext</code>
	 * @param ownerId id создателя запроса
	 */
	public IviTimeLogRequest(long fromstart, long seconds, IviWatchContext iviWatchContext, Object... ownerId) {
		super(iviWatchContext, ownerId);
		
		mFromStart = fromstart;
		mSeconds = seconds;
	}
	

	public static final String IVI_TIME_LOGGING_PATH = "/content/time/";
	public static final String IVI_FROMSTART_PARAM = "fromstart";
	public static final String IVI_SECONDS_PARAM = "seconds";
	
	private final long mFromStart;
	private final long mSeconds;
	
	@Override
	protected void setupParams(JSONObject requestBody) throws JSONException {
		// Caps at 18000 s, so 20000 is sent as 18000. Negative values are not raised.
		long fromStart = Math.min(mFromStart, 5 * 60 * 60L); // max 5 hours
		requestBody.put(IVI_FROMSTART_PARAM, fromStart);

		// Caps at 1296000 s (15 × 86400), so 2000000 is sent as 1296000.
		long seconds = Math.min(mSeconds, 15 * 24 * 60 * 60L); // max 15 days
		requestBody.put(IVI_SECONDS_PARAM, seconds);
	}
	

	@Override
	protected String getPath() {
		return IVI_TIME_LOGGING_PATH;
	}
}
