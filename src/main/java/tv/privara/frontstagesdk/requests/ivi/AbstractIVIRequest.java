/*
 * Base for requests that are posted as JSON to one endpoint, whose URL is read once from a string
 * resource into a static field. Subclasses supply the body text through getRequestBody, and
 * getBody turns it into bytes. A session can be stored for subclasses to place in their
 * parameters. SITE and APP_VERSION are public, non-final statics, so a change to them applies to
 * every request that reads them later.
 */
package tv.privara.frontstagesdk.requests.ivi;

import tv.privara.frontstagesdk.model.ivi.IviSession;
import tv.privara.frontstagesdk.requests.BaseHttpRequest;
import tv.privara.frontstagesdk.util.UrlBuilder;

public abstract class AbstractIVIRequest<T> extends BaseHttpRequest<T> {
	public static final String IVI_SITE_PARAM = "site";
	public static final String IVI_IVIUID_PARAM = "iviuid";
	public static final String IVI_UID_PARAM = "uid";
	public static final String IVI_CONTENTID_PARAM = "contentid";
	private static final String IVI_API = tv.privara.frontstagesdk.util.TextHelper.getString(tv.privara.frontstagesdk.R.string.ivi_api_url);
	public static final String IVI_METHOD_FIELD = "method";
	public static final String IVI_PARAMS_FIELD = "params";
	public static final String IVI_WATCHID_FIELD = "watchid";
	public static final String IVI_APP_VERSION_FIELD = "app_version";

	public static String SITE = "325";
	public static String APP_VERSION = "2641";

	protected IviSession mIviSession;

	public AbstractIVIRequest(Object... arguments) {
		super(arguments);
		setLogPostBody(true);
		addContentTypeHeader("application/json");
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// Every request goes to the same URL; subclasses such as IVIContentRequest call this first
		// and then append their own query parameters.
		urlBuilder.setUrl(IVI_API);
	}

	@Override
	public byte[] getBody() {
		// The body is rebuilt on each call, and String.getBytes uses the platform default charset.
		return  getRequestBody().getBytes();
	}

	protected abstract String getRequestBody();

	protected void setIviSession(IviSession iviSession) {
		mIviSession = iviSession;
	}

	@Override
	public Method getHttpMethod() {
		return Method.POST;
	}
}
