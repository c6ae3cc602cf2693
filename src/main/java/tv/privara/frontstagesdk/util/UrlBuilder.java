/*
 * Builds a URL string in one StringBuilder through chained appends, URL-encoding raw parts and
 * query names and values as UTF-8. Path segments are joined with exactly one slash. Callers add
 * paths first, then addQuery for the first parameter and addParam for the rest.
 */
package tv.privara.frontstagesdk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {
	public static final String ENCODING = "UTF-8";
	public static final char QUERY = '?', EQUAL = '=', SLASH = '/', AND = '&';

	private final StringBuilder mUrl = new StringBuilder();

	public UrlBuilder()
	{

	}

	public UrlBuilder(String url)
	{
		mUrl.append(url);
	}

	public String getUrl()
	{
		return mUrl.toString();
	}

	@Override
	public String toString()
	{
		return mUrl.toString();
	}

	public UrlBuilder setUrl(String url)
	{
		mUrl.setLength(0);
		mUrl.append(url);
		return this;
	}

	public UrlBuilder add(String untrustedString) throws UnsupportedEncodingException
	{
		// The whole string is form-encoded, so "/" becomes %2F and a space becomes "+".
		mUrl.append(URLEncoder.encode(untrustedString, ENCODING));
		return this;
	}

	public UrlBuilder addQuery(String paramName, String paramValue) throws UnsupportedEncodingException
	{
		mUrl.append(QUERY);
		return addEncoded(paramName, paramValue);
	}

	public UrlBuilder addParam(String paramName, String paramValue) throws UnsupportedEncodingException
	{
		final int len = mUrl.length();
		// "&" is skipped when the buffer is empty or ends in "?": after addQuery("a","1"),
		// addParam("b","2") yields "?a=1&b=2".
		if (len > 0 && mUrl.charAt(len - 1) != QUERY)
			mUrl.append(AND);

		return addEncoded(paramName, paramValue);
	}

	private UrlBuilder addEncoded(String paramName, String paramValue) throws UnsupportedEncodingException
	{
		mUrl.append(URLEncoder.encode(paramName, ENCODING) +EQUAL +URLEncoder.encode(paramValue, ENCODING));
		return this;
	}

	/**
	 * Подставить к URL сегмент пути. Например http://host/a/ -> addPath(b) ->http://host/a/b
	 */
	public UrlBuilder addPath(String path)
	{
		if (TextUtils.isEmpty(path))
			return this;

		if (mUrl.length() == 0 || mUrl.charAt(mUrl.length() - 1) != SLASH)
			mUrl.append(SLASH);

		if (path.charAt(0) != SLASH)
			mUrl.append(path);
		else if (path.length() > 1)
			mUrl.append(path.substring(1));

		return this;
	}
}
