/*
 * Builds the list of language tracks to offer for a track type. It filters a player's tracks down
 * to those the current content allows and, for subtitles, appends an entry that turns subtitles
 * off. The public getTracks and hasTracks both delegate to the private four-argument getTracks,
 * differing only in whether that off entry is added.
 */
package tv.privara.frontstagesdk.util.tracks;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.LanguageTrackInfo;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class TrackRetriever {
    private List<LanguageTrackInfo> getTracks(TrackType type, List<LanguageTrackInfo> tracks,
                                              @Nullable CurrentContent content, boolean addNoneTrack) {
        List<LanguageTrackInfo> result = null;

        if (content != null) {
            List<String> allowedTracks = content.getTracks(type);
            if (tracks == null || allowedTracks == null) {
                return null;
            }
            result = new ArrayList<>(tracks.size());
            for (LanguageTrackInfo track : tracks) {
                // Keeps input order: for example, tracks eng, fra, deu with allowed codes eng, deu
                // yield eng, deu.
                if (allowedTracks.contains(track.mIso6393Code)) {
                    result.add(track);
                }
            }
        } else if (tracks != null) {
            result = new ArrayList<>(tracks);
        }

        if (addNoneTrack && type == TrackType.Subtitles) {
            result.add(new LanguageTrackInfo(null, null, "no_subs_code", TextHelper.getString(R.string.subtitles_off)));
        }

        return result;
    }

    public List<LanguageTrackInfo> getTracks(TrackType type, List<LanguageTrackInfo> tracks, @Nullable CurrentContent content) {
        // The off entry is requested only when content is given.
        return getTracks(type, tracks, content, (content != null));
    }

    public boolean hasTracks(TrackType type, List<LanguageTrackInfo> tracks, @Nullable CurrentContent content) {
        // Passes false so the synthetic off entry never counts as a real track.
        List<LanguageTrackInfo> list = getTracks(type, tracks, content, false);
        return (list != null && !list.isEmpty());
    }
}
