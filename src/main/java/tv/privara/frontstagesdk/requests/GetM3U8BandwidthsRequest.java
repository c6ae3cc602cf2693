/*
 * Downloads an HLS playlist from the given URL and collects the BANDWIDTH value from each line
 * that carries one. The values are joined into one string, saved to shared preferences when at
 * least one was found, and returned. When no line matches, null is returned and preferences are
 * left as they were.
 */
package tv.privara.frontstagesdk.requests;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;

public class GetM3U8BandwidthsRequest extends BaseHttpRequest<String> {

	/**
	 * The whole line must match, and there must be at least one character before "BANDWIDTH=".
	 * Group 1 captures the digits, so "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360"
	 * yields "800000".
	 */
	private static final String PATTERN = ".+BANDWIDTH=(\\d+).*";

	private String mUrl;

	public GetM3U8BandwidthsRequest(String url) {
		super(null, url);
		mUrl = url;
	}

	@Override
	protected String getUrl() throws Exception {
		return mUrl;
	}

	@Override
	protected String processInputStream(InputStream in, long contentLength) throws Exception {
		Log.trace(Log.REQUEST, mUrl);
		InputStreamReader isr = null;
		BufferedReader reader = null;
		try {
			isr = new InputStreamReader(in);
			reader = new BufferedReader(isr);

			String result = null;
			Pattern pattern = Pattern.compile(PATTERN);
			StringBuilder sb = new StringBuilder();
			String playlistLine = reader.readLine();

			while (playlistLine != null) {
				Matcher matcher = pattern.matcher(playlistLine);
				if (matcher.matches()) {
					// Each value gets a trailing '*', so two variants of 800000 and 1500000 give
					// "800000*1500000*".
					sb.append(matcher.group(1)).append('*');
				}
				playlistLine = reader.readLine();
			}
			isr.close();
			reader.close();
			// The cancel check runs after the whole stream is read, so a canceled request throws
			// before preferences are written.
			throwIfCanceled();
			if (sb.length() > 0) {
				result = sb.toString();
			}
			Log.trace(Log.REQUEST, "Bandwidths:", result);
			if (result != null) {
				SharedPrefs.setLvPlayerBandwidths(result);
			}
			return result;
		}
		finally {
			// These closes cover the path where reading throws before the explicit closes in the
			// try block run.
			MiscHelper.closeQuietly(isr);
			MiscHelper.closeQuietly(reader);
		}
	}
}
