/*
 * Holds the state of one playback of a url and forwards every change to an optional
 * PlaybackListener. The player updates fields through the package-private setters and reports
 * lifecycle events through the public on* methods. Each event method checks the current flags
 * before it changes state or calls the listener, so repeated or out-of-order events are ignored.
 * onPreparing stamps a start time, and the first accepted onPlaying or onPaused after it turns
 * that stamp into a startup duration. That duration also feeds a running average kept in static
 * fields shared by every session. copyWithUrl carries the whole state over to a new url.
 */
package tv.privara.frontstagesdk.player;

import android.text.TextUtils;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.MutIntegral;

/**
 * Provides updatable information about playing content.<br/><br/>
 */
public class PlaybackSession {

	/**
	 * Average startup duration across every session in the process, recomputed in
	 * updateStartupDuration as startTotalDuration / startCounter.
	 */
	private static final MutIntegral.Long startAverageDuration = new MutIntegral.Long();

	/**
	 * Number of startup durations measured so far by all sessions; the divisor for the average.
	 */
	private static long startCounter = 0;

	/**
	 * Sum in milliseconds of all measured startup durations.
	 */
	private static long startTotalDuration = 0;

	private final MutIntegral.Long bandwidth = new MutIntegral.Long();

	/**
	 * Starts at -1 so getBitrate can tell that no overall bitrate has been reported yet.
	 */
	private final MutIntegral.Long bitrate = new MutIntegral.Long(-1);

	/**
	 * Starts at -1 as "not reported"; once it is 0 or more, getBitrate prefers it over bitrate.
	 */
	private final MutIntegral.Long videoBitrate = new MutIntegral.Long(-1);

	private final MutIntegral.Long maxVideoBitrate = new MutIntegral.Long();

	private final MutIntegral.Long initialVideoBitrate = new MutIntegral.Long();

	private final MutIntegral.Long position = new MutIntegral.Long();

	private final MutIntegral.Long duration = new MutIntegral.Long();

	/**
	 * Starts at -1, like maxPosition, so the window is [-1, -1] until the player sets real bounds.
	 */
	private final MutIntegral.Long minPosition = new MutIntegral.Long(-1);

	private final MutIntegral.Long maxPosition = new MutIntegral.Long(-1);

	// Time stamp when we started opening of the stream
	private long currentStartDuration = 0x7fffFFFFffffFFFFl;

	/**
	 * Startup time of the last measured start in milliseconds; it keeps its previous value until a
	 * new measurement is made.
	 */
	private final MutIntegral.Long startDuration = new MutIntegral.Long();

	/**
	 * May be null (the no-argument constructor passes null), so every callback below is guarded by
	 * a null check.
	 */
	private final JustPlayer.PlaybackListener listener;
	
	private final String url;

	/**
	 * The player is stopped.
	 */
	private boolean isStopped;

	/**
	 * There is rendering audio or video.
	 */
	private boolean isAudioRendererStarted;

	private boolean isVideoRendererStarted;

	/**
	 * Audio or video is buffering.
	 */
	private boolean isAudioBuffering;

	private boolean isVideoBuffering;

	/**
	 * Player is in play state
	 */
	private boolean isPlaying;

	/**
	 * Playback has started (it is playing or paused).
	 */
	private boolean isStarted;

	/**
	 * The player is prepared and can be started at any time
	 */
	private boolean isPrepared;

	/**
	 * Contains an appropriate error code if the player is stopped.
	 */
	private ExceptionWithErrorCode stoppedError;

	/**
	 * The url refers to live stream if it is true.
	 */
	private boolean isLive;

	/**
	 * The url refers to stream with audio if it is true.
	 */
	private boolean hasAudio;

	/**
	 * The url refers to stream with video if it is true.
	 */
	private boolean hasVideo;

	/**
	 * Defaults to true in the shorter constructors; it is only stored here and read back through
	 * playWhenRendererReady().
	 */
	private boolean playWhenRendererReady;

	/**
	 * Creates a session with no url and no listener, position 0 and initial bitrate 0.
	 */
	public PlaybackSession() {
		this(null, null, 0l, true, 0l);
	}

	public PlaybackSession(String url,
						   JustPlayer.PlaybackListener listener,
						   long initialPosition) {
		this(url, listener, initialPosition, true, 0l);
	}

	public PlaybackSession(String url,
						   JustPlayer.PlaybackListener listener,
						   long initialPosition,
						   long avgBitrate) {
		this(url, listener, initialPosition, true, avgBitrate);
	}

	/**
	 * Stores the start position, and setInitialVideoBitrate stores a non-positive avgBitrate as 0.
	 * onPlaybackInit is called only after all fields are set.
	 */
	public PlaybackSession(String url,
						   JustPlayer.PlaybackListener listener,
						   long initialPosition,
						   boolean playWhenRendererReady,
						   long avgBitrate) {
		this.playWhenRendererReady = playWhenRendererReady;
		this.position.value = initialPosition;
		this.listener = listener;
		this.url = url;

		setInitialVideoBitrate(avgBitrate);

		Log.trace(Log.PLAYBACK, this, this.position, "init bitrate:", initialVideoBitrate, url);

		if (null != listener) {
			listener.onPlaybackInit(url);
		}
	}

	/**
	 * Copies every field from src except the url. The listener is shared, so events on the copy
	 * reach the same listener. onPlaybackInit is not called again.
	 */
	private PlaybackSession(String url, PlaybackSession src) {
		// Copy all data
		listener = src.listener;
		this.url = url;
		isPrepared = src.isPrepared;
		isStarted = src.isStarted;

		isPlaying = src.isPlaying;
		isStopped = src.isStopped;
		isVideoBuffering = src.isVideoBuffering;
		isAudioBuffering = src.isAudioBuffering;
		playWhenRendererReady = src.playWhenRendererReady;
		isVideoRendererStarted = src.isVideoRendererStarted;
		isAudioRendererStarted = src.isAudioRendererStarted;

		stoppedError = src.stoppedError;
		bandwidth.value = src.bandwidth.value;
		bitrate.value = src.bitrate.value;
		videoBitrate.value = src.videoBitrate.value;
		maxVideoBitrate.value = src.maxVideoBitrate.value;
		initialVideoBitrate.value = src.initialVideoBitrate.value;
		position.value = src.position.value;
		duration.value = src.duration.value;
		minPosition.value = src.minPosition.value;
		maxPosition.value = src.maxPosition.value;
		isLive = src.isLive;
		hasAudio = src.hasAudio;
		hasVideo = src.hasVideo;
		currentStartDuration = src.currentStartDuration;
		startDuration.value = src.startDuration.value;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so an unchanged url, null included, returns this
	 * same instance; callers must use the returned reference.
	 */
	public PlaybackSession copyWithUrl(String url) {
		if (TextUtils.equals(url, this.url)) {
			return this;
		}
		return new PlaybackSession(url, this);
	}

	void setStoppedError(ExceptionWithErrorCode stoppedError) {
		this.stoppedError = stoppedError;
	}

	public ExceptionWithErrorCode getStoppedError() {
		return stoppedError;
	}

	/**
	 * Like the other setters here, it logs only when the value actually changes.
	 */
	void setIsLive(boolean value) {
		if (value != isLive) {
			isLive = value;

			Log.trace(Log.PLAYBACK, this);
		}
	}

	public boolean isLive() {
		return isLive;
	}

	void setHasAudio(boolean value) {
		if (value != hasAudio) {
			hasAudio = value;

			Log.trace(Log.PLAYBACK, this);
		}
	}

	public boolean hasAudio() {
		return hasAudio;
	}

	void setHasVideo(boolean value) {
		if (value != hasVideo) {
			hasVideo = value;

			Log.trace(Log.PLAYBACK, this);
		}
	}

	public boolean hasVideo() {
		return hasVideo;
	}

	/**
	 * Stored as given; isPositionLessMin checks the [min, max] window only when min <= max.
	 */
	void setMinPosition(long value) {
		if (value != minPosition.value) {
			minPosition.value = value;

			Log.trace(Log.PLAYBACK, this, position, "[", minPosition, ",", maxPosition, "]", duration);
		}
	}

	public long getMinPosition() {
		return minPosition.value;
	}

	/**
	 * Returns true if the new position differed from previous one. 
	 */
	boolean setPosition(long value) {
		if (value != position.value) {
			position.value = value;

			Log.trace(Log.PLAYBACK, this, position, "[", minPosition, ",", maxPosition, "]", duration);

			return true;
		}
		return false;
	}

	public long getPosition() {
		return position.value;
	}

	void setMaxPosition(long value) {
		if (value != maxPosition.value) {
			maxPosition.value = value;

			Log.trace(Log.PLAYBACK, this, position, "[", minPosition, ",", maxPosition, "]", duration);
		}
	}

	/**
	 * Returns true if the position lies before the given percentage of the [min, max] position window.
	 * If the window is invalid or the percentage is not in (0, 100], compares against the min position only.
	 */
	public boolean isPositionLessMin(float durationPercent) {
		if (minPosition.value <= maxPosition.value && 0.0 < durationPercent && durationPercent <= 100.0) {
			// The product is computed in float and truncated by the cast. For example, min 1000,
			// max 11000 and 25 percent give 25 * 10000 / 100 + 1000 = 3500, so position 3000
			// returns true.
			long level = (long) (durationPercent * (maxPosition.value - minPosition.value) / 100F) + minPosition.value;
			return position.value < level;
		}
		return position.value < minPosition.value;
	}

	public long getMaxPosition() {
		return maxPosition.value;
	}

	void setDuration(long value) {
		if (value != duration.value) {
			duration.value = value;

			Log.trace(Log.PLAYBACK, this, position, "[", minPosition, ",", maxPosition, "]", duration);
		}
	}

	public long getDuration() {
		return duration.value;
	}

	/**
	 * Updates duration and position together and logs once if either of them changed.
	 */
	void setDurationPosition(long value, long pos) {
		if (value != duration.value ||
			pos != position.value) {
			duration.value = value;
			position.value = pos;

			Log.trace(Log.PLAYBACK, this, position, "[", minPosition, ",", maxPosition, "]", duration);
		}
	}

	/**
	 * Get last playback startup duration.
	 * Provides the time in milliseconds between onPreparing() and the first following onPlaying() or onPaused() call.
	 *
	 * @return last constructed startup duration
	 */
	public long getStartDuration() {
		return startDuration.value;
	}

	/**
	 * Get average playback startup duration across all sessions.
	 * @return average playback startup duration
	 */
	public static long getStartAverageDuration() {
		return startAverageDuration.value;
	}

	public String getUrl() {
		return url;
	}

	void setBandwidth(long bw) {
		if (bw != bandwidth.value) {
			// A non-positive value is stored as 0. The comparison uses the raw argument, so a
			// repeated negative value sets 0 again and logs again.
			bandwidth.value = 0 >= bw ? 0 : bw;

			Log.trace(Log.PLAYBACK, this, bandwidth);
		}
	}

	public long getBandwidth() {
		return bandwidth.value;
	}

	/**
	 * A video bitrate of 0 or more wins, even 0. Otherwise a positive overall bitrate is used,
	 * else 0. For example, video -1 and overall 2000000 give 2000000.
	 */
	public long getBitrate() {
		if (0 <= videoBitrate.value) {
			return videoBitrate.value;
		} else if (0 < bitrate.value) {
			return  bitrate.value;
		}
		return 0;
	}

	/**
	 * Maps the -1 "not reported" value, and 0, to 0.
	 */
	public long getVideoBitrate() {
		return 0 < videoBitrate.value ? videoBitrate.value : 0;
	}

	void setMaxVideoBitrate(long bitrate) {
		if (bitrate != maxVideoBitrate.value) {
			maxVideoBitrate.value = 0 >= bitrate ? 0 : bitrate;

			Log.trace(Log.PLAYBACK, this, maxVideoBitrate);
		}
	}

	public long getMaxVideoBitrate() {
		return maxVideoBitrate.value;
	}

	/**
	 * Also called from onVideoBitrateChanged, so this value follows the latest video bitrate after
	 * construction.
	 */
	void setInitialVideoBitrate(long bitrate) {
		if (bitrate != initialVideoBitrate.value) {
			initialVideoBitrate.value = 0 >= bitrate ? 0 : bitrate;

			Log.trace(Log.PLAYBACK, this, initialVideoBitrate);
		}
	}

	public long getInitialVideoBitrate() {
		return initialVideoBitrate.value;
	}

	void setPlayWhenRendererReady(boolean value) {
		if (value != playWhenRendererReady) {
			playWhenRendererReady = value;

			Log.d(Log.PLAYBACK, this, value ? "yes" : "no");
		}
	}

	public boolean playWhenRendererReady() {
		return playWhenRendererReady;
	}

	void setVideoRendererStarted(boolean value) {
		if (value != isVideoRendererStarted) {
			isVideoRendererStarted = value;

			Log.d(Log.PLAYBACK, this, "Video", value ? "started" : "stopped");
		}
	}

	void setAudioRendererStarted(boolean value) {
		if (value != isAudioRendererStarted) {
			isAudioRendererStarted = value;

			Log.d(Log.PLAYBACK, this, "Audio", value ? "started" : "stopped");
		}
	}

	public boolean isAudioRendererStarted() {
		return isAudioRendererStarted;
	}

	public boolean isVideoRendererStarted() {
		return isVideoRendererStarted;
	}

	public boolean isRendererStarted() {
		return isVideoRendererStarted || isAudioRendererStarted;
	}

	/**
	 * At least one renderer must have started, and each stream type flagged by hasAudio or
	 * hasVideo needs its own renderer. With both flags set and only video started, this returns
	 * false; with neither flag set, one started renderer is enough.
	 */
	public boolean isAllRenderersStarted() {
		return (isAudioRendererStarted || isVideoRendererStarted) &&
			(!hasAudio || isAudioRendererStarted) &&
			(!hasVideo || isVideoRendererStarted);
	}

	/**
	 * The audio argument selects which flag to update. It returns true only when that flag
	 * changed, so callers can react to transitions alone.
	 */
	boolean setAvBuffering(boolean audio, boolean value) {
		boolean retVal = false;
		if (audio) {
			retVal = value != isAudioBuffering;
			if (retVal) {
				isAudioBuffering = value;

				Log.d(Log.PLAYBACK, this, "Audio", value ? "buf" : "!buf");
			}
		} else {
			retVal = value != isVideoBuffering;
			if (retVal) {
				isVideoBuffering = value;

				Log.d(Log.PLAYBACK, this, "Video", value ? "buf" : "!buf");
			}
		}
		return retVal;
	}

	public boolean isAudioBuffering() {
		return isAudioBuffering;
	}

	public boolean isVideoBuffering() {
		return isVideoBuffering;
	}

	/**
	 * Simply !isPrepared, so it stays true after a stop if onPrepared was never accepted.
	 */
	public boolean isPreparing() {
		return !isPrepared;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Requires isStarted, and onStopped clears both flags, so a stopped session reports neither
	 * playing nor paused.
	 */
	public boolean isPlaying() {
		return isStarted && isPlaying;
	}

	public boolean isPaused() {
		return isStarted && !isPlaying;
	}

	public boolean isStopped() {
		return isStopped;
	}

	/**
	 * Restarts the startup timer on every call without changing any flag, so a second onPreparing
	 * moves the measured start later.
	 */
	public void onPreparing() {
		Log.sv(Log.PLAYBACK, this);

		Log.dIf(Log.PLAYBACK, !isPrepared && !isStopped, this);

		// It starts counting start up duration
		currentStartDuration = System.currentTimeMillis();

		if (null != listener) {
			listener.onPlaybackStateChanged(url, false);
		}
	}

	/**
	 * isPrepared is not set once stopped, yet the listener is still told the state changed with
	 * true.
	 */
	public void onPrepared() {
		Log.sv(Log.PLAYBACK, this);

		if (!isPrepared && !isStopped) {
			isPrepared = true;

			Log.d(Log.PLAYBACK, this);
		}

		if (null != listener) {
			listener.onPlaybackStateChanged(url, true);
		}
	}

	/**
	 * Ignored unless the session is prepared, not stopped and a renderer has started.
	 * onPlaybackStarted fires only on a transition into playing: the first start or a resume from
	 * paused. onPlaybackStateChanged fires on every accepted call.
	 */
	public void onPlaying() {
		Log.sv(Log.PLAYBACK, this);
		Log.wIf(Log.PLAYBACK, !isRendererStarted(), this);

		if (isPrepared && !isStopped && isRendererStarted()) {
			boolean doCallback = false;

			if (!isStarted) {
				isStarted = true;
				isPlaying = true;

				doCallback = true;
			} else {
				doCallback = !isPlaying;
				isPlaying = true;
			}

			updateStartupDuration();

			if (doCallback) {
				Log.d(Log.PLAYBACK, this);

				if (null != listener) {
					listener.onPlaybackStarted(url);
				}
			}

			if (null != listener) {
				listener.onPlaybackStateChanged(url, false);
			}
		}
	}

	public void onPaused() {
		onPaused(false);
	}

	/**
	 * force lets a pause be accepted before any renderer has started. If the session was not yet
	 * started, the first accepted pause marks it started in the paused state and fires
	 * onPlaybackPaused.
	 */
	public void onPaused(boolean force) {
		Log.sv(Log.PLAYBACK, this);
		Log.wIf(Log.PLAYBACK, !isRendererStarted(), this);

		if (isPrepared && !isStopped && (isRendererStarted() || force)) {
			Log.wIf(Log.PLAYBACK, !isRendererStarted() && force, this);

			boolean doCallback = false;

			if (!isStarted) {
				isStarted = true;
				isPlaying = false;

				doCallback = true;
			} else {
				doCallback = isPlaying;
				isPlaying = false;
			}

			updateStartupDuration();

			if (doCallback) {
				Log.d(Log.PLAYBACK, this);

				if (null != listener) {
					listener.onPlaybackPaused(url);
				}
			}

			if (null != listener) {
				listener.onPlaybackStateChanged(url, false);
			}
		}
	}

	public void onWarning(ExceptionWithErrorCode warn) {
		Log.sv(Log.PLAYBACK, this);

		if (null != listener) {
			listener.onPlaybackWarn(url, warn);
		}
	}

	/**
	 * Only the first stop takes effect. A non-null error is reported before onPlaybackStopped,
	 * which is always called with false here.
	 */
	public void onStopped(ExceptionWithErrorCode e) {
		Log.sv(Log.PLAYBACK, this);

		if (onStopped()) {
			stoppedError = e;

			Log.eIf(Log.PLAYBACK, null != e, this);
			Log.dIf(Log.PLAYBACK, null == e, this);

			if (null != listener) {
				if (null != e) {
					listener.onPlaybackError(url, e);
				}
				listener.onPlaybackStopped(url, false);
				listener.onPlaybackStateChanged(url, false);
			}
		}
	}

	/**
	 * Clears any earlier error so getStoppedError returns null after a stop without an error.
	 */
	public void onStopped(boolean successful) {
		Log.sv(Log.PLAYBACK, this);

		if (onStopped()) {
			stoppedError = null;

			Log.d(Log.PLAYBACK, this);

			if (null != listener) {
				listener.onPlaybackStopped(url, successful);
				listener.onPlaybackStateChanged(url, false);
			}
		}
	}

	/**
	 * Returns true only on the first transition to stopped. isPrepared is left as it was, which is
	 * harmless because dumpState checks isStopped first.
	 */
	private boolean onStopped() {
		Log.sv(Log.PLAYBACK, this);

		if (!isStopped) {
			isStopped = true;
			isStarted = false;
			isPlaying = false;

			return true;
		}
		return false;
	}

	public void onAudioTrackChanged(String id) {
		if (null != listener) {
			listener.onPlaybackAudioTrackChanged(url, id);
		}
	}

	public void onSubtitlesTrackChanged(String id) {
		if (null != listener) {
			listener.onPlaybackSubtitlesTrackChanged(url, id);
		}
	}

	public void onVideoScalingModeChanged(VideoScalingMode mode) {
		Log.sv(Log.PLAYBACK, this, mode);

		if (null != listener) {
			listener.onPlaybackVideoScalingChanged(url, mode);
		}
	}

	/**
	 * The listener receives getBitrate(), not the argument, so while a video bitrate of 0 or more
	 * is set it still reports that value.
	 */
	public void onBitrateChanged(long bitrate) {
		if (bitrate != this.bitrate.value) {
			this.bitrate.value = bitrate;

			Log.trace(Log.PLAYBACK, this, this.bitrate);

			if (null != listener) {
				listener.onPlaybackBitrateChanged(url, getBitrate());
			}
		}
	}

	/**
	 * Also stores the new value, clamped at 0, as the initial video bitrate before notifying the
	 * listener.
	 */
	public void onVideoBitrateChanged(long bitrate) {
		if (bitrate != this.videoBitrate.value) {
			this.videoBitrate.value = bitrate;

			Log.trace(Log.PLAYBACK, this, videoBitrate);

			setInitialVideoBitrate(bitrate);

			if (null != listener) {
				listener.onPlaybackBitrateChanged(url, getBitrate());
			}
		}
	}

	public void onSeekCompleted(long position) {
		if (null != listener) {
			listener.onPlaybackSeekCompleted(url, position);
		}
	}

	public void onInfo(int info, int extra) {
		if (null != listener) {
			listener.onPlaybackInfo(url, info, extra);
		}
	}

	/**
	 * The Long.MAX_VALUE sentinel set after each measurement fails the <= now check, so only the
	 * first accepted onPlaying or onPaused after onPreparing is measured. For example, start 10000
	 * and now 12500 give 2500; with an earlier count of 1 and total of 3500, the total becomes
	 * 6000 and the average 6000 / 2 = 3000, using integer division.
	 */
	private void updateStartupDuration() {
		long currentDuration = System.currentTimeMillis();
		if (0 < currentStartDuration &&
			currentStartDuration <= currentDuration) {
			startDuration.value = currentDuration - currentStartDuration;
			currentStartDuration = 0x7fffFFFFffffFFFFl;

			startCounter++;
			startTotalDuration += startDuration.value;
			startAverageDuration.value = startTotalDuration / startCounter;

			Log.trace(Log.PLAYBACK, this, "Start playback duration:", startDuration, "|", startAverageDuration);
		}
	}

	/**
	 * Stopped takes precedence over started, and started over prepared.
	 */
	private String dumpState() {
		if (isStopped) {
			return "STOPPED";
		} else if (isStarted) {
			return isPlaying ? "PLAYING" : "PAUSED";
		}

		return isPrepared ? "PREPARED" : "PREPARING";
	}

	/**
	 * Builds a form like
	 * "(PLAYING|err:code_extra|have:av|ren:av|buf|l|bitrate(max)|bnd:bandwidth)". An error code
	 * equal to Integer.MIN_VALUE prints as '?', and an extra equal to Integer.MIN_VALUE is
	 * omitted. The error part appears only while stopped.
	 */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder(64);

		b.append('(').append(dumpState());
		if (isStopped && (null != stoppedError)) {
			b.append('|').append('e').append('r').append('r').append(':');
			if (Integer.MIN_VALUE != stoppedError.getErrorCode()) {
				b.append(stoppedError.getErrorCode());
			} else {
				b.append('?');
			}
			if (Integer.MIN_VALUE != stoppedError.getExtra()) {
				b.append('_').append(stoppedError.getExtra());
			}
		}

		if (hasAudio || hasVideo) {
			b.append('|').append('h').append('a').append('v').append('e').append(':');
			if (hasAudio) {
				b.append('a');
			}
			if (hasVideo) {
				b.append('v');
			}
		}

		if (isAudioRendererStarted || isVideoRendererStarted) {
			b.append('|').append('r').append('e').append('n').append(':');
			if (isAudioRendererStarted) {
				b.append('a');
			}
			if (isVideoRendererStarted) {
				b.append('v');
			}
		}

		if (isVideoBuffering || isAudioBuffering) {
			b.append('|').append('b').append('u').append('f');
		}

		if (isLive) {
			b.append('|').append('l');
		}

		b.append('|');
		MiscHelper.addFormattedBitrate(b, getBitrate()).append('(');
		MiscHelper.addFormattedBitrate(b, getMaxVideoBitrate()).append(')');

		b.append('|').append('b').append('n').append('d').append(':');

		MiscHelper.addFormattedBitrate(b, getBandwidth()).append(')');

		return b.toString();
	}

}
