package tv.privara.frontstagesdk.requests.ivi.logger;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.cache.vod.services.ivi.IviWatchContext;

/**
 * Extends the time log, so every load record also carries the capped fromstart and seconds fields,
 * but goes to its own path.
 */
public class IviLoadTimeLogRequest extends IviTimeLogRequest {
	
	/**
	 * Запрос для отправки информации о события из списка создания предопределённых событий
	 * 
	 * @param fromstart время от начала просмотра ролика
	 * @param seconds реальное время от начала воспроизведения ролика
	 * @param duration продолжительность загрузки
	 * @param type_id тип события (предопределённые события)
	 * @param iviWatchContext объект <code>IviWatchContext</code>
	 * @param ownerId id создателя запроса
	 */
	public IviLoadTimeLogRequest(long fromstart, long seconds, long duration, int type_id, IviWatchContext iviWatchContext, Object... ownerId) {
		super( fromstart, seconds, iviWatchContext, ownerId);
		
		mDuration = duration;
		mType = type_id;
	}
	
	public static final String IVI_QUALITY_CONST = "MP4-HD1080";
	
	/**
	 * Values for type_id. The constructor does not check that type_id is one of them.
	 */
	public static final int WATCH_LOAD_START_TYPE_ID = 1;
	public static final int WATCH_LOAD_BUFFERING_TYPE_ID = 2;
	public static final int WATCH_LOAD_REWIND_TYPE_ID = 3;
	public static final int WATCH_LOAD_BUFFERING_START_TYPE_ID = 4;

	public static final String IVI_LOAD_LOGGING_PATH = "/content/load/";
	public static final String IVI_CONTENT_FORMAT_PARAM = "content_format";
	public static final String IVI_DEVICE_PARAM = "device";
	public static final String IVI_DURATION_FORMAT = "duration";
	public static final String IVI_TYPE_PARAM = "type_id";
	
	private final long mDuration;
	private final int mType;

	@Override
	protected void setupParams(JSONObject requestBody) throws JSONException {
		// Must run first so fromstart and seconds get the caps of the parent class.
		super.setupParams(requestBody);
		// The content format is always this constant; nothing in the request changes it.
		requestBody.put(IVI_CONTENT_FORMAT_PARAM, IVI_QUALITY_CONST);
		requestBody.put(IVI_DEVICE_PARAM, Build.DEVICE);
		requestBody.put(IVI_DURATION_FORMAT, mDuration);
		requestBody.put(IVI_TYPE_PARAM, mType);
	}
	
	@Override
	protected String getPath() {
		return IVI_LOAD_LOGGING_PATH;
	}
}
