/*
 * Looks up one program through the list-by-ids call using a single id and parses it with the extra
 * ProgramModel flag set. The program is returned only when exactly one comes back.
 */
package tv.privara.frontstagesdk.requests;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetProgramById extends SubscriberRequest<ProgramModel> {

	private static final String IDS_KEY = "ids";

	public static final String NAME = "getProgramListByIds";

	private ArrayList<Long> mIds = new ArrayList<Long>();

	public GetProgramById(long id) {
		super(NAME, id);
		mIds.add(id);
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// With a one-element list, the join is just that id, for example "42".
		urlBuilder.addParam(IDS_KEY, TextUtils.join(",", mIds));
	}

	@Override
	protected ProgramModel processJsonResponse(JSONObject json) throws Exception {
		List<ProgramModel> res = getResultEntitesFrom(json, new EntityFactory<ProgramModel>() {
			@Override
			public ProgramModel createByJson(JSONObject json) {
				return new ProgramModel(json, true);
			}
		});
		// An empty result, or more than one program, is logged as an error and gives null instead
		// of an exception.
		if (!res.isEmpty() && res.size() <= 1) {
			return res.get(0);
		}
		Log.e(Log.HTTP, "Incorrect programs cound");
		return null;
	}
}
