/*
 * Fetches the subscriber's member list through the "getMemberList" call and builds one Member from
 * each entity in the JSON result.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.Member;

public class GetMemberListRequest extends SubscriberRequest<List<Member>> {

	public static final String NAME = "getMemberList";

	public GetMemberListRequest() {
		super(NAME);
	}

	@Override
	protected List<Member> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<Member>() {
			@Override
			public Member createByJson(JSONObject json) {
				return new Member(json);
			}
		});
	}
}
