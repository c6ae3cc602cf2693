/*
 * Builds the addMember request, which sends a member's name, PIN, spending limit and level as URL
 * parameters and builds a Member from the reply's "result" object. Only the request name and
 * member name are passed to the superclass. The remaining values are kept in fields until buildUrl
 * runs after the superclass has added its own parameters.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class AddMemberRequest extends SubscriberRequest<Member>
{
	public static final String NAME = "addMember";
	private static final String SPENDING_LIMIT_KEY = "spendingLimit";
	private static final String PR_LEVEL_KEY = "prLevel";		
	private static final String NAME_KEY = "name";
	private static final String PIN_KEY = "pin";
	
	private final double mSpendingLimit;
	private final int mPrLevel;
	private final String mMemberName;
	private final String mPin;

	public AddMemberRequest(final String name, final String pin, final double spendingLimit, final int prLevel)
	{
		super(NAME, name);
		mPin = pin;
		mMemberName = name;
		mPrLevel = prLevel;
		mSpendingLimit = spendingLimit;
	}

	@Override
	protected void buildUrl(final UrlBuilder builder) throws Exception
	{
		super.buildUrl(builder);
		// Double.toString keeps the decimal form, so a limit of 25 is sent as "25.0" and ten
		// million as "1.0E7".
		builder.addParam(SPENDING_LIMIT_KEY, Double.toString(mSpendingLimit));
		builder.addParam(PR_LEVEL_KEY, Integer.toString(mPrLevel));
		builder.addParam(NAME_KEY, mMemberName);
		builder.addParam(PIN_KEY, mPin);
	}

	@Override
	protected Member processJsonResponse(final JSONObject json) throws Exception
	{
		return new Member(json.getJSONObject("result"));
	}
}
