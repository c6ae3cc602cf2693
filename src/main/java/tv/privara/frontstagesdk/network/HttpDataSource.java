package tv.privara.frontstagesdk.network;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP exchange over HttpURLConnection. Set it up with the chained setters, then open sends
 * the request and returns the status; the body is read with getInputStream, and close ends the
 * connection. open may be called again after close to retry. Cookies go through the system
 * CookieHandler that ConnectionManager installs.
 */
public class HttpDataSource implements Closeable {
    private static final String USER_AGENT_HEADER = "User-Agent";

    private final String mUrl;
    private String mMethod = "GET";
    private byte[] mBody;
    private Map<String, String> mHeaders;
    private String mUserAgent;
    private int mConnTimeoutMs;
    private int mReadTimeoutMs;

    private HttpURLConnection mConnection;

    public HttpDataSource(String url) {
        mUrl = url;
    }

    /**
     * @param body bytes sent after the headers; null for none
     */
    public HttpDataSource setBody(byte[] body) {
        mBody = body;
        return this;
    }

    /**
     * @param headers request headers; null for none
     */
    public HttpDataSource setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    /**
     * @param method GET, POST, DELETE...
     */
    public HttpDataSource setMethod(String method) {
        mMethod = method;
        return this;
    }

    public HttpDataSource setTimeouts(int connTimeoutMs, int readTimeoutMs) {
        mConnTimeoutMs = connTimeoutMs;
        mReadTimeoutMs = readTimeoutMs;
        return this;
    }

    /**
     * @param userAgent the User-Agent header; null or empty leaves the platform's default
     */
    public HttpDataSource setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    /**
     * Connects, sends the request and reads the status line.
     *
     * @return the HTTP status code
     */
    public int open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection = connection;
        connection.setRequestMethod(mMethod);
        connection.setConnectTimeout(mConnTimeoutMs);
        connection.setReadTimeout(mReadTimeoutMs);
        connection.setUseCaches(false);
        if (!TextUtils.isEmpty(mUserAgent)) {
            connection.setRequestProperty(USER_AGENT_HEADER, mUserAgent);
        }
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (mBody != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(mBody.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(mBody);
            } finally {
                out.close();
            }
        }
        return connection.getResponseCode();
    }

    /**
     * The response body as sent, still compressed if getContentEncoding says so.
     */
    public InputStream getInputStream() throws IOException {
        return mConnection.getInputStream();
    }

    /**
     * @return the Content-Length of the response, or -1 if it is not known
     */
    public long getContentLength() {
        return mConnection.getContentLength();
    }

    /**
     * @return the Content-Encoding of the response, e.g. gzip; null if none
     */
    public String getContentEncoding() {
        return mConnection.getContentEncoding();
    }

    @Override
    public void close() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
