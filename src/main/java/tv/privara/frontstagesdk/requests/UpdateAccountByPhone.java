/*
 * Calls updateAccountByPhone on the subscriber API with the phone number and the integer amount as
 * URL parameters. It returns the result string once the base class has checked the errorCode.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class UpdateAccountByPhone extends SubscriberRequest<String> {

    public static final String NAME = "updateAccountByPhone";

    private static final String PHONE_KEY = "phoneNumber";
    private static final String AMOUNT_KEY = "amount";

    private String mPhoneNumber;
    private int mAmount;

    public UpdateAccountByPhone(String phoneNumber, int amount) {
        super(NAME, phoneNumber, amount);
        mPhoneNumber = phoneNumber;
        mAmount = amount;
    }

    @Override
    protected void buildUrl(UrlBuilder builder) throws Exception {
        super.buildUrl(builder);
        // The phone number is passed as given, with no format check here.
        builder.addParam(PHONE_KEY, mPhoneNumber);
        builder.addParam(AMOUNT_KEY, String.valueOf(mAmount));
    }

    @Override
    protected String processJsonResponse(JSONObject json) throws Exception {
        return getResultStringFrom(json);
    }
}
