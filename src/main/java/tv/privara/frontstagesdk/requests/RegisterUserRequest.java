/*
 * Builds the registerNewHousehold call. It always sends billingExternalId, and sends appKey,
 * idType, subscriptionType and subscriptionDevice only when their values are present or apply. It
 * then logs and returns the reply's result string.
 */
package tv.privara.frontstagesdk.requests;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class RegisterUserRequest extends SubscriberRequest<String> {
    public static final String NAME = "registerNewHousehold";
    private static final String APP_KEY = "appKey";
    private static final String PHILIPS_TV_TYPE_VALUE = "tvphilips";
    private static final String SONY_TV_TYPE_VALUE = "tvsony";
    private static final String SUBSCRIPTIONTYPE_DAY_VALUE = "day";
    private static final String SUBSCRIPTIONTYPE_KEY = "subscriptionType";
    private static final String SUBSCRIPTIONTYPE_MONTH_VALUE = "month";
    private static final String SUBSCRIPTION_DEVICE = "subscriptionDevice";
    private static final String TYPE_KEY = "idType";
    private static final String USERID_KEY = "billingExternalId";
    private final ServiceModel.FeeType mFeeType;
    private final String mAppId;
    private final String mUserId;
    private final String mUserIdType;

    public RegisterUserRequest(String userId, String userIdType, String appId, @Nullable ServiceModel.FeeType feeType) {
        super(NAME, userId);
        // A null or empty user id is rejected with IllegalArgumentException. The superclass
        // constructor has already run with that id, because Java requires that call to come first.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException();
        }
        mUserIdType = userIdType;
        mUserId = userId;
        mAppId = appId;
        mFeeType = feeType;
    }

    @Override
    protected void buildUrl(UrlBuilder urlb) throws Exception {
        super.buildUrl(urlb);
        urlb.addParam(USERID_KEY, mUserId);
        if (!TextUtils.isEmpty(mAppId)) {
            urlb.addParam(APP_KEY, mAppId);
        }
        if (!TextUtils.isEmpty(mUserIdType)) {
            urlb.addParam(TYPE_KEY, mUserIdType);
        }
        if (mFeeType != null) {
            // Only SubscriptionPerDay maps to "day". Any other non-null fee type sends "month",
            // and a null fee type sends no subscriptionType at all.
            urlb.addParam(SUBSCRIPTIONTYPE_KEY, mFeeType == ServiceModel.FeeType.SubscriptionPerDay ? SUBSCRIPTIONTYPE_DAY_VALUE : SUBSCRIPTIONTYPE_MONTH_VALUE);
        }
        // The device parameter is added only when TheApplication.isStb() is true; otherwise it is
        // left out.
        if (TheApplication.isStb()) {
            addSubscriptionDevice(urlb);
        }
    }

    private void addSubscriptionDevice(UrlBuilder urlb) throws UnsupportedEncodingException {
        // Sony is checked first, so a device that reports both brands gets tvsony. A device that
        // reports neither adds no subscriptionDevice parameter.
        if (DeviceBrandHelper.isSony()) {
            urlb.addParam(SUBSCRIPTION_DEVICE, SONY_TV_TYPE_VALUE);
        } else if (DeviceBrandHelper.isPhilips()) {
            urlb.addParam(SUBSCRIPTION_DEVICE, PHILIPS_TV_TYPE_VALUE);
        }
    }

    @Override
    protected String processJsonResponse(JSONObject jresp) throws Exception {
        String result = getResultStringFrom(jresp);
        // The result string is written to the request trace log before it is returned.
        Log.trace(Log.REQUEST, result);
        return result;
    }
}
