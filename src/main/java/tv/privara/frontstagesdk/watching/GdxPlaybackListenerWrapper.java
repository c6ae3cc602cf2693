/*
 * Adapts JustPlayer.PlaybackListener to PlayerCallback, turning each player event into one
 * PlayerCallback call with the same url and value. Several events are renamed on the way: subtitle
 * and audio track changes become onSubtitleChanged and onAudiotrackChanged, and warnings and
 * errors become onWarn and onError. The init and info events are the only ones with no matching
 * callback, so they are dropped.
 */
package tv.privara.frontstagesdk.watching;

import tv.privara.frontstagesdk.player.JustPlayer;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;

/**
 * Bridges player events onto the Gdx thread. Each forwarded event posts a Runnable through GdxHelper
 * instead of calling PlayerCallback directly, so the callback never runs on the player's thread.
 * Parameters are final because the anonymous Runnable captures them, which fixes their values at
 * the moment of the call.
 */
public class GdxPlaybackListenerWrapper implements JustPlayer.PlaybackListener {
    /**
     * Set only by the constructor and read when each posted Runnable runs; a null callback is not
     * caught here and would fail on the Gdx thread, not where the event was raised.
     */
    private PlayerCallback mPlayerCallback;

    public GdxPlaybackListenerWrapper(PlayerCallback callback) {
        mPlayerCallback = callback;
    }

    @Override
    public void onPlaybackInit(String url) {
        // PlayerCallback has no init event; the start is reported by onPlaybackStarted alone.
    }

    /**
     * The what and extra codes are ignored, since no PlayerCallback method receives them.
     */
    @Override
    public void onPlaybackInfo(String url, int what, int extra) {
    }

    @Override
    public void onPlaybackBitrateChanged(final String url, final long value) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onBitrateChanged(url, value);
            }
        });
    }

    @Override
    public void onPlaybackVideoScalingChanged(final String url, final VideoScalingMode value) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onVideoScalingModeChanged(url, value);
            }
        });
    }

    /**
     * The ISO code string is passed through unchanged, so a null from the player reaches the
     * callback as null.
     */
    @Override
    public void onPlaybackSubtitlesTrackChanged(final String url, final String codeISO3) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onSubtitleChanged(url, codeISO3);
            }
        });
    }

    @Override
    public void onPlaybackSeekCompleted(final String url, final long pos) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onSeekCompleted(url, pos);
            }
        });
    }

    @Override
    public void onPlaybackAudioTrackChanged(final String url, final String codeISO3) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onAudiotrackChanged(url, codeISO3);
            }
        });
    }

    /**
     * isSubStatePrepared is forwarded as is; the wrapper keeps no playback state of its own, so
     * each call reflects only what the player reported.
     */
    @Override
    public void onPlaybackStateChanged(final String url, final boolean isSubStatePrepared) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onPlaybackStateChanged(url, isSubStatePrepared);
            }
        });
    }

    @Override
    public void onPlaybackStarted(final String url) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onPlaybackStarted(url);
            }
        });
    }

    @Override
    public void onPlaybackPaused(final String url) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onPlaybackPaused(url);
            }
        });
    }

    /**
     * isCompleted is forwarded unchanged together with the url.
     */
    @Override
    public void onPlaybackStopped(final String url, final boolean isCompleted) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onPlaybackStopped(url, isCompleted);
            }
        });
    }

    @Override
    public void onPlaybackWarn(final String url, final ExceptionWithErrorCode warning) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onWarn(url, warning);
            }
        });
    }

    /**
     * The ExceptionWithErrorCode object itself is handed over rather than a message, so the
     * callback can read its error code; warnings take the same path through onWarn.
     */
    @Override
    public void onPlaybackError(final String url, final ExceptionWithErrorCode error) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.onError(url, error);
            }
        });
    }
}
