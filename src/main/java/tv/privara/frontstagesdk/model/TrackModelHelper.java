/*
 * Builds audio and subtitle Tracks from channel or VOD JSON, which name their keys differently,
 * and wraps the pair in a Tracks.Holder. A type whose track array is absent becomes null in the
 * holder.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates Tracks from JSON
 */
public class TrackModelHelper {
	/**
	 * Returns an unmodifiable list of parsed tracks, or an empty list for a null or empty array;
	 * the list is allocated lazily when the first object is found.
	 */
	private static List<LanguageTrackInfo> toLanguageTracks(JSONArray json) throws JSONException {
    	int count = json != null ? json.length() : 0;
        List<LanguageTrackInfo> tracks = null;
		
		for (int f = 0; f < count; f++) {
			JSONObject item = json.getJSONObject(f);
			if (item != null) {
				if (tracks == null) {
					tracks = new ArrayList<LanguageTrackInfo>(count);
				}
				tracks.add(new LanguageTrackInfo(item));
			}
		}
		
		return tracks != null ? Collections.unmodifiableList(tracks) : Collections.<LanguageTrackInfo>emptyList();
    }
    
    
    /**
     * Channel JSON uses defaultPid and extendedAudioTracks for audio, and extendedSubtitles for
     * subtitles.
     */
    public static Tracks.Holder getTracksHolderForChannel(JSONObject json) throws JSONException {
    	return new Tracks.Holder(
    					getTracks(json, TrackType.Audio, "defaultPid", "extendedAudioTracks"),
    					getTracks(json, TrackType.Subtitles, "defaultSubtitlesPid", "extendedSubtitles")
    				);
    }
    
    /**
     * VOD JSON uses defaultAudioPid and audioTracks for audio and subtitles for subtitles;
     * defaultSubtitlesPid is shared with channels.
     */
    public static Tracks.Holder getTracksHolderForVod(JSONObject json) throws JSONException {
    	return new Tracks.Holder(
    					getTracks( json, TrackType.Audio, "defaultAudioPid", "audioTracks"), 
    					getTracks( json, TrackType.Subtitles, "defaultSubtitlesPid", "subtitles")
    				);    
    }
    
    /**
     * Returns null only when tracksName is absent; an empty array still yields a Tracks with an
     * empty list. A missing default key leaves the default pid null.
     */
    private static Tracks getTracks(JSONObject json, TrackType type, String defaultPidName, String tracksName) throws JSONException {
    	String defaultPid = json.has(defaultPidName) ? json.getString(defaultPidName).intern() : null;
	    List<LanguageTrackInfo> tracks = json.has(tracksName) ? toLanguageTracks(json.getJSONArray(tracksName)) : null;
	    return tracks != null ? new Tracks(type, defaultPid, tracks) : null;
    }

    private TrackModelHelper() {}
}
