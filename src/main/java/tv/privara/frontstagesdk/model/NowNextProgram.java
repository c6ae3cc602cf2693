/*
 * Pairs a channel id with its current and following programs, each parsed from a nested JSON
 * object and either of which may be absent.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class NowNextProgram
{
	private long mChannelId;
	private ProgramModel mNowProgram;
	private ProgramModel mNextProgram;
	
	public NowNextProgram(JSONObject json) {
		try {
			if (json.has("channelId"))
				this.mChannelId = json.getLong("channelId");
			if (json.has("now")) {
				// optJSONObject yields null when the value is not an object, such as JSON null, so
				// that slot stays null instead of failing.
				JSONObject item = json.optJSONObject("now");
				if (item != null)
					this.mNowProgram = new ProgramModel(item);
			}
			if (json.has("next")) {
				JSONObject item = json.optJSONObject("next");
				if (item != null)
					this.mNextProgram = new ProgramModel(item);
			}
		} catch (Exception e) {
			Log.e(Log.DATA_CACHE, e);
		}
	}

	public long getChannelId() {
		return mChannelId;
	}

	public ProgramModel getNowProgram() {
		return mNowProgram;
	}

	public ProgramModel getNextProgram() {
		return mNextProgram;
	}	

	/**
	 * Builds a new list on each call with zero to two entries, the current program first; absent
	 * programs are skipped rather than added as null.
	 */
	public List<ProgramModel> getPrograms() {
		ArrayList<ProgramModel> ret = new ArrayList<>(2);
		if (mNowProgram != null)
			ret.add(mNowProgram);
		if (mNextProgram != null)
			ret.add(mNextProgram);
		return ret;
	}
}
