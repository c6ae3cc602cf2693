/*
 * Base for HTTP requests. Subclasses supply the URL (through buildUrl or by overriding getUrl), an
 * optional body, the method, headers and timeouts, and they implement processInputStream to turn
 * the response into a result. execute opens an HttpDataSource, retrying on TLS handshake failures,
 * and rejects non-2xx status codes. It wraps the body in gzip decoding when the server says so and
 * converts errors into ExceptionWithErrorCode, which carries the status and online state. A
 * shared, lazily created byte-array pool backs toBytes for subclasses that read the whole body.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.network.HttpDataSource;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.network.NetworkStatus;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;
import tv.privara.frontstagesdk.util.pool.ByteArrayPool;

public abstract class BaseHttpRequest<T> extends BaseRequest<T>
{
	public static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
	public static final String JSON_CONTENT_TYPE_HEADER_VAL = "application/json";
	public static final String CONTENT_ENCODING_HEADER_NAME = "Content-encoding";
	public static final String ACCEPT_ENCODING_HEADER_NAME = "Accept-Encoding";
	public static final String GZIP_CONTENT_HEADER_VAL = "gzip";
	private static final int DEFAULT_BYTEARRAY_BUFFER_SIZE = 512;
	/**
	 * 4 * 1024 gives 4096, which is passed as the shared pool's size.
	 */
	private static final int DEFAULT_BYTEARRAY_POOL_SIZE = 4 * 1024;
	/**
	 * Because the retry check is attempt > 3, a handshake failing every time is tried four times:
	 * attempts 1 to 3 retry, and the fourth failure throws.
	 */
	private static final int MAX_OPEN_CONNECTION_FAILS = 3;
	/**
	 * The map is created only when the first valid header is added, so it stays null when there
	 * are no headers.
	 */
	private HashMap<String, String> mHttpHeaders;
	private boolean mLogPostBody = false;

	private static final boolean LOG_FULL_REQUEST = false;

	protected BaseHttpRequest(final String name)
	{
		super(name);
	}

	protected BaseHttpRequest(Object... tags)
	{
		super(tags);
	}

	public static enum Method
	{
		POST, GET, DELETE
	}

	public Method getHttpMethod()
	{
		return Method.GET;
	}

	/**
	 * The default throws, so a subclass must override either this or getUrl, as the BSA report
	 * request overrides getUrl.
	 */
	protected void buildUrl(final UrlBuilder urlBuilder) throws Exception
	{
		throw new UnsupportedOperationException();
	}

	protected String getUrl() throws Exception
	{
		final UrlBuilder urlBuilder = new UrlBuilder();
		buildUrl(urlBuilder);
		return urlBuilder.getUrl();
	}

	public void addHttpHeader(final String headerName, final String headerVal)
	{
		// A null or empty name or value is ignored, and adding the same name again replaces the
		// earlier value.
		if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerVal))
		{
			if (mHttpHeaders == null) mHttpHeaders = new HashMap<String, String>(1);

			mHttpHeaders.put(headerName, headerVal);
		}
	}

	public void addContentTypeHeader(final String headerVal)
	{
		addHttpHeader(CONTENT_TYPE_HEADER_NAME, headerVal);
	}

	public void addGzipAccept()
	{
		addHttpHeader(ACCEPT_ENCODING_HEADER_NAME, GZIP_CONTENT_HEADER_VAL);
	}

	@Override
	public T execute() throws Exception
	{
		throwIfCanceled();

		// Integer.MIN_VALUE means no status was received, and the finally block uses it to skip
		// analytics when opening failed.
		int statusCode = Integer.MIN_VALUE;
		final T result;
		final String urlStr = getUrl();
		Log.dIf(Log.HTTP, LOG_FULL_REQUEST, "Execute request = ", urlStr);
		// The body is built once per execute, and the same array is used for logging and for
		// sending.
		final byte[] postBody = getBody();

		if (mLogPostBody && postBody != null)
		{
			Log.d(Log.HTTP, "Execute url: ", urlStr, " post body = ", new String(postBody));
		}

		final HttpDataSource dataSource = new HttpDataSource(urlStr)
			.setBody(postBody)
			.setHeaders(mHttpHeaders)
			.setMethod(getHttpMethod().name())
			.setTimeouts(getConnTimeoutMillis(), getReadTimeoutMillis())
			.setUserAgent(TheApplication.getConfigManager().getUserAgent());

		InputStream inputStream = null;

		try
		{
			statusCode = openConnection(dataSource);

			if (!isHttpStatusCodeValid(statusCode))
			{
				Log.e(Log.HTTP, this, "Bad http status code:", statusCode);
				// The cast selects the constructor taking a Throwable, so the error carries only
				// the bad status code and online state.
				throw new ExceptionWithErrorCode((Throwable)null, statusCode, NetworkManager.getNetworkStatus().isOnline());
			}

			// Checking again after the status arrives keeps a cancelled request from reading the
			// body.
			throwIfCanceled();

			try
			{
				inputStream = prepareInputStream(dataSource);
				result = processInputStream(inputStream, dataSource.getContentLength());

				Log.trace(Log.HTTP, this, "reply processed");
			}
			catch (CancellationException | ExceptionWithErrorCode t)
			{
				Log.e(Log.HTTP, this, t);
				// Cancellation and already-coded errors are rethrown unchanged so that their type
				// and status are kept.
				throw t;
			}
			catch (Throwable t)
			{
				Log.e(Log.HTTP, this, t);
				// Any other failure, including a gzip setup error, is wrapped with the received
				// status code.
				throw new ExceptionWithErrorCode(t, statusCode, NetworkManager.getNetworkStatus().isOnline());
			}
		}
		finally
		{
			MiscHelper.closeQuietly(inputStream);
			MiscHelper.closeQuietly(dataSource);
			// The analytics event fires only for a received non-2xx code such as 404, and not when
			// no status arrived or for a 200.
			if (statusCode != Integer.MIN_VALUE && !isHttpStatusCodeValid(statusCode))
			{
				AnalyticsManager.httpResponseStatusCodeEvent(statusCode);
			}
		}

		return result;
	}

	private int openConnection(HttpDataSource dataSource) throws Exception
	{
		int attempt = 1;
		while (true)
		{
			try
			{
				Log.trace(Log.HTTP, this, "started");
				int statusCode = dataSource.open();
				Log.trace(Log.HTTP, this, "reply:", statusCode);
				return statusCode;
			}
			catch (SSLHandshakeException t)
			{
				final NetworkStatus networkStatus = NetworkManager.getNetworkStatus();
				// Only handshake errors are retried, and only while the network reports online;
				// going offline ends the retries at once.
				if (attempt > MAX_OPEN_CONNECTION_FAILS || !networkStatus.isOnline())
				{
					Log.e(Log.HTTP, this, "retry:", attempt, networkStatus, t);
					throw new ExceptionWithErrorCode(t, Integer.MIN_VALUE, networkStatus.isOnline());
				}

				Log.w(Log.HTTP, this, "retry:", attempt, networkStatus, t);
				// cleaning open connection with error
				MiscHelper.closeQuietly(dataSource);
				attempt++;
			}
			catch (Throwable t)
			{
				// Any other open failure is not retried, and MIN_VALUE marks that no status code
				// was received.
				Log.e(Log.HTTP, this, "retry:", attempt, t);
				throw new ExceptionWithErrorCode(t, Integer.MIN_VALUE, NetworkManager.getNetworkStatus().isOnline());
			}
		}
	}

	/**
	 * Processes the response body.
	 *
	 * @param inputStream the response stream
	 * @param contentLength the response content length
	 * @throws Exception
	 */
	protected abstract T processInputStream(final InputStream inputStream, long contentLength) throws Exception;

	protected InputStream prepareInputStream(HttpDataSource dataSource) throws Exception
	{
		String contentEncoding = dataSource.getContentEncoding();
		// The header is compared ignoring case, so "GZIP" also triggers decoding.
		if (GZIP_CONTENT_HEADER_VAL.equalsIgnoreCase(contentEncoding))
		{
			Log.d(Log.HTTP, this, "gzip content detected");
			final InputStream inputStream = dataSource.getInputStream();
			try
			{
				return new GZIPInputStream(inputStream);
			}
			catch (Exception e)
			{
				// GZIPInputStream reads the gzip header in its constructor, so a bad header fails
				// here and the raw stream is closed before rethrowing.
				MiscHelper.closeQuietly(inputStream);
				throw new RuntimeException(e);
			}
		}

		return dataSource.getInputStream();
	}

	protected final void setLogPostBody(boolean logPostBody)
	{
		mLogPostBody = logPostBody;
	}

	/** Convert the entire stream read-able to a byte array.
	 *
	 * @param stream an input stream.
	 * @param streamSize stream size.
	 * @return a byte array (byte[]) resulting from the stream.
	 * @throws Exception
	 */
	public static byte[] toBytes(final InputStream stream, long streamSize) throws Exception
	{
		return MiscHelper.toBytes(stream, streamSize, getByteArrayPool(), DEFAULT_BYTEARRAY_BUFFER_SIZE);
	}

	private static volatile ByteArrayPool sByteArrayPool;

	private static ByteArrayPool getByteArrayPool()
	{
		// The pool is created with double-checked locking, and the volatile field makes the pool
		// built inside the lock visible to other threads.
		if (sByteArrayPool == null)
		{
			synchronized (BaseHttpRequest.class)
			{
				if (sByteArrayPool == null)
				{
					sByteArrayPool = new ByteArrayPool(DEFAULT_BYTEARRAY_POOL_SIZE);
				}
			}
		}
		return sByteArrayPool;
	}

	public byte[] getBody()
	{
		return null;
	}

	/**
	 * Both the connect and read timeouts default to 8000 ms, and subclasses override them as
	 * needed.
	 */
	protected int getConnTimeoutMillis()
	{
		return 8000;
	}

	protected int getReadTimeoutMillis()
	{
		return 8000;
	}

	protected boolean isHttpStatusCodeValid(final int statusCode)
	{
		// The range is inclusive, so 200 and 204 count as success while 304 or 404 do not.
		return (200 <= statusCode && statusCode <= 299);
	}
}
