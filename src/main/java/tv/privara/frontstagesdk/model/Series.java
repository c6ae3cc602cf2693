/*
 * Holds one episode of a serial parsed from JSON, where each key is read only when present, so
 * absent ones keep Java defaults. It formats its duration for display and reports duration and
 * bookmark position through PlayableModel. It also helps step to the following episode in a list.
 * Equality rests on id alone.
 */
package tv.privara.frontstagesdk.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * Model of TV-serial series.
 */

public class Series implements PlayableModel {
	
	public static final String SERIES_ID = "id";
	public static final String SERIES_NAME = "name";
	public static final String NUMBER = "number";
	public static final String SEASON_NUMBER = "seasonNumber";
	public static final String SERIES_DURATION = "duration";
	public static final String SERIES_SRC_ASSET_FILE = "srcAssetFile";

	public String name;
	public long id;
	public int number;
	public int seasonNumber;
	public int duration;
	public String srcAssetFile;
	public String mNetworkType;
	public long lastBookmarkPosition;
	
	/**
	 * Finds current by id, then returns the element right after it, or null when current is last
	 * or not in the list. indexOf uses the id-based equals, so it lands on the first element with
	 * that id.
	 */
	public static Series findNextSeries(Series current, List<Series> seriesList) {
		Series nextItem = null;
		for (Series series : seriesList) {
			if (series.id == current.id) {
				int index = seriesList.indexOf(series) + 1;
				if (index < seriesList.size())
					nextItem = seriesList.get(index);
				break;
			}
		}
		return nextItem;
	}
	
	public Series(JSONObject json) {
			// A JSONException from a wrongly typed value is logged and stops parsing, leaving the
			// later fields at their defaults.
			try {
				if (json.has(SERIES_ID))
					id = json.getLong(SERIES_ID);
				if (json.has(SERIES_NAME))
					name = json.getString(SERIES_NAME);
				if (json.has(NUMBER))
					number = json.getInt(NUMBER);
				if (json.has(SEASON_NUMBER))
					seasonNumber = json.getInt(SEASON_NUMBER);
				if (json.has(SERIES_DURATION))
					duration = json.getInt(SERIES_DURATION);
				if (json.has(SERIES_SRC_ASSET_FILE))
					srcAssetFile = json.getString(SERIES_SRC_ASSET_FILE);
				if (json.has("lastBookmarkPosition"))
					lastBookmarkPosition = json.getLong("lastBookmarkPosition");
				if (json.has("networkType"))
					mNetworkType = json.getString("networkType");
			} catch (JSONException e) {
				Log.e(Log.DATA_CACHE, e);
			}
	}
	

	/**
	 * @return string from duration in hours and minutes. 
	 */
	public String formatDuration() {
		String ret = null;
		// Divides duration by 60 twice. For example, 5400 gives 90, then 1 hour and 30 minutes
		// formatted with full_time_format. 1500 gives 25 and 0 hours, so short_time_format is used
		// with 25. Any remainder below 60 is dropped.
		int allSecs = this.duration / 60;
		long hours = allSecs / 60;
		long mins = allSecs % 60;		
		if (hours > 0) {
			ret = TextHelper.getFmtString(R.string.full_time_format, hours, mins);
		} else {
			ret = TextHelper.getFmtString(R.string.short_time_format, mins);
		}
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Series series = (Series) o;

		return id == series.id;

	}

	/**
	 * Scales the stored duration by 1000, e.g. 90 becomes 90000.
	 */
	@Override
	public long getDuration() {
		return duration * 1000;
	}

	@Override
	public long getBookmarkPosition() {
		return lastBookmarkPosition;
	}
}
