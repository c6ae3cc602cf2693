/*
 * Keeps track of the content the player is showing now and forwards player queries and commands to
 * it. Saving TV or VOD content first clears every stored reference, then stores the new object
 * both as the generic current content and in its typed slot, so at most one of the TV and VOD
 * slots is set at a time. A TV save also writes the channel ID to shared preferences, which the
 * constructor reads back. After each save, the playing program goes to the MPG cache and a
 * content-changed message goes to the listener. Each delegating method checks for missing current
 * content and then returns null, false or zero.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.current;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.cache.MpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.AbstractTvContent;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.AbstractVodContent;

/**
 * Class {@code CurrentContent} holds current player state for now playing content.
 *
 * @see tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent
 */
public class CurrentContentImpl implements CurrentContent {

    /** Current video content. */
    private AbstractVideoContent mCurrentVideoContent;

    /** Current TV content. */
    private AbstractTvContent mAbstractTvContent;

    /** Current VOD content. */
    private AbstractVodContent mAbstractVodContent;

    /** Last set up channel ID, stored in shared preferences. */
    private long mLastChannelId = Integer.MIN_VALUE;

    /** Main {@code GLListener} object which should be used to propagate messages from this class. */
    private final GLListener mGLListener;

    /**
     * Default constructor.
     *
     * @param glListener {@code GLListener} object.
     */
    public CurrentContentImpl(GLListener glListener) {
        mGLListener = glListener;
        // Integer.MIN_VALUE is the "no channel" sentinel. It is the default here, the value
        // getChannelId returns without TV content, and the value resetAll(true) writes.
        mLastChannelId = SharedPrefs.getPlayerStateLastChannelId(Integer.MIN_VALUE);
    }

    @Override
    public VideoType getCurrentVideoType() {
        // Null before any save and after resetAll, so isTv, isLive and isVod all return false
        // then.
        return mCurrentVideoContent != null ? mCurrentVideoContent.getVideoType() : null;
    }

    @Override
    public boolean isTv() {
        VideoType videoType = getCurrentVideoType();
        return videoType != null && videoType.isTvType();
    }

    @Override
    public boolean isLive() {
        VideoType videoType = getCurrentVideoType();
        return videoType != null && videoType.isLiveType();
    }

    @Override
    public boolean isVod() {
        VideoType videoType = getCurrentVideoType();
        return videoType != null && videoType.isVodType();
    }

    @Override
    public ChannelModel getChannel() {
        return mAbstractTvContent != null ? mAbstractTvContent.getChannel() : null;
    }

    @Override
    public long getChannelId() {
        ChannelModel channel = getChannel();
        // The int sentinel widens to long, so callers can compare it with getLastChannelId's "no
        // channel" value.
        return channel != null ? channel.id : Integer.MIN_VALUE;
    }

    @Override
    public ProgramModel getProgram() {
        return mAbstractTvContent != null ? mAbstractTvContent.getProgram() : null;
    }

    @Override
    public VODItemModel getVodItem() {
        return mAbstractVodContent != null ? mAbstractVodContent.getVodItem() : null;
    }

    @Override
    public Series getSeries() {
        return mAbstractVodContent != null ? mAbstractVodContent.getSeries() : null;
    }

    @Override
    public boolean isTrailer() {
        // Returns false whenever the current content is TV or nothing.
        return mAbstractVodContent != null && mAbstractVodContent.isTrailer();
    }

    /**
     * Gets last channel ID stored in shared preferences.
     *
     * @return Channel ID.
     */
    public long getLastChannelId() {
        // Unlike getChannelId, this value survives resetAll(false). It still holds the last TV
        // channel after a switch to VOD content.
        return mLastChannelId;
    }

    /**
     * Saves tv content.
     *
     * @param abstractTvContent Stores tv content to save.
     */
    public void save(AbstractTvContent abstractTvContent) {
        Log.d(Log.CONTROLLER, "Save tv content");
        // Must run before the typed slot is assigned, because it nulls every slot. In the reverse
        // order the new TV content would be wiped straight away.
        saveBaseContent(abstractTvContent);
        this.mAbstractTvContent = abstractTvContent;
        // The channel must be non-null here. Otherwise a NullPointerException is thrown after the
        // previous content has already been cleared and the new content stored.
        mLastChannelId = this.mAbstractTvContent.getChannel().id;
        // Persisting the ID lets a later instance's constructor start from the same channel.
        SharedPrefs.setPlayerStateLastChannelId(mLastChannelId);
        notifyChanged();
    }

    /**
     * Saves vod content.
     *
     * @param abstractVodContent Stores vod content to save.
     */
    public void save(AbstractVodContent abstractVodContent) {
        Log.d(Log.CONTROLLER, "Save vod content");
        // The preceding reset also nulls the TV slot, so getChannel and getProgram return null
        // while VOD plays, and the MPG cache receives null.
        saveBaseContent(abstractVodContent);
        this.mAbstractVodContent = abstractVodContent;
        notifyChanged();
    }

    /**
     * Saves base content.
     *
     * @param abstractVideoContent Stores video content object to save at first.
     */
    private void saveBaseContent(AbstractVideoContent abstractVideoContent) {
        // Passing false keeps the last channel ID in memory and in preferences across content
        // switches.
        resetAll(false);

        mCurrentVideoContent = abstractVideoContent;
    }

    /**
     * Resets all stored content.
     *
     * @param resetLastChannel {@code true} if we need to reset last channel content too.
     */
    public void resetAll(boolean resetLastChannel) {
        mCurrentVideoContent = null;
        mAbstractTvContent = null;
        mAbstractVodContent = null;
        if (resetLastChannel) {
            // Both the field and the stored preference go back to the sentinel, so a new instance
            // also sees no last channel.
            mLastChannelId = Integer.MIN_VALUE;
            SharedPrefs.setPlayerStateLastChannelId(mLastChannelId);
        }
    }

    /**
     * Notifies that content has changed.
     */
    private void notifyChanged() {
        // The MPG button offers the shop events of the programme now playing.
        MpgCache.getInstance().setPlayingContent(getProgram());
        // Sent after all fields are updated, so listeners that query this object see the new
        // content.
        mGLListener.propagateMessage(GLListener.MESSAGE_CONTENT_CHANGED);
    }

    /**
     * Handles complete content.
     *
     * @param completedContent Completed {@code AbstractVideoContent} object.
     */
    public void notifyCompleted(AbstractVideoContent completedContent) {
        // Compares by identity. A completion reported by content that a later save replaced is
        // only logged and never propagated.
        Log.wIf(Log.CONTROLLER, completedContent != mCurrentVideoContent, "Completed content doesn't match current content");
        if (completedContent == mCurrentVideoContent) {
            mGLListener.propagateMessage(GLListener.MESSAGE_VIDEO_COMPLETED);
        }
    }

    @Override
    public void completeContent() {
        if (mCurrentVideoContent != null) {
            mCurrentVideoContent.completeVideo(false);
        }
    }

    /**
     * Stops current playing content.
     */
    public void stop() {
        if (mCurrentVideoContent != null) {
            mCurrentVideoContent.stop();
        }
    }

    @Override
    public long getPosition() {
        // Zero stands for both "no content" and "at the start", so callers cannot tell the two
        // apart from this value.
        return mCurrentVideoContent != null ? mCurrentVideoContent.getPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mCurrentVideoContent != null ? mCurrentVideoContent.getDuration() : 0;
    }

    @Override
    public void seek(long value, SeekListener listener) {
        if (mCurrentVideoContent != null) {
            // Negative targets are clamped, e.g. a request for -3000 ms seeks to 0. Values above
            // the window end are passed on unchanged.
            mCurrentVideoContent.seek(Math.max(value, 0), listener);
        }
    }

    @Override
    public long getSeekStep(SeekType type, SeekListener listener) {
        // Forward gives the content's step as is; any other type negates it. For a step of 5000,
        // Forward yields 5000 and backward yields -5000, so callers can add the result to the
        // position.
        return mCurrentVideoContent != null ? (type == SeekType.Forward ? 1 : -1) * mCurrentVideoContent.getSeekStep() : 0;
    }

    @Override
    public long getSeekWindowBegin() {
        // Both window bounds fall back to 0 when nothing is current, giving an empty window.
        return mCurrentVideoContent != null ? mCurrentVideoContent.getSeekWindowBegin() : 0;
    }

    @Override
    public long getSeekWindowEnd() {
        return mCurrentVideoContent != null ? mCurrentVideoContent.getSeekWindowEnd() : 0;
    }

    @Override
    public void setVideoScalingMode(VideoScalingMode mode, VideoScalingChangeListener listener) {
        if (mCurrentVideoContent != null) {
            // Without current content the listener is never called, so callers waiting on it get
            // no answer.
            mCurrentVideoContent.setVideoScalingMode(mode, listener);
        }
    }

    @Override
    public VideoScalingMode getVideoScalingMode() {
        // Null means no content is current, not a scaling mode.
        return mCurrentVideoContent != null ? mCurrentVideoContent.getVideoScalingMode() : null;
    }

    @Override
    public void playVideo() {
        if (mCurrentVideoContent != null) {
            mCurrentVideoContent.playVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (mCurrentVideoContent != null) {
            mCurrentVideoContent.pauseVideo();
        }
    }

    @Override
    public boolean isStarted() {
        return mCurrentVideoContent != null && mCurrentVideoContent.isStarted();
    }

    @Override
    public boolean isPlaying() {
        return mCurrentVideoContent != null && mCurrentVideoContent.isPlaying();
    }

    @Override
    public List<String> getTracks(TrackType trackType) {
        // Returns null rather than an empty list when nothing is current.
        return mCurrentVideoContent != null ? mCurrentVideoContent.getTracks(trackType) : null;
    }

    @Override
    public String getSelectedTrack(TrackType trackType) {
        return mCurrentVideoContent != null ? mCurrentVideoContent.getSelectedTrack(trackType) : null;
    }

    @Override
    public void setTrack(TrackType trackType, String value, AbstractVideoContent.TrackChangeListener listener) {
        if (mCurrentVideoContent != null) {
            // Without current content the request is dropped and the listener is not notified.
            mCurrentVideoContent.setTrack(trackType, value, listener);
        }
    }

    @Override
    public boolean isID3SubtitlesEnabled() {
        return mCurrentVideoContent != null && mCurrentVideoContent.isID3SubtitlesEnabled();
    }

    @Override
    public void setID3Subtitle(boolean set) {
        if (mCurrentVideoContent != null) {
            // Ignored when no content is current, so the setting is not kept for later content.
            mCurrentVideoContent.setID3Subtitle(set);
        }
    }

    @Override
    public void switchPlayback() {
        if (mCurrentVideoContent != null) {
            // Ignored when nothing is current.
            mCurrentVideoContent.switchPlayback();
        }
    }

}
