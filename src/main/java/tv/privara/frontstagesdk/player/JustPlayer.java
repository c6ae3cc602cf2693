package tv.privara.frontstagesdk.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.ToastWithHistory;

public abstract class JustPlayer 
{
	private static final String PREDEFINED_PLAYBACK_URL_FILE_NAME = "predefined_playback_url.txt";
	
	private static final DateFormat ALERT_HHMMSS_FMT = new SimpleDateFormat("HH:mm:ss");
	
	public interface PlaybackListener
	{
		
		/**
		 * Must run before call other PlaybackListener's methods, or after call stopPlayback method because that methods of the class 
		 * can call other methods of current object and thread=looper of the class and activiy can be different.
		 * 
		 */
		void onPlaybackInit(String playbackUrl);
		
		
		void onPlaybackStarted(String playbackUrl);
		
		/**
		 * Called when playback stops.
		 * 
		 * @param byUser - true if current stream was stopped by user
		 */
		void onPlaybackStopped(String playbackUrl, boolean byUser);
		
		
		void onPlaybackPaused(String playbackUrl);
		
		
		void onPlaybackStateChanged(String playbackUrl, boolean playing);
		
		
		void onPlaybackError(String playbackUrl, ExceptionWithErrorCode error);
		
		
		void onPlaybackWarn(String playbackUrl, ExceptionWithErrorCode warn);
		
		/**
		 * Notifies about currently playing bitrate.
		 */
		void onPlaybackBitrateChanged(String playbackUrl, long bitrate);
		
		/**
		 * Notifies about a change of the audio track.<br>
		 * Use getSelectedAudioLangIndex() method for getting selected audio track (it's index).
		 */
		void onPlaybackAudioTrackChanged(String playbackUrl, String audioLang);
		
		
		void onPlaybackSubtitlesTrackChanged(String playbackUrl, String subLang);
		
		
		void onPlaybackVideoScalingChanged(String playbackUrl, VideoScalingMode scalingMode);
		
		
		void onPlaybackSeekCompleted(String playbackUrl, long position);
		
		
		void onPlaybackInfo(String playbackUrl, int code, int extra);
	}
	
	public static final class Factory
	{
		/**
		 * Always returns a PlayerAdapter. Callers get it only through the JustPlayer type.
		 */
		public static JustPlayer newInstance(FrameLayout mediaViewHolder) {
			return new PlayerAdapter(mediaViewHolder);
		}
		
		private Factory() {
			// no default constructor
		}
	}
	
	/**
	 * Shows the spinner after some delay if stream not was started 
	 */
	protected static final long SHOW_SPINNER_DELAY_MS = 1500;
	
	
	protected static final long SHOW_SPINNER_PERIOD_MS = 300;
	
	
	/**
	 * Value for turn off subtitles
	 */
	public static final String TURN_SUBTITLE_OFF_CODE_ISO3 = "no_subs_code";
	
	
	private boolean isDestroyed;
	private ToastWithHistory toast;
	/**
	 * Defaults to true until setRemoveMediaViewWhenPaused changes it.
	 */
	private boolean removeMediaViewWhenPaused = true;
	
	
	public abstract boolean isRendererStarted();
	
	
	public abstract boolean isPlayback();
	
	
	/**
	 * Starts new playback with the specified parameters and stops current playback if any. 
	 */
	public abstract void play(String playbackUrl, PlaybackListener listener, long positionToSeek, String preferredProfile, boolean ignoreAutoResume, boolean stopPlayback);
	public abstract void pause();
	public abstract void resume();
	public abstract boolean startPlayback();
	/**
	 * Stop current playback and cleanup the player. Caller should prepare player for further using by call the method startPlayback.
	 * 
	 * @return true if playback was stopped.
	 */
	public abstract boolean stopPlayback();
	/**
	 * Pause current playback.
	 * 
	 * @return true if playback was paused.
	 */
	public abstract boolean pausePlayback();
	/**
	 * Shortcut for play() with preferredProfile = null and stopPlayback = false.
	 */
	public void play(String playbackUrl, PlaybackListener listener, long positionToSeek, boolean ignoreAutoResume) {
		// Passes the caller's ignoreAutoResume through, unlike the three-argument overload, which
		// forces it to true.
		play(playbackUrl, listener, positionToSeek, null, ignoreAutoResume, false);
	}
	/**
	 * Shortcut for play() with preferredProfile = null.
	 */
	public void play(String playbackUrl, PlaybackListener listener, long positionToSeek, boolean ignoreAutoResume, boolean stopPlayback) {
		play(playbackUrl, listener, positionToSeek, null, ignoreAutoResume, stopPlayback);
	}
	/**
	 * Start to play new content.
	 * Shortcut for play() with preferredProfile = null and ignoreAutoResume = true. 
	 */
	public void play(String playbackUrl, PlaybackListener listener, long positionToSeek) {
		play(playbackUrl, listener, positionToSeek, null, true, false);
	}
	/**
	 * Shortcut for play() with positionToSeek = 0.
	 */
	public void play(String playbackUrl, PlaybackListener listener) {
		// Starts from position 0 with auto-resume ignored and without forcing a stop of the
		// current playback.
		play(playbackUrl, listener, 0);
	}
	public abstract String getDeviceId(Context context);
	public abstract boolean isAudioBuffering();
	public abstract boolean isVideoBuffering();
	public abstract boolean isLive();
	public abstract boolean isPlaybackPreparing();
	public abstract boolean isPlaybackPrepared();
	
	
	public abstract boolean isPlaybackPlaying();
	public abstract boolean isPlaybackStopped();
	public abstract boolean isPlaybackPaused();
	public abstract boolean isPlaybackStarted();
	public abstract boolean isBackground();
	/**
	 * By default suspended means the same as background. Subclasses may separate the two.
	 */
	public boolean isSuspended() {
		return isBackground();
	}
	
	public abstract void seekTo(long position);
	
	public abstract String getAudioTrackName(String lang);
	public abstract String getSubtitlesTrackName(String lang);
	public abstract void setAudioLang(String lang);
	public abstract void setSubtitlesLang(String lang);
	public abstract long getWindowBegin();
	public abstract long getWindowEnd();
	public abstract long getDuration();
	public abstract long getCurrentPosition();
	/**
	 * By default the seek-done position is just the current position.
	 */
	public long getSeekDonePos() {
		return getCurrentPosition();
	}
	public abstract long getLiveOffset();
	public abstract ExceptionWithErrorCode getPlaybackError();
	public abstract String getUrl();
	public abstract long getCurrentBitrate();
	public abstract void setVideoScalingMode(VideoScalingMode scalingMode);
	public abstract VideoScalingMode getVideoScalingMode();
	public abstract List<String> getAudioLangs();
	public abstract int getSelectedAudioLangIndex();
	public abstract String getSelectedAudioLang();
	public abstract List<String> getSubtitlesLangs();
	public abstract int getSelectedSubtitlesLangIndex();
	public abstract String getSelectedSubtitlesLang();
	public abstract void saveAudioTracks();
	
	public void onConfigurationChanged(Configuration newConfig) {
	}
	public abstract String getName();
	
	/**
	 * The flag is set first so that any later showInfo/showError/showWarning call does nothing and
	 * does not lazily recreate the toast.
	 */
	public void destroy() {
		Log.sv(Log.PLAYBACK);
		
		isDestroyed = true;
		
		if(toast != null) {
			toast.cancel();
			toast = null;
		}
		Log.trace(Log.PLAYBACK, "done");
	}
	public final boolean isDestroyed() {
		return isDestroyed;
	}
	
	/**
	 * Average time in ms between a playback's start and actual presentation
	 * 
	 */
	public long getPlaybackStartAverageDuration() {
		return 0;
	}
	/**
	 * Time in ms between a playback's start and actual presentation
	 * 
	 */
	public long getPlaybackStartDuration() {
		return 0;
	}
	public long getBandwidth() {
		return 0;
	}
	public long getMaxBitrate() {
		return 0;
	}
	
	@Deprecated
	public boolean isID3SubtitlesEnabled() {
		return false;
	}
	@Deprecated
	public void setID3SubtitlesEnabled(boolean enabled) {
		// do nothing by default
	}
	
	
	/**
	 * Returns false by default, so callers see no next URL unless a subclass provides one.
	 */
	public boolean hasNextUrl() {
		return false;
	}
	
	public void refreshPlaybackUrl(String playbackUrl) {
		// default do nothing
	}
	
	public void setRemoveMediaViewWhenPaused(boolean removeMediaViewWhenPaused) {
		Log.sv(Log.PLAYBACK, removeMediaViewWhenPaused);
		this.removeMediaViewWhenPaused = removeMediaViewWhenPaused;
	}
	
	public boolean removeMediaViewWhenPaused() {
		return removeMediaViewWhenPaused;
	}
	
	public static String getPredefinedPlaybackUrlsPath() {
		// Gives "<external storage root>/predefined_playback_url.txt". The root depends on the
		// device.
		return Environment.getExternalStorageDirectory().toString() + "/" + PREDEFINED_PLAYBACK_URL_FILE_NAME;
	}
	
	public static File getPredefinedPlaybackUrlsFile() {
		return new File(getPredefinedPlaybackUrlsPath());
	}
	
	/**
	 * Reads a playback URL pair from a text file on external storage. The first line must pass
	 * URLUtil.isValidUrl, and the second line is optional. Returns null if the file is missing, if
	 * the first line is absent or not a valid URL, or if anything throws.
	 */
	public static Pair<String, String> getPredefinedPlaybackUrls() {
		try
		{
			File playbackUrlFile = getPredefinedPlaybackUrlsFile();
			if(!playbackUrlFile.exists()) {
				return null;
			}
			
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(playbackUrlFile));
				if(in != null) {
					String url0 = in.readLine();
					// isValidUrl is false for null, so an empty file returns null here.
					if(URLUtil.isValidUrl(url0)) {
						String url1 = in.readLine();
						// A missing second line (null at end of file) and an empty second line
						// both become null. A line holding only spaces is kept as it is.
						if(TextUtils.isEmpty(url1)) {
							url1 = null;
						}
						return new Pair<String, String>(url0, url1);
					}
				}
				
				return null;
				
			} finally {
				// A failure while closing is swallowed so that it cannot replace the value already
				// being returned.
				try {
					if(in != null) {
						in.close();
					}
				}
				catch (Throwable e) {
					// ignore
				}
			}
		}
		catch (Throwable e) {
			Log.e(Log.PLAYBACK, e);
			return null;
		}
	}
	
	/**
	 * Does nothing once destroy() has run.
	 */
	public final void showInfo(CharSequence message) {
		if(!isDestroyed()) {
			CharSequence text = makeAlertText(message, false, ToastWithHistory.INF_COLOR);
			ensureToast().showInfo(TheApplication.getAppContext(), text);
		}
	}
	
	public final void showError(CharSequence message) {
		if(!isDestroyed()) {
			CharSequence text = makeAlertText(message, true, ToastWithHistory.ERR_COLOR);
			ensureToast().showError(TheApplication.getAppContext(), text);
		}
	}
	
	public final void showWarning(CharSequence message) {
		if(!isDestroyed()) {
			CharSequence text = makeAlertText(message, false, ToastWithHistory.WAR_COLOR);
			ensureToast().showWarning(TheApplication.getAppContext(), text);
		}
	}
	
	private static CharSequence makeAlertText(CharSequence message, boolean isError, int textColor) {
		// isError only affects the message part. The timestamp prefix is never styled as an error.
		return TextUtils.concat(spannedEpoch(), TextHelper.makeSpannedAlert(message, isError, textColor));
	}
	
	/**
	 * Timestamp prefix in light gray, e.g. "14:05:09 " with a trailing space. It uses the default
	 * locale and time zone.
	 */
	private static CharSequence spannedEpoch() {
		return TextHelper.makeSpannedAlert(ALERT_HHMMSS_FMT.format(new Date()) + " ", false, Color.LTGRAY);
	}
	
	/**
	 * Lazily creates the toast on first alert. All three durations are 15 * 1000 = 15000 ms, and
	 * the toast is anchored bottom-left.
	 */
	private ToastWithHistory ensureToast() {
		if(toast == null) {
			toast = new ToastWithHistory();
			toast.setDurations(15 * 1000L, 15 * 1000L, 15 * 1000L);
			toast.setGravity(ToastWithHistory.Gravity.BOTTOM_LEFT);
		}
		return toast;
	}
	
}
