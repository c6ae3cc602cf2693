package tv.privara.frontstagesdk.requests.service;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.pool.PoolEntity;

/**
 * Класс пула потоков для отправки запросов.
 * <p>У одного запроса в рамках очереди, может быть только один аналог. 
 * Повторно добавленные запросы с тем же id игнорируются.
 * Если при обработке возникнет ошибка, то вызывается <code>onRequestError</code>,
 * в противном случае вызывается <code>onRequestFinished</code>.
 * @see BaseRequest
 * @see RequestResultReceiver
 */
public class RequestService {

	/**
	 * Создание экземпляра определённого сервиса
	 * 
	 * @return <code>RequestServiceHolder.INSTANCE</code>
	 */
	public static RequestService getInstance() {
		// The holder class creates the single instance lazily, on the first call.
		return RequestServiceHolder.INSTANCE;
	}
	
	/**
	 * Возвращает количество активных запросов в данный момент
	 * 
	 * @return количество активных запросов
	 */
	public int getTaskCount() {
		// Counts the tasks still in the map, including ones waiting out a delay.
		return mTasks.size();
	}
	
	/**
	 * Добавляет новый запрос в очередь на обработку пула потоков
	 * 
	 * @param request
	 * объект определяющий работу сервиса по получению данных (наследник от <code>BaseRequest</code>)
	 * @param receiver
	 * объект обратного вызова, который отвечает за получение результатов 
	 * @param arg1
	 * указатель1
	 * @param arg2
	 * указатель2
	 * @return id добавляемого запроса
	 */
	public String addRequest(BaseRequest<?> request, RequestResultReceiver receiver, 
			long arg1, int arg2) 
	{
		// The receiver doubles as owner, so the id holds the receiver only once and
		// cancelRequestsByOwner(receiver) finds the task.
		return addRequest(request, receiver, arg1, arg2, receiver);
	}
	
	/**
	 * Добавляет новый запрос в очередь на обработку пула потоков
	 * 
	 * @param request
	 * объект определяющий работу сервиса по получению данных
	 * @param receiver
	 * объект обратного вызова, который отвечает за получение результатов 
	 * @param ownerId
	 * id создателя запроса
	 * @return id добавляемого запроса
	 */
	public String addRequest(BaseRequest<?> request, RequestResultReceiver receiver, Object ownerId) {
		return addRequest(request, receiver, 0, 0, ownerId);
	}
	
	/**
	 * Добавляет новый запрос в очередь на обработку пула потоков
	 * 
	 * @param request
	 * объект определяющий работу сервиса по получению данных
	 * @param receiver
	 * объект обратного вызова, который отвечает за получение результатов 
	 * @param arg1
	 * указатель1
	 * @param arg2
	 * указатель2
	 * @param ownerId
	 * id создателя запроса
	 * @return id добавляемого запроса
	 */
	public String addRequest(BaseRequest<?> request, RequestResultReceiver receiver, 
			long arg1, int arg2, Object ownerId) 
	{
		// The id joins the request id, the owner class and hash, then the receiver class and hash
		// unless the receiver is the owner. Request id "Foo42" with owner Screen hashing to 77
		// gives "Foo42Screen77".
		String requestId = buildUniquieId(ownerId, receiver, request);
		// The owner key uses only the owner, or the receiver when the owner is null, giving
		// "Screen77" here. cancelRequestsByOwner builds the same key.
		String ownerKey = buildUniquieId(ownerId != null? ownerId : receiver, null, null);
		boolean added = addRequest(ownerKey, requestId, request, 0, 
				receiver, arg1, arg2);
		// Null means rejected: an empty id or a failed submit. A duplicate id still returns the
		// id.
		return added ? requestId : null;
	}

	/**
	 * Возобновление ново-добавленной задачи
	 * 
	 * @param request
	 * объект определяющий работу сервиса по получению данных
	 * @param requestId
	 * id самой возобновляемой задачи
	 * @param delay
	 * время (в миллисекундах) на которое нужно задержать новое обновление данных 
	 * @param receiver
	 * объект обратного вызова, который отвечает за получение результатов
	 * @param arg1
	 * указатель1 
	 * @param arg2 
	 * указатель2
	 * @param ownerId
	 * id создателя запроса
	 * @return id возобновлённого запроса
	 */
	public String repeatRequest(BaseRequest<?> request, String requestId, long delay, 
			RequestResultReceiver receiver, long arg1, int arg2, Object ownerId) 
	{
		String ownerKey = buildUniquieId(ownerId != null? ownerId : receiver, null, null);
		// A given id is reused as is, so the repeated request keeps the id the caller already
		// holds.
		if (TextUtils.isEmpty(requestId)) {
			requestId = buildUniquieId(ownerId, receiver, request);
		}
		boolean added = addRequest(ownerKey, requestId, request, delay, 
				receiver, arg1, arg2);
		return added ? requestId : null;
	}
	
	/**
	 * Удаляет все запросы, созданные конкретным экземпляром <code>Object</code>'а
	 * 
	 * @param ownerId id нужного создателя запроса
	 */
	public void cancelRequestsByOwner(Object ownerId) {
		Log.trace(Log.CONTROLLER);
		
		// Must match the key built in addRequest. A null owner gives a null key, and nothing is
		// cancelled.
		String key = buildUniquieId(ownerId, null, null);
		Log.wIf(Log.CONTROLLER, key == null, "Invalid owner id");
		if (key != null) {
			Log.trace(Log.CONTROLLER, "Cancel requests from", key);
			synchronized (mTasks) {
				Iterator<Map.Entry<String, RequestTask>> iterator = mTasks.entrySet().iterator();
				while (iterator.hasNext()) {
					RequestTask task = iterator.next().getValue();
					if (TextUtils.equals(key, task.mOwnerId)) {
						// The task leaves the map here. It returns to the pool when its run
						// reaches onCompleted.
						task.cancel();
						iterator.remove();
					}
				}
			}
		}
	}
	
	/**
	 * Удаляет запросы, с заданным списком их id 
	 * 
	 * @param requestIds массив необходимых id запросов для удаления 
	 */
	public void cancelRequestsByIds(String... requestIds) {
		synchronized (mTasks) {
			for (String requstId : requestIds) {
				if (requstId != null) {
					RequestTask task = mTasks.remove(requstId);
					if (task != null) {
						task.cancel();
					}
				}
			}
		}
	}
	
	
	public void cancelRequestsByIds(List<String> requestIds) {
		if (requestIds != null && !requestIds.isEmpty()) {
			synchronized (mTasks) {
				for (String item : requestIds) {
					if (item != null) {
						RequestTask task = mTasks.remove(item);
						if (task != null) {
							task.cancel();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Отмена всех запросов данного сервиса
	 */
	public void cancelAllRequests() {
		Log.trace(Log.CONTROLLER);
		
		synchronized (mTasks) {
			for (Map.Entry<String, RequestTask> entry : mTasks.entrySet()) {
				entry.getValue().cancel();
			}
			mTasks.clear();
		}
	}
	
	/**
	 * Добавляет запрос
	 * 
	 * @param ownerKey
	 * id создателя запроса
	 * @param requestId
	 * id само-запрос
	 * @param request
	 * объект определяющий работу сервиса по получению данных
	 * @param delay
	 * время задержки для нового обновления данных
	 * @param receiver
	 * объект обратного вызова, который отвечает за получение результатов
	 * @param arg1
	 * указатель1
	 * @param arg2
	 * указатель2
	 * @return true, если запрос принят или уже есть в очереди
	 */
	private boolean addRequest(String ownerKey, String requestId, BaseRequest<?> request, long delay,
			RequestResultReceiver receiver, long arg1, int arg2) 
	{
		boolean accepted = false;
		
		if (!TextUtils.isEmpty(requestId)) {
			RequestTask task = null;
			synchronized (mTasks) {
				// Check and put happen under one lock, so two threads cannot both add the same id.
				// Submission runs outside the lock.
				if (!mTasks.containsKey(requestId)) {
					task = obtainTask(ownerKey, requestId, request, receiver, arg1, arg2);
					mTasks.put(requestId, task);
				}
			}
			
			if (task == null) {
				Log.w(Log.CONTROLLER, requestId, "already exists");
				// A duplicate counts as accepted, but its receiver and args are not used.
				accepted = true;
			}
			else {
				task.setDelay(delay);
				// Runs before the task can execute, so onRequestSubmit precedes the finish or
				// error callback.
				task.onSubmit();
				
				if (submitTask(task)) {
					accepted = true;
				}
				else {
					// A failed submit takes the task out again, so the id can be added later.
					removeTask(task);
				}
			}
		}
		else {
			Log.e(Log.CONTROLLER, "Invalid request id for", request);
		}
		
		return accepted;
	}
	
	private RequestTask obtainTask(String ownerKey, String requestId, BaseRequest<?> request,
			RequestResultReceiver receiver, long arg1, int arg2) 
	{
		RequestTask task = mTaskPool.obtain();
		task.set(this, ownerKey, requestId, request, receiver, arg1, arg2);
		return task;
	}

	private void removeTask(RequestTask task) {
		synchronized (mTasks) {
			// Identity check: after a cancel, the same id may already belong to a newer task,
			// which must stay. This task is recycled either way.
			if (mTasks.get(task.mRequestId) == task) {
				mTasks.remove(task.mRequestId);
			}
		}
		mTaskPool.recycle(task);
	}
	
	void onCompleted(RequestTask task) {
		// A task that ran with delay 0, or was cancelled, is finished. Otherwise its delay has
		// just elapsed, and it is sent to the executor with delay 0 to execute for real.
		if (task.isCanceled() || task.isRunning()) {
			removeTask(task);
		}
		else {
			task.setDelay(0);
	
			if (!submitTask(task)) {
				removeTask(task);
			}
		}
	}
	
	private boolean submitTask(RequestTask task) {
		boolean submitted = false;
		
		// Delayed tasks go to the UI thread only to wait. Their run there does no work and hands
		// back through onCompleted.
		if (!task.isPending()) {
			try {
				// Executor submit throws once the pool is shut down. It is caught below so the
				// caller sees false.
				Future<?> future = mExecutor.submit(task);
				if (future != null) {
					submitted = true;
				}
			}
			catch (Exception e) { Log.e(Log.CONTROLLER, e); }
		}
		else if (MiscHelper.runOnUiThread(task, task.getDelay())) {
			Log.trace(Log.CONTROLLER, task, "delay:", task.getDelay());
			submitted = true;
		}
		
		if (!submitted) {
			Log.e(Log.CONTROLLER, task, "failed");
		}
		
		return submitted;
	}
	
	private static String buildUniquieId(Object ownerId, 
			RequestResultReceiver receiver, BaseRequest<?> request) 
	{
		StringBuilder sb = null;
		if (request != null) {
			sb = new StringBuilder(32);
			sb.append(request.getId());
		}
		if (ownerId != null) {
			if (sb == null) {
				sb = new StringBuilder(32);
			}
			sb.append(ownerId.getClass().getSimpleName());
			sb.append(ownerId.hashCode());
		}
		if (receiver != null && ownerId != receiver) {
			if (sb == null) {
				sb = new StringBuilder(32);
			}
			sb.append(receiver.getClass().getSimpleName());
			sb.append(receiver.hashCode());
		}
		return sb != null ? sb.toString() : null;
	}
	
	
	/**
	 * At most 3 requests execute at once. Further ones wait in the executor's unbounded queue.
	 */
	static final int EXECUTOR_THREAD_POOL_SIZE = 3;
	/**
	 * One below Thread.NORM_PRIORITY (5).
	 */
	private static final int THREAD_PRIORITY_MAIN = 4;
	
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(EXECUTOR_THREAD_POOL_SIZE, 
			new RequestServiceThreadFactory(THREAD_PRIORITY_MAIN));
	private final HashMap<String, RequestTask> mTasks = new HashMap<String, RequestTask>();
	private final PoolEntity.Pool<RequestTask> mTaskPool = new PoolEntity.Pool<RequestTask>(6, true) {
		@Override
		public RequestTask newEntity() {
			return new RequestTask();
		}
		
	};
	
	private static final class RequestServiceHolder {
		private static final RequestService INSTANCE = new RequestService();
	}
	
	private RequestService() {}
}
