/*
 * Base for requests to the subscriber API. It builds the URL from the trial or regular API address
 * plus the request name, parses each response body as JSON and rejects any reply whose errorCode
 * is not zero. It then either deserializes the result with Gson or hands the JSON to a subclass
 * hook. Subclasses add parameters by overriding buildUrl after calling super, and either call
 * setGsonResultField or override processJsonResponse.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.UrlBuilder;

/**
 * Base subscriber request.
 */
public class SubscriberRequest<T> extends BaseHttpRequest<T> {

    public static final String RESPONSE_RESULT_KEY = "result";
    public static final String RESPONSE_ERROR_KEY = "errorCode";

    public static final int RESPONSE_ERROR_SUCCESS = 0;

    protected static final String ROOT_GSON_KEY = "";
    private String mGsonResultField = null;
    private TypeToken mGsonTypeToken = null;

    public interface EntityFactory<T> {
        T createByJson(JSONObject json);
    }

    protected SubscriberRequest(Object... params) {
        super(params);
    }

    /**
     * Trial mode switches to the open API address from the config manager; otherwise the regular
     * API address is used.
     */
    protected String getServerApiUrl() {
        String url;
        if (TheApplication.isTrialMode()) {
            url = TheApplication.getConfigManager().getServerOpenApiUrl();
        } else {
            url = TheApplication.getConfigManager().getServerApiUrl();
        }
        return url;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        builder.setUrl(getServerApiUrl());
        String name = getName();
        // The name is appended only when it is non-empty; otherwise the base address stays as it
        // is.
        if (!TextUtils.isEmpty(name)) {
            builder.add(name);
        }
    }

    @Override
    protected T processInputStream(InputStream source, long length) throws Exception {
        JSONObject json = new JSONObject(new String(toBytes(source, length)));
        validateJsonResponse(json);
        // Cancellation is checked after validation, so a server error is still raised even for a
        // canceled request.
        throwIfCanceled();
        // Gson decoding runs only when both a field name and a type token were set. It reads the
        // result object, then decodes the whole object when the field name matches ROOT_GSON_KEY
        // ignoring case, or else only the named field inside it.
        if (mGsonResultField != null && mGsonTypeToken != null) {
            json = getResultFrom(json);
            String jsonString;
            if (mGsonResultField.equalsIgnoreCase(ROOT_GSON_KEY)) {
                jsonString = json.toString();
            } else {
                jsonString = json.get(mGsonResultField).toString();
            }
            return new Gson().fromJson(jsonString, mGsonTypeToken.getType());
        }
        return processJsonResponse(json);
    }

    protected void validateJsonResponse(JSONObject json) throws Exception {
        // getInt throws when errorCode is missing or not numeric, so a reply without it fails
        // here.
        int errorCode = json.getInt(RESPONSE_ERROR_KEY);
        if (errorCode != RESPONSE_ERROR_SUCCESS) {
            ExceptionWithErrorCode e = ExceptionWithErrorCode.createServerError(
                    errorCode, json.optString(RESPONSE_RESULT_KEY));
            // Authentication errors reach the auth manager before being thrown, so it sees them
            // even if the caller swallows the exception.
            if (e.isAuthError()) {
                TheApplication.getAuthManager().onError(e);
            }
            throw e;
        }
    }

    protected T processJsonResponse(JSONObject json) throws Exception {
        // Subclasses that do not use Gson must override this; for a non-null reply the default
        // throws UnsupportedOperationException.
        if (json != null) {
            throw new UnsupportedOperationException();
        }
        return null;
    }

    protected void setGsonResultField(String resultFieldName, TypeToken<T> typeToken) {
        mGsonResultField = resultFieldName;
        mGsonTypeToken = typeToken;
    }

    protected static <E> List<E> getResultEntitesFrom(final JSONObject json
            , EntityFactory<E> factory) throws Exception {
        return getResultEntitesFrom(json.getJSONArray(RESPONSE_RESULT_KEY), factory);
    }

    @SuppressWarnings("unchecked")
    protected static <E> List<E> getResultEntitesFrom(final JSONArray json
            , EntityFactory<E> factory) throws Exception {
        ArrayList<E> entityList = new ArrayList<E>(json.length());

        for (int i = 0; i < json.length(); i++) {
            entityList.add(factory.createByJson(json.getJSONObject(i)));
        }
        return entityList;
    }

    protected static String getResultStringFrom(final JSONObject json) throws Exception {
        return json.getString(RESPONSE_RESULT_KEY);
    }

    protected static ArrayList<Integer> getResultIntArrayFrom(final JSONObject json) throws Exception {
        JSONArray channels = json.getJSONArray(RESPONSE_RESULT_KEY);
        ArrayList<Integer> intList = new ArrayList<Integer>(channels.length());

        for (int i = 0; i < channels.length(); i++) {
            // Each element must parse as an Integer; larger numbers, decimals or strings make the
            // cast throw ClassCastException.
            intList.add((Integer) channels.get(i));
        }
        return intList;
    }

    public static JSONObject getResponse(final InputStream stream, long length) throws Exception {
        return new JSONObject(new String(toBytes(stream, length)));
    }

    public static ExceptionWithErrorCode getErrorFrom(final JSONObject json) {
        try {
            int errorCode = json.getInt(RESPONSE_ERROR_KEY);
            // Returns null on success and a server error for a non-zero code. Any failure reading
            // the code, such as a missing key, is wrapped and returned rather than thrown.
            return (errorCode != RESPONSE_ERROR_SUCCESS) ?
                    ExceptionWithErrorCode.createServerError(errorCode
                            , json.optString(RESPONSE_RESULT_KEY)) : null;
        } catch (Throwable e) {
            return new ExceptionWithErrorCode(e);
        }
    }

    public static JSONObject getResultFrom(final JSONObject json) throws Exception {
        return json.getJSONObject(RESPONSE_RESULT_KEY);
    }
}
