package tv.privara.frontstagesdk.requests.service;

import android.text.TextUtils;

import java.util.concurrent.CancellationException;

import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.pool.PoolEntity;

/** 
 * Класс, определяющий работу отдельного сервиса на получение данных из интернета.
 * <p>Все запросы в рамках объекта приложения (которые происходят с помощью <code>RequestService</code>), 
 * должны быть унаследованы от этого класса.
 * @see RequestService
 * @see RequestResultReceiver
 * @param <T> возвращаемый объект 
 */
public abstract class BaseRequest<T> extends PoolEntity<BaseRequest<T>> {
	
	/**
	 * конструктор <code>BaseRequest</code>
	 * 
	 * @param name само собой разумеющиеся имя запроса
	 */
	protected BaseRequest(String name) {
		mName = name;
	}
	
	/**
	 * конструктор <code>BaseRequest</code>
	 * 
	 * @param key
	 * см. <code>makeId</code>
	 */
	protected BaseRequest(Object... key) {
		// An empty key leaves name and id unset, and getId then makes an id lazily. A single
		// String argument selects the name constructor instead, which also leaves the id unset.
		if (key.length > 0) {
			// Only the first key becomes the name. A null first key leaves the name null, but the
			// later keys still form the id.
			if (key[0] != null) {
				mName = key[0].toString();
			}
			makeId(key);
		}
	}
	
	/**
	 * Возвращает id запроса, создавая его при необходимости
	 * 
	 * @return mId
	 */
	public String getId() {
		// The fallback id is the class name, "#" and the current millis, e.g. "FooRequest#123456".
		// It stays fixed until recycle clears it.
		if (TextUtils.isEmpty(mId)) {
			makeId(getClass().getSimpleName(), "#", System.currentTimeMillis());
		}
		
		return mId;
	}
	
	/**
	 * Составляет id, путём корректного объединения всех Object параметров
	 * 
	 * @param key список необходимых параметров, для составления id
	 */
	public void makeId(Object... key) {
		StringBuilder sb = null;
		String first = null;
		for (Object item : key) {
			// Null items are skipped and the rest are joined with no separator: ("Foo", null, 42)
			// gives "Foo42". All nulls give a null id.
			String str = item != null? item.toString() : null;
			if (str != null) {
				if (first == null) {
					first = str;
				} else {
					if (sb == null) {
						sb = new StringBuilder(first);
					}
					sb.append(str);
				}
			}
		}
		mId = sb != null? sb.toString() : first;
	}

	/**
	 * Возвращает имя запроса
	 * 
	 * @return mName
	 */
	public String getName() {
		return mName;
	}
	
	/**
	 * Отмена запроса
	 */
	public void cancel() {
		Log.w(Log.REQUEST, this);
		// Only sets the flag; execute sees it through throwIfCanceled. The field is volatile, so a
		// cancel from another thread is visible.
		mIsCanceled = true;
	}
	
	/**
	 * Определяет отменён ли запрос
	 * 
	 * @return mIsCanceled
	 */
	public boolean isCanceled() {
		return mIsCanceled;
	}
	
	@Override
	public String toString() {
		return Log.printRef(this);
	}
	
	/**
	 * Выполняет запрос
	 * 
	 * @return результат запроса
	 * @throws Exception 
	 */
	public abstract T execute() throws Exception;

	protected void throwIfCanceled() throws CancellationException {
		if (mIsCanceled) {
			throw new CancellationException();
		}
	}
	
	/**
	 * Делает данный запрос свободным и возобновляет поля
	 */
	@Override
	protected void recycle() {
		// Fields are cleared so a reused instance does not keep the old name, id or cancel flag.
		mName = null;
		mId = null;
		mIsCanceled = false;
		super.recycle();
	}
	
	/**
	 * имя запроса
	 */
	protected String mName;
	/**
	 * id 
	 */
	protected String mId;
	/**
	 * cancel flag
	 */
	private volatile boolean mIsCanceled;
}
