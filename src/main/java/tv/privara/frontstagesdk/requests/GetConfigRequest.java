/*
 * Downloads the application configuration from the URL held by `ConfigManager`.
 * `ConfigCommand.setupConfig` calls it and feeds the result back to `ConfigManager`. The reply is
 * parsed with `SubscriberRequest`'s static helpers, and an error in it is thrown instead of
 * returned.
 */
package tv.privara.frontstagesdk.requests;

import java.io.InputStream;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.ConfigManager;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetConfigRequest extends BaseHttpRequest<JSONObject>{

	public static final String NAME = "config";
	
	public GetConfigRequest() {
		super(NAME);
	}
	
	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// Does not call `super.buildUrl`. The builder's URL is replaced with the configured one,
		// so no base parameters are added here.
		ConfigManager cm = TheApplication.getConfigManager();
		String url = cm.getConfigUrl();
		urlBuilder.setUrl(url);
	}

	@Override
	protected JSONObject processInputStream(InputStream stream, long contentLength) throws Exception {
		JSONObject response = SubscriberRequest.getResponse(stream, contentLength);
		// If the reply carries an error, its exception is thrown. A non-null return from
		// `getErrorFrom` therefore always aborts parsing.
		ExceptionWithErrorCode exception = SubscriberRequest.getErrorFrom(response);
		if (exception != null) {
			throw exception;
		}
		return SubscriberRequest.getResultFrom(response);
	}
}
