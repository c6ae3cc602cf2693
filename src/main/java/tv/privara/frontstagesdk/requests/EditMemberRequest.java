/*
 * Edits an existing member. It sends the member id, spending limit, parental rating level, name
 * and PIN as URL parameters, and parses the reply's `result` object into a `Member`.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class EditMemberRequest extends SubscriberRequest<Member> {

	private static final String PIN_KEY = "pin";
	private static final String NAME_KEY = "name";
	private static final String MEMBER_ID_KEY = "memberId";
	private static final String SPENDING_LIMIT_KEY = "spendingLimit";
	private static final String PR_LEVEL_KEY = "prLevel";
	
	public static final String NAME = "editMember";
	
	private final long mMemberId;
	private final String mMemberName;
	private final int mPrLevel;
	private final double mSpendingLimit;
	private final String mPin;
	
	public EditMemberRequest(
			long memberId,
			String memberName,
			String pin,
			double spendingLimit,
			int prLevel) {
		// Only the member name is handed to the superclass constructor. The id, PIN, limit and
		// level reach the server solely through `buildUrl`.
		super(NAME, memberName);
		mMemberId = memberId;
		mPin = pin;
		mMemberName = memberName;
		mPrLevel = prLevel;
		mSpendingLimit = spendingLimit;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(MEMBER_ID_KEY, Long.toString(mMemberId));
		// `Double.toString` formats the limit. For example, 25 becomes "25.0" and 10000000 becomes
		// "1.0E7", so the server receives that exact text.
		urlBuilder.addParam(SPENDING_LIMIT_KEY, Double.toString(mSpendingLimit));
		urlBuilder.addParam(PR_LEVEL_KEY, Integer.toString(mPrLevel));
		// Name and PIN are added as given, with no formatting or encoding done here.
		urlBuilder.addParam(NAME_KEY, mMemberName);
		urlBuilder.addParam(PIN_KEY, mPin);
	}
	
	@Override
	protected Member processJsonResponse(JSONObject responseJson) throws Exception {
		// Throws if `result` is missing or not an object.
		return new Member(responseJson.getJSONObject("result"));
	}

}
