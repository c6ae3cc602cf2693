package tv.privara.frontstagesdk.requests.ivi.logger;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;

/**
 * Logs the measured connection speed to the bandwidth path, on top of the common watch fields.
 */
public class IviBandwithLogRequest extends IviLoggingRequest<String> {
	
	/**
	 * Запрос для отправки информации о скорости интернет соединения во время просмотра
	 * 
	 * @param speed преблизительная скорость соединения
	 * @param iviWatchContext объект <code>IviWatchContext</code>
	 * @param ownerId id создателя запроса
	 */
	public IviBandwithLogRequest(long speed, IviWatchContext iviWatchContext, Object... ownerId) {
		super(iviWatchContext, ownerId);
		
		mSpeed = speed;
	}
	

	private static final String IVI_LOGGING_SPEED_PARAM = "speed";

	private static final String IVI_BANDWIDTH_LOGGING_PATH = "/bandwidth/speed/";

	private final long mSpeed;
	
	@Override
	protected void setupParams(JSONObject requestBody) throws JSONException {
		// Speed goes out as a JSON string, not a number: 2048 is sent as "2048".
		requestBody.put(IVI_LOGGING_SPEED_PARAM, String.valueOf(mSpeed));
	}
	
	@Override
	protected String getPath() {
		return IVI_BANDWIDTH_LOGGING_PATH;
	}
}
