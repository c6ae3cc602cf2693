/*
 * Holds the tracks of one type for a stream together with the pid of its default track. Filtering
 * against the current content is delegated to a TrackRetriever shared by every instance. The
 * nested Holder pairs one audio and one subtitles instance and dispatches by TrackType, treating
 * an absent type as having no tracks.
 */
package tv.privara.frontstagesdk.model;

import android.support.annotation.Nullable;

import java.util.List;

import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.tracks.TrackRetriever;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

/**
 * Name and language for stream i.e. for selected audio and subtitles
 * 
 */

public class Tracks {
    
    /**
     * Static, so every Tracks instance delegates to this one retriever.
     */
    private static TrackRetriever mTrackRetriever = new TrackRetriever();
    
    private final TrackType mTrackType;
    private final String  mDefaultTrack;
    private final List<LanguageTrackInfo>  mTracks;
    
    public Tracks(TrackType type, String defaultTrack, List<LanguageTrackInfo> tracks) {
        mTrackType = type;
    	mDefaultTrack = defaultTrack;
        mTracks = tracks;
    }
    
    public TrackType getTrackType() {
        return mTrackType;
    }
    
    /**
     * Finds the track whose pid matches the default via TextHelper.equalsIc and returns its
     * mIso6393Code rather than the pid; returns null when nothing matches. mTracks must be
     * non-null.
     */
    public String getDefaultTrack() {
        for (LanguageTrackInfo item : mTracks) {
            if (TextHelper.equalsIc(item.mPid, mDefaultTrack))
                return item.mIso6393Code;
        }        
        return null;
    }
    
    /**
     * Returns whatever the retriever selects for this type from all stored tracks; the stored list
     * itself is never filtered here.
     */
    public List<LanguageTrackInfo> getTracks(@Nullable CurrentContent currentContent)
    {
        return mTrackRetriever.getTracks(mTrackType, mTracks, currentContent);
    }
    
    public boolean hasTracks(@Nullable CurrentContent currentContent)
    {
        return mTrackRetriever.hasTracks(mTrackType, mTracks, currentContent);
    }
    

    public static class Holder implements TrackModel {
    	private Tracks mAudioTracks;
	    private Tracks mSubtitleTracks;

	    public Holder(Tracks audio, Tracks subtitles) {
	    	mAudioTracks = audio;
	    	mSubtitleTracks = subtitles;
	    }
    	
	    /**
	     * Returns null for a type that was absent in the JSON; any TrackType other than Audio or
	     * Subtitles throws IllegalArgumentException.
	     */
	    @Override
	    public Tracks getTracks(TrackType type) {
			switch (type) {
			case Audio:
				return mAudioTracks;
			case Subtitles:
				return mSubtitleTracks;
			}
			throw new IllegalArgumentException("Unknown type: " + type);
	    }
	    
	    /**
	     * A missing Tracks instance counts as having no tracks instead of raising an error.
	     */
	    @Override
		public boolean hasTracks(TrackType type, @Nullable CurrentContent currentContent) {
	    	switch (type) {
	    	case Audio:
	    		return mAudioTracks != null && mAudioTracks.hasTracks(currentContent);
	    	case Subtitles:
	    		return mSubtitleTracks != null && mSubtitleTracks.hasTracks(currentContent);
	    	}
   			throw new IllegalArgumentException("Unknown type: " + type);
	    }
	}
}
