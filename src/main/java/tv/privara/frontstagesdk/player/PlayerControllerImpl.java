/*
 * Implements PlayerController by passing every call to one PlayerHandler. Seek, stop and play are
 * called on the handler directly. The other commands are posted as android Message objects holding
 * an integer code, two int arguments, an optional object and an optional Bundle; the handler then
 * processes them from its message queue, not during the call. Queries are answered synchronously
 * by the handler. messagePlay unpacks a VideoContent into the url, a wrapped callback, the start
 * seek and the view flag that the handler expects.
 */
package tv.privara.frontstagesdk.player;

import android.os.Bundle;
import android.os.Message;

import java.util.List;

import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.GdxPlaybackListenerWrapper;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoContent;

public class PlayerControllerImpl implements PlayerController {

    /**
     * Every method dereferences this handler, so the constructor must be given a non-null one.
     */
    private final PlayerHandler mPlayerHandler;

    public PlayerControllerImpl(PlayerHandler playerHandler) {
        mPlayerHandler = playerHandler;
    }

    @Override
    public void messagePlay(VideoContent content, boolean playWhenStarted) {
        // The content's callback is wrapped in a GdxPlaybackListenerWrapper before it reaches the
        // handler, and playWhenStarted is passed through unchanged.
        mPlayerHandler.messagePlay(content.getVideoUrl(),
                                    new GdxPlaybackListenerWrapper(content.getCallback()),
                                    content.getStartSeek(),
                                    content.shouldHideView(),
                                    playWhenStarted);
    }

    @Override
    public void messageSwitchPlayback() {
        sendPlayerMessage(20);
    }

    @Override
    public void messageSetVideoScalingMode(VideoScalingMode mode) {
        // The scaling mode travels as the message's obj field; both int arguments are unused.
        sendPlayerMessage(18, 0, 0, mode, null);
    }

    @Override
    public void messagePauseVideo() {
        sendPlayerMessage(2, 0, 0, null, null);
    }

    @Override
    public void messageSeekVideo(long position) {
        // Position is in milliseconds and goes straight to the handler instead of through the
        // message queue.
        Log.d(Log.UI, "Seek in ms: ", position);
        mPlayerHandler.messageSeekVideo(position);
    }

    @Override
    public void messageStopVideo() {
        // Calls the handler directly, so the stop is not queued behind earlier posted messages.
        mPlayerHandler.stopPlayer();
    }

    @Override
    public void messageSubtitlesEnabled(boolean enabled) {
        // The boolean is encoded in arg1 as 1 for enabled and 0 for disabled.
        sendPlayerMessage(15, enabled ? 1 : 0, 0);
    }

    @Override
    public void messageSetAudiotrack(String audiotrack) {
        Bundle bundle = new Bundle();
        // The track id travels in the message's Bundle under this key; the handler must read the
        // same key.
        bundle.putString("audio_mw_id_key", audiotrack);
        sendPlayerMessage(16, 0, 0, null, bundle);
    }

    @Override
    public void messageSetSubtitleTrack(String subtitles) {
        Bundle bundle = new Bundle();
        // Same pattern as the audio track, under the subtitle key.
        bundle.putString("subtitle_mw_id_key", subtitles);
        sendPlayerMessage(19, 0, 0, null, bundle);
    }

    @Override
    public void messagePlayVideo() {
        sendPlayerMessage(3);
    }

    /* Non MSG_ methods */

    @Override
    public String getUrl() {
        return mPlayerHandler.getUrl();
    }

    @Override
    public void refreshPlaybackUrl(String refreshUrl) {
        mPlayerHandler.refreshPlaybackUrl(refreshUrl);
    }

    @Override
    public boolean isPlaybackStarted() {
        return mPlayerHandler.isPlaybackStarted();
    }

    @Override
    public boolean isPlaybackPlaying() {
        return mPlayerHandler.isPlaybackPlaying();
    }

    @Override
    public boolean isPlaybackPaused() {
        return mPlayerHandler.isPlaybackPaused();
    }

    @Override
    public boolean isRendererStarted() {
        return mPlayerHandler.isRendererStarted();
    }

    @Override
    public boolean isBuffering() {
        return mPlayerHandler.isBuffering();
    }

    @Override
    public String getSelectedAudioCodeISO3() {
        // Delegates to the handler's "selected or default" lookup, so it may return a default code
        // when no track was chosen.
        return mPlayerHandler.getSelectedOrDefaultAudioCodeISO3();
    }

    @Override
    public String getSelectedSubtitleCodeISO3() {
        return mPlayerHandler.getSelectedSubtitleCodeISO3();
    }

    @Override
    public List<String> getAudioTracks() {
        return mPlayerHandler.getAudioTracks();
    }

    @Override
    public List<String> getSubtitlesTracks() {
        return mPlayerHandler.getSubtitlesTracks();
    }

    @Override
    public long getDuration() {
        return mPlayerHandler.getDuration();
    }

    @Override
    public long getPosition() {
        return mPlayerHandler.getPosition();
    }

    @Override
    public long getPlayerWindowBegin() {
        return mPlayerHandler.getWindowBegin();
    }

    @Override
    public long getPlayerWindowEnd() {
        return mPlayerHandler.getWindowEnd();
    }

    @Override
    public long getLiveOffset() {
        return mPlayerHandler.getLiveOffset();
    }

    @Override
    public VideoScalingMode getPlayerVideoScalingMode() {
        return mPlayerHandler.getVideoScalingMode();
    }

    @Override
    public boolean isID3SubtitlesEnabled() {
        return mPlayerHandler.isID3SubtitlesEnabled();
    }

    @Override
    public String dumpPlaybackState() {
        return mPlayerHandler.dumpPlaybackState();
    }

    @Override
    public long getCurrentBitrate() {
        // Reaches through to the handler's player object, with no null check on the result of
        // getPlayer.
        return mPlayerHandler.getPlayer().getCurrentBitrate();
    }

    /* Helper methods */

    private void sendPlayerMessage(int what) {
        sendPlayerMessage(what, 0, 0, null, null);
    }

    private void sendPlayerMessage(int what, int arg1, int arg2) {
        sendPlayerMessage(what, arg1, arg2, null, null);
    }

    /**
     * Message.obtain takes a message from the system pool with the handler as its target.
     * sendToTarget enqueues it, so the command runs later when the handler processes its queue.
     * Codes without extra data pass a null Bundle.
     */
    private void sendPlayerMessage(int what, int arg1, int arg2, Object obj, Bundle bundle) {
        Log.trace(Log.UI, "What: ", what);
        Message msg = Message.obtain(mPlayerHandler, what, arg1, arg2, obj);
        msg.setData(bundle);
        msg.sendToTarget();
    }

}
