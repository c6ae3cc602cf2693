/*
 * Downloads the raw bytes of a resource given either a full HTTP URL or a path relative to the
 * configured server URL.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetResourceRequest extends BaseHttpRequest<byte[]> {

	private final String mPath;

	public GetResourceRequest(String path) {
		super(null, path);
		mPath = path;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// A valid absolute URL is used as is. Anything else is treated as a path and appended to
		// the server URL.
		if (MiscHelper.isValidHttpUrl(mPath)) {
			urlBuilder.setUrl(mPath);
		} else {
			urlBuilder.setUrl(TheApplication.getConfigManager().getServerUrl());
			urlBuilder.addPath(mPath);
		}
	}

	@Override
	protected byte[] processInputStream(InputStream in, long contentLength) throws Exception {
		return toBytes(in, contentLength);
	}
}
