/*
 * Lets callers fetch audio or subtitle tracks by type and check whether any exist for the current
 * content, which may be null.
 */
package tv.privara.frontstagesdk.model;

import android.support.annotation.Nullable;

import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public interface TrackModel {
    public boolean hasTracks(TrackType type, @Nullable CurrentContent currentContent);
    public Tracks getTracks(TrackType type);
}
