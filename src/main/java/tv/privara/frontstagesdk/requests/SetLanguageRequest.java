/*
 * Tells the server which language to use and returns the language code that was actually sent. An
 * empty or null code is replaced with the device locale's language while the URL is built. The
 * returned value is therefore only filled in after buildUrl has run.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class SetLanguageRequest extends AuthRequest<String> {

    public static final String NAME = "setLanguage";

    private static final String LANGCODE_KEY = "lang";

    private String mLang;

    public SetLanguageRequest(final String langCode) {
        super(NAME);
        mLang = langCode;
    }

    @Override
    protected void buildUrl(final UrlBuilder builder) throws Exception {
        super.buildUrl(builder);

        if (TextUtils.isEmpty(mLang)) {
            mLang = Locale.getDefault().getLanguage();
            Log.d(Log.REQUEST, "default language:", mLang);
        }
        builder.addParam(LANGCODE_KEY, mLang);
    }

    @Override
    protected String processJsonResponse(final JSONObject json) throws Exception {
        // The content of the reply is only logged; the result is the code stored in mLang.
        Log.trace(Log.REQUEST, "reply:", json, "language:", mLang);
        return mLang;
    }
}
