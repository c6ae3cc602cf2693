/*
 * Deletes a member by id. The id goes into the URL as `memberId`, and the reply's `result` is
 * returned as a string.
 */
package tv.privara.frontstagesdk.requests;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.UrlBuilder;

public class DelMemberRequest extends SubscriberRequest<String> {

	public static final String NAME = "delMember";
	
	private final static String MEMBERID_KEY = "memberId";
	
	private final long mMemberId;
	
	public DelMemberRequest(long memberId) {
		// The id is passed to the superclass and also kept for `buildUrl`.
		super(NAME, memberId);
		
		mMemberId = memberId;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(MEMBERID_KEY, Long.toString(mMemberId));
	}

	@Override
	protected String processJsonResponse(JSONObject responseJson) throws Exception {
		// The returned string is whatever `getResultStringFrom` extracts from the reply.
		return getResultStringFrom(responseJson);
	}

}
