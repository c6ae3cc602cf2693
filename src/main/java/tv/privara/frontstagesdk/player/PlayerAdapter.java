/*
 * Drives an ExoPlayer-based DemoPlayer behind the SDK player interface, and owns the video surface
 * view, subtitle layout and spinner that it adds to a given placeholder. Control flows through
 * runPlayer. If the surface view is missing it creates one and waits for surfaceCreated. When
 * isHolaEnabled is set, it also waits for the CDN api to report init. Then createPlayer builds,
 * prepares and binds the player. A PlaybackSession holds the requested URL, position, play intent
 * and all reported status, and the getters answer from it; player callbacks update it, and a
 * Handler on the constructing thread polls position each second and runs deferred creation and
 * track selection.
 */
package tv.privara.frontstagesdk.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.ScalableVideoFrameLayout;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.hls.HlsMedia;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.norbelor.cdn_sdk.api;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MutIntegral;
import tv.privara.frontstagesdk.util.TextHelper;

/**
 * Mediates between the app-facing player calls and DemoPlayer callbacks, and implements every
 * DemoPlayer listener this class registers, so one instance receives all of them.
 */
public class PlayerAdapter extends JustPlayer
	implements SurfaceHolder.Callback, DemoPlayer.InternalErrorListener, DemoPlayer.Id3MetadataListener,
		DemoPlayer.CaptionListener, DemoPlayer.InfoListener, DemoPlayer.Listener {
	
	/**
	 * Subtracted from a non-live position on pause: a session paused at 5000 ms restarts at 3000
	 * ms, and one paused at 1500 ms is clamped to 0.
	 */
	private static final long REWIND_PLAYBACK_POS_IN_PAUSE_MS = 2000; // Rewind playback position in pause mode
	/**
	 * Value given to setTranslationX to hide the media view: 5 * 1024 = 5120 pixels along x, while
	 * 0 shows it again.
	 */
	private static final int MEDIAVIEW_HIDE_TRANSLATION_X = 5 * 1024;
	
	// Application lifecycle state of the adapter
	private enum State { RESUMED, PAUSED };
	
	/**
	 * Returned by getName and printed by toString.
	 */
	private static final String PLAYER_NAME = "Exo";
	
	// Media track attribute used as its identifier
	private static final ExoHelper.MediaId TRACK_ID = ExoHelper.MediaId.LANG;
	
	/**
	 * Returned by getMediaTrackIndex when there is no player or no enabled track with the
	 * requested id; onRenderersBuilt tests for the same value through Integer.MIN_VALUE.
	 */
	private static final int INVALID_TACK = Integer.MIN_VALUE;
	/**
	 * Means a renderer has no active track: it is the index onMediaTrackSelected treats as
	 * disabled, and getMediaTrackIndex returns it for the subtitle id "no_subs_code".
	 */
	private static final int DISABLED_TRACK = -1;
	
	// Player states
	private static final int STATE_DESTROYED = 0x0; // To differ from ExoPlayer state
	private static final int STATE_IDLE = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_BUFFERING = 3;
	private static final int STATE_READY = 4;
	private static final int STATE_ENDED = 5;
	
	// Handler messages
	private static final int UPDATE_PLAYBACK_POSITION_MSG_DELAY = 1000;
	/**
	 * Message ids for EventHandler; position updates repeat every
	 * UPDATE_PLAYBACK_POSITION_MSG_DELAY ms.
	 */
	private static final int UPDATE_PLAYBACK_POSITION_MSG = 0x1;
	/**
	 * Minimum gap in ms between destroyPlayer and the next creation; at 0, createPlayer builds at
	 * once unless the wall clock has gone back since the destroy.
	 */
	private static final int CREATE_PLAYER_AFTER_DESTROY_DELAY = 0;
	private static final int CREATE_PLAYER_MSG = 0x2;
	
	/**
	 * Set only by surfaceCreated for the current view's holder, and cleared by surfaceDestroyed
	 * and destroySurface; isMediaViewReady() also requires mediaView to be non-null.
	 */
	private boolean isMediaViewReady;
	private final FrameLayout mediaViewPlaceholder;
	private ScalableVideoFrameLayout mediaView;
	private View spinner;
	private SubtitleLayout subsView;
	/**
	 * Kept even while no media view exists, and applied again by createSurface when the next view
	 * is inflated.
	 */
	private VideoScalingMode videoScalingMode = VideoScalingMode.ASPECT_FIT;
	/**
	 * Requested audio and subtitle languages, stored only after selectMediaTrack accepts them, and
	 * re-applied in onRenderersBuilt and onVideoSizeChanged.
	 */
	private String audioLang;
	private String subsLang;	
	/**
	 * Non-null only between a successful createPlayer and destroyPlayer; each getter that passes
	 * it to ExoHelper can therefore see null.
	 */
	private DemoPlayer player;
	/**
	 * Set when a new player is built or a rebind is detected, and cleared after the single
	 * prepare() call in createPlayer.
	 */
	private boolean isPlayerNeedsPrepare;
	/**
	 * Wall-clock ms of the last destroyPlayer that released a player; compared with now in
	 * createPlayer.
	 */
	private long playerDestroyEpoch;
	/**
	 * Switched only by pause (RESUMED to PAUSED) and resume (PAUSED to RESUMED); isBackground
	 * reports PAUSED.
	 */
	private State state = State.RESUMED;
	/**
	 * Never null: play and refreshPlaybackUrl replace it, and the initial empty session reports
	 * stopped, so runPlayer does nothing until play is called.
	 */
	private PlaybackSession playbackSession = new PlaybackSession();
	
	/**
	 * Becomes true after api.init has been called and stays true; runPlayer separately asks
	 * api.is_inited() whether that init has completed.
	 */
	private boolean isHolaStarted = false;
	/**
	 * Read once per instance from the application policies, so a policy change only affects
	 * adapters built afterwards.
	 */
	private final boolean isHolaEnabled = TheApplication.getPolicies().isHolaCdnEnabled();

	private static final DecimalFormat FLOAT_FMT = new DecimalFormat("#.###");
	/**
	 * Reusable number holders; each set(...) returns the holder so it can be passed straight to
	 * Log, so their values only hold within the call that set them.
	 */
	private final MutIntegral.Long scratchLong1 = new MutIntegral.Long();
	private final MutIntegral.Long scratchLong2 = new MutIntegral.Long();
	private final MutIntegral.Long scratchLong3 = new MutIntegral.Long();
	private final MutIntegral.Float scratchFloat = new MutIntegral.Float();
	/**
	 * Bound to the looper of the thread that builds the adapter, so all posted work (position
	 * polling, delayed creation, track selection) runs on that thread.
	 */
	private final EventHandler handler = new EventHandler(Looper.myLooper()); // Msg handler

	public PlayerAdapter(final FrameLayout mediaViewPlaceholder) {
		this.mediaViewPlaceholder = mediaViewPlaceholder;

		// If there is no network now, initHola returns without starting, and runPlayer tries again
		// before each player creation.
		if(isHolaEnabled){
			initHola();
		}
	}

	@Override
	public void destroy() {
		// The CDN api is shut down only if initHola actually reached api.init.
		super.destroy();

		if(isHolaEnabled && isHolaStarted) {
			api.uninit();
		}
	}

	@Override
	public void play(final String url, final PlaybackListener pl, final long pos, final String reason, final boolean hideView, final boolean startPaused) {
		// The two log calls are mutually exclusive: only verbose logging includes the URL.
		Log.sdIf(Log.PLAYBACK, Log.isAllowed(Log.VERBOSE), this,
			hideView ? "hide view" : "", startPaused ? "in paused state" : "", scratchLong1.set(pos), url);
		Log.sdIf(Log.PLAYBACK, ! Log.isAllowed(Log.VERBOSE), this,
			hideView ? "hide view" : "", startPaused ? "in paused state" : "", scratchLong1.set(pos));
		Log.eIf(Log.PLAYBACK, ! TextUtils.isEmpty(reason), this);

		// Ends the previous session first, so its listener sees it stopped before the new session
		// (with playWhenRendererReady = !startPaused) takes over.
		playbackSession.onStopped(false);
		playbackSession = new PlaybackSession(url, pl, pos, ! startPaused, 0L);
		Log.d(Log.PLAYBACK, this);

		if (hideView) {
			setMediaViewVisibility(false);
		}

		// The old player is always released, so runPlayer builds a fresh one for the new URL.
		destroyPlayer();

		runPlayer();
	}

	@Override
	public String getUrl() {
		return playbackSession.getUrl();
	}

	@Override
	public void refreshPlaybackUrl(final String url) {
		Log.sv(Log.PLAYBACK, this, url);
		
		if (playbackSession.isStopped()) {
			Log.e(Log.PLAYBACK, this); // Normally, shouldn't be
			return;
		}
		
		// copyWithUrl hands back the same instance when the URL is unchanged, which the identity
		// test below relies on; otherwise the copy keeps the rest of the session.
		final PlaybackSession cloneBeforeUrlChange = playbackSession.copyWithUrl(url);
		if (cloneBeforeUrlChange == playbackSession) { // No changes
			Log.e(Log.PLAYBACK, this);
			return;
		}

		Log.dIf(Log.PLAYBACK, false, this, "Old url:", playbackSession.getUrl());
		playbackSession = cloneBeforeUrlChange;
		Log.dIf(Log.PLAYBACK, false, this, "New url:", cloneBeforeUrlChange.getUrl());

		// Same restart path as play, but the session (and its position) is kept instead of being
		// recreated.
		destroyPlayer();

		runPlayer();
	}

	/**
	 * Re-entered from play, refreshPlaybackUrl, resume, surfaceCreated and the CDN load message;
	 * each call advances one step (create surface, wait, or create player), so it can be called
	 * repeatedly.
	 */
	private void runPlayer() { // Runs player according to current state
		Log.sv(Log.PLAYBACK, this);
		
		if (isBackground()) {
			return;
		}
		
		if (TextUtils.isEmpty(playbackSession.getUrl())) { // Hope never will be here
			Log.w(Log.PLAYBACK, this, "empty url");
			// Marks the session stopped so the check below returns and nothing is built for an
			// empty URL.
			playbackSession.onStopped(false);
		}
		
		Log.wIf(Log.PLAYBACK, playbackSession.isStopped(), this, "stopped");
		
		if (playbackSession.isStopped()) {
			return;
		}

		if(isHolaEnabled && !isHolaStarted) {
			initHola();
		}

		if (isMediaViewReady()) {
			// Surface is ready but the CDN api has not finished init; the load message handled in
			// initHola calls runPlayer again later.
			if(isHolaEnabled && isHolaStarted && !api.is_inited()){
				Log.trace(Log.PLAYBACK, this, "hola is not ready");

				return;
			}

			createPlayer();
		} else {
			Log.trace(Log.PLAYBACK, this, "media view not ready");
			
			// No player is built here: surfaceCreated for the new view sets isMediaViewReady and
			// calls runPlayer, which then takes the other branch.
			createSurface(); // Creates new media view
		}
	}

	/**
	 * Requires mediaView to be non-null, since the surface is taken from it at the end; runPlayer
	 * only calls it when the media view is ready.
	 */
	private void createPlayer() {
		Log.sv(Log.PLAYBACK, this);

		Log.wIf(Log.PLAYBACK, isBackground(), this);
		Log.wIf(Log.PLAYBACK, ! isMediaViewReady(), this);
		Log.wIf(Log.PLAYBACK, playbackSession.isStopped(), this);
		Log.eIf(Log.PLAYBACK, TextUtils.isEmpty(playbackSession.getUrl()), this);
		
		if (isBackground()) {
			return;
		}
		
		// Drops any pending delayed-creation message so a creation already running now is not
		// repeated by that message.
		handler.removeCreatePlayerMsgs();
		
		if (player == null) { // (Re)create player
			final long now = System.currentTimeMillis();
			
			// Time.now() >= destroyTime+delay
			if (now-playerDestroyEpoch >= CREATE_PLAYER_AFTER_DESTROY_DELAY) {
				try {
					final String url = playbackSession.getUrl();

					// The last argument tells ExoHelper to route through the CDN only when the api
					// was started; it is fixed for the life of this player.
					player = ExoHelper.createPlayer(getContext(), url, getUserAgent(), true, false, isHolaEnabled && isHolaStarted);
					player.addListener(this);
					player.addInfoListener(PlayerAdapter.this);
					player.setCaptionListener(PlayerAdapter.this);
					player.setMetadataListener(PlayerAdapter.this);
					player.setInternalErrorListener(PlayerAdapter.this);

					// A new player must be prepared once; the flag makes the block below do it.
					isPlayerNeedsPrepare = true;
					
					onPlayerCreated();
				} catch (Exception e) {
					Log.e(Log.PLAYBACK, e);
					onError(e);
				}
			} else { // Too early creation after player being destroyed
				final long createTime = playerDestroyEpoch + CREATE_PLAYER_AFTER_DESTROY_DELAY;
				final long delay = createTime - now;
				
				Log.trace(Log.PLAYBACK, this, "in", scratchLong1.set(delay), "ms");
				
				// CREATE_PLAYER_MSG calls createPlayer again after delay ms; returning here leaves
				// play state and surface untouched until then.
				handler.postCreatePlayerMsg(delay);

				// Refrain from playing and state updating until player is created
				return;
			}
		} else if (player.popTracks(true) == null) { // Rebind player
			isPlayerNeedsPrepare = true;
		}
		
		if (player != null) { // Player could be just created or not
			if (isPlayerNeedsPrepare) {
				player.prepare();
				isPlayerNeedsPrepare = false;
			}
			
			// Applies the intent stored by startPlayback/pausePlayback, even if those calls came
			// while no player existed.
			player.setPlayWhenReady(playbackSession.playWhenRendererReady());
			
			player.setSurface(((SurfaceView) mediaView.getVideoView()).getHolder().getSurface());
		}
	}

	@Override
	public void pause() { // App goes to background, clean up all stuff with media view
		Log.sv(Log.PLAYBACK, this);

		// Repeated pause calls do nothing after the first; resume is the only way back.
		if (state == State.RESUMED) {
			// Reads the real position from the player before it is destroyed, so resume restarts
			// from where playback was.
			updatePlaybackSession(true);
			if (playbackSession.isPrepared() && ! playbackSession.isLive()) {
				// Resume a little earlier than the position where playback was paused
				final long startPos = playbackSession.getPosition() - REWIND_PLAYBACK_POS_IN_PAUSE_MS;
				playbackSession.setPosition(startPos >= 0 ? startPos : 0);
			}
			// Player first, then surface: the player is released while its surface still exists.
			destroyPlayer();

			destroySurface();
			state = State.PAUSED;
			Log.d(Log.PLAYBACK, this);
			
			// onPaused(true) is raised only for a started session; the true argument distinguishes
			// this from a user pause in onStateChanged.
			if (playbackSession.isStarted()) {
				playbackSession.onPaused(true);
			}
		}
	}

	@Override
	public void resume() { // App returns from background
		Log.sv(Log.PLAYBACK, this);

		if (state == State.PAUSED) {
			state = State.RESUMED;
			Log.d(Log.PLAYBACK, this);
			// mediaView was removed by pause, so this call starts by creating a new surface view.
			runPlayer();
		}
	}

	/*
	 * SurfaceHolder.Callback
	 */

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Log.sv(Log.PLAYBACK, this);
		
		// Only the holder of the current media view makes it ready; a callback from an older view
		// leaves the flag alone but still reaches runPlayer.
		if (mediaView.getVideoView() != null && ((SurfaceView) mediaView.getVideoView()).getHolder() == holder) {
			isMediaViewReady = true;
			Log.d(Log.PLAYBACK, this, "media view ready");
		}
		
		// Logged as an error because pause should have removed the view; runPlayer returns early
		// in background anyway.
		Log.eIf(Log.PLAYBACK, isBackground(), this);

		runPlayer();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		Log.sv(Log.PLAYBACK, this,
			scratchLong1.set(width), scratchLong2.set(height), scratchLong3.set(format));
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		Log.sv(Log.PLAYBACK, this);
		
		// Cleared first so runPlayer will not bind a player to a surface that is going away.
		isMediaViewReady = false;
		if (player != null) {
			// Detaches the player from the surface and waits for it, so the player is not left
			// drawing to a destroyed surface.
			player.blockingClearSurface();
		}
	}

	// DemoPlayer admin

	private void destroyPlayer() {
		Log.sv(Log.PLAYBACK, this);
		handler.removeCreatePlayerMsgs(); // To be on safe side 
		
		if (player != null) {
			// Listeners are removed before release, so no callback reaches this adapter from the
			// released player.
			player.setInternalErrorListener(null);
			player.setMetadataListener(null);
			player.setCaptionListener(null);
			player.removeInfoListener(PlayerAdapter.this);
			player.removeListener(PlayerAdapter.this);
			Log.w(Log.PLAYBACK, this);
			player.release();
			player = null;

			// createPlayer measures the next creation from this time.
			playerDestroyEpoch = System.currentTimeMillis(); // Memorize time point
			Log.d(Log.PLAYBACK, this);

			if(isHolaEnabled && isHolaStarted) {
				api.detach();
			}
			// Runs only when a player was actually released, so session flags are reset once per
			// player.
			onPlayerDestroyed();
		}
	}

	/**
	 * Resets the per-player state in the session and views: no renderer running, no buffering, no
	 * spinner, no position polling, no subtitles.
	 */
	private void onPlayerDestroyed() {
		Log.sv(Log.PLAYBACK, this);

		// Nothing is rendered or buffered anymore
		playbackSession.setVideoRendererStarted(false);
		// Called for both values of the first argument so both buffering flags are cleared.
		playbackSession.setAudioRendererStarted(false);
		playbackSession.setAvBuffering(false, false);
		playbackSession.setAvBuffering(true, false);

		updateSpinnerVisibility();

		handler.removeUpdatePlaybackPositionMsgs();
		// An empty list makes onCues hide the subtitle view and clear its cues.
		onCues(Collections.<com.google.android.exoplayer.text.Cue>emptyList());
	}

	/**
	 * Hook called after a new player has been built and its listeners registered; it currently
	 * only logs.
	 */
	private void onPlayerCreated() {
		Log.sv(Log.PLAYBACK, this);
	}

	/**
	 * Does nothing if a media view already exists; otherwise builds the video view, spinner and
	 * subtitle layout together and adds both views to the placeholder.
	 */
	private void createSurface() {
		Log.sv(Log.PLAYBACK, this);

		if (mediaView == null) {
			isMediaViewReady = false;
			mediaView = (ScalableVideoFrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.scalable_video_frame, null, false);
			mediaView.setScaling(ExoHelper.toScalableVideoFrameLayoutScaling(videoScalingMode));
			if (DeviceBrandHelper.isSonyBravia2015AndroidTv()) {
				// Limit max video size on this device
				mediaView.setVideoViewMaxSize(1920, 1080);
			}
			
			((SurfaceView) mediaView.getVideoView()).getHolder().addCallback(this);
			
			// The video frame fills the placeholder; the subtitle layout is added afterwards, so
			// it sits above it in drawing order.
			mediaViewPlaceholder.addView(this.mediaView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

			spinner = this.mediaView.findViewById(R.id.video_frame_spinner);
			
			// mediaView and subsView are created and removed together, so no subtitle layout can
			// exist when there is no media view.
			Assertions.checkState(subsView == null);
			subsView = SubsView.create(getContext());
			subsView.setClickable(false);
			subsView.setVisibility(View.GONE);
			subsView.setForegroundColor(getSubsForegroundColor());
			subsView.setBackgroundColor(getSubsBackgroundColor());
			mediaViewPlaceholder.addView(subsView, SubsView.createLayout());
			
			// Screen stays on from view creation until keepMediaViewOn(false) in a pause, stop,
			// error or end state.
			keepMediaViewOn(true);
		}
	}
	
	/**
	 * Removes both views and drops the spinner reference; safe to call when they are already gone.
	 */
	private void destroySurface() {
		Log.sv(Log.PLAYBACK, this);
		
		if (mediaView != null) {
			mediaViewPlaceholder.removeView(mediaView);
			// The flag is cleared here as well, since a removed view may not report
			// surfaceDestroyed before a new one is built.
			isMediaViewReady = false;
			mediaView = null;
		}
		
		if (subsView != null) {
			mediaViewPlaceholder.removeView(subsView);
			subsView = null;
		}
		
		spinner = null; // Was created within media view
	}

	// IPlayer implementation
	
	@Override
	public String getName() {
		return PLAYER_NAME;
	}

	@Override
	public boolean isBackground() {
		return state == State.PAUSED;
	}

	@Override
	public boolean isID3SubtitlesEnabled() {
		return false;
	}
	
	@Override
	public void setID3SubtitlesEnabled(final boolean isEnabled) {
		Log.sv(Log.PLAYBACK, this, isEnabled ? "yes" : "no");
	}

	@Override
	public int getSelectedAudioLangIndex() {
		// Each language getter asks ExoHelper about the current player, so results reflect the
		// loaded playlist, not audioLang or subsLang.
		return ExoHelper.getEnabledSelectedMediaIndex(player, ExoHelper.MediaType.AUDIO); // player can be null here!
	}

	@Override
	public String getSelectedAudioLang() {
		return ExoHelper.MediaId.val(ExoHelper.getSelectedMedia(player, ExoHelper.MediaType.AUDIO), TRACK_ID);
	}
	
	@Override
	public List<String> getAudioLangs() {
		return ExoHelper.getEnabledMediaIds(player, ExoHelper.MediaType.AUDIO, TRACK_ID);
	}

	@Override
	public void setAudioLang(final String lang) {
		Log.sv(Log.PLAYBACK, this, lang);
		
		// selectMediaTrack returns true both when the track is already active and when a switch
		// was posted; only then is the choice remembered.
		if (selectMediaTrack(ExoHelper.MediaType.AUDIO, lang)) {
			audioLang = lang;
		} else {
			// Report the previously selected track again
			playbackSession.onAudioTrackChanged(audioLang);
		}
	}

	@Override
	public int getSelectedSubtitlesLangIndex() {
		return ExoHelper.getEnabledSelectedMediaIndex(player, ExoHelper.MediaType.SUBTITLES); // player can be null here!
	}
	
	@Override
	public String getSelectedSubtitlesLang() {
		return ExoHelper.MediaId.val(ExoHelper.getSelectedMedia(player, ExoHelper.MediaType.SUBTITLES), TRACK_ID);
	}
	
	@Override
	public List<String> getSubtitlesLangs() {
		return ExoHelper.getEnabledMediaIds(player, ExoHelper.MediaType.SUBTITLES, TRACK_ID);
	}

	@Override
	public void setSubtitlesLang(final String lang) {
		Log.sv(Log.PLAYBACK, this, lang);
		
		if (selectMediaTrack(ExoHelper.MediaType.SUBTITLES, lang)) {
			subsLang = lang;
		} else {
			// Report the previously selected track again
			playbackSession.onSubtitlesTrackChanged(subsLang);
		}
	}

	/**
	 * Intentionally empty: nothing is stored for audio tracks by this player.
	 */
	@Override public void saveAudioTracks() {}

	@Override
	public String getAudioTrackName(String lang) {
		// Looks up the enabled audio track whose language matches lang and returns its name, or
		// null when there is no player or no match.
		HlsMedia media = ExoHelper.findEnabledMedia(player, ExoHelper.MediaType.AUDIO, ExoHelper.MediaId.LANG, lang);
		return media != null ? media.name : null;
	}

	@Override
	public String getSubtitlesTrackName(String lang) {
		HlsMedia media = ExoHelper.findEnabledMedia(player, ExoHelper.MediaType.SUBTITLES, ExoHelper.MediaId.LANG, lang);
		return media != null ? media.name : null;
	}

	@Override
	public void setVideoScalingMode(final VideoScalingMode scaling) {
		Log.trace(Log.PLAYBACK, this, scaling);
		
		// An invalid or unchanged mode is ignored, so no change event is raised for it.
		if (VideoScalingMode.isValid(scaling) && scaling != videoScalingMode) {
			videoScalingMode = scaling;
			
			if (mediaView != null) {
				mediaView.setScaling(ExoHelper.toScalableVideoFrameLayoutScaling(videoScalingMode));
				// The session is told only when the change is applied to a live view; a mode set
				// without a view is applied silently by createSurface.
				playbackSession.onVideoScalingModeChanged(videoScalingMode);
			}
		}
	}
	
	@Override
	public boolean startPlayback() {
		Log.sv(Log.PLAYBACK, this);
		Log.eIf(Log.PLAYBACK, playbackSession.isStopped(), "stopped");
		
		// The play intent is stored in the session even without a player, but true is returned
		// only if a live player took it.
		if (! playbackSession.isStopped()) {
			playbackSession.setPlayWhenRendererReady(true);
			if (player != null) {
				player.setPlayWhenReady(true);
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean pausePlayback() {
		Log.sv(Log.PLAYBACK, this);
		Log.eIf(Log.PLAYBACK, playbackSession.isStopped(), "stopped");
		
		if (! playbackSession.isStopped()) {
			playbackSession.setPlayWhenRendererReady(false);
			if (player != null) {
				player.setPlayWhenReady(false);
				return true;
			}
		}
		
		return false;
	}

	@Override
	public boolean stopPlayback() {
		Log.sv(Log.PLAYBACK, this);

		// Captures the last position and duration from the player before any teardown, while
		// player is still set.
		updatePlaybackSession(true);
		setMediaViewVisibility(false); // Just hide surface view
		keepMediaViewOn(false);
		destroySurface();
		destroyPlayer();
		
		// Session ends last, after views and player are gone; the call always reports success.
		playbackSession.onStopped(false);
		
		return true;
	}

	// IPlaybackInfoExtractor

	@Override
	public boolean isLive() {
		return playbackSession.isLive();
	}

	@Override
	public long getCurrentBitrate() {
		return playbackSession.getBitrate();
	}

	@Override
	public long getMaxBitrate() {
		return playbackSession.getMaxVideoBitrate();
	}

	@Override
	public long getBandwidth() {
		return playbackSession.getBandwidth();
	}

	@Override
	public long getDuration() {
		return playbackSession.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return playbackSession.getPosition();
	}

	@Override
	public void seekTo(final long pos) {
		Log.sv(Log.PLAYBACK, this, scratchLong1.set(pos));
			
		// Without a player the seek is dropped; with one the position is first mapped by
		// toExoSeekPos against the player's duration, and that mapped value is stored and
		// reported.
		if (player != null) {
			final long exoSeekPos = ExoHelper.toExoSeekPos(pos, player.getDuration());
			player.seekTo(exoSeekPos);
			playbackSession.setPosition(exoSeekPos);
			playbackSession.onSeekCompleted(exoSeekPos);
		}
	}
	
	@Override
	public long getWindowBegin() {
		return playbackSession.getMinPosition();
	}
	
	@Override
	public long getWindowEnd() {
		return playbackSession.getMaxPosition();
	}
	
	@Override
	public VideoScalingMode getVideoScalingMode() {
		return videoScalingMode;
	}

	/**
	 * Always null for this player.
	 */
	@Override
	public String getDeviceId(Context context) {
		// This method is unsupported in Exo.
		return null;
	}

	@Override
	public long getLiveOffset() {
		// A fixed -1 for every call; no live offset is computed.
		return -1L;
	}

	@Override
	public boolean isPlayback() {
		return ! playbackSession.isStopped();
	}

	@Override
	public boolean isPlaybackPreparing() {
		return playbackSession.isPreparing();
	}
	
	@Override
	public boolean isPlaybackPrepared() {
		return playbackSession.isPrepared();
	}
	
	@Override
	public boolean isPlaybackStarted() {
		return playbackSession.isStarted();
	}

	/**
	 * When a renderer has started, the session's reported state decides; for example, a started
	 * session with playWhenRendererReady true counts as playing before its first frame.
	 */
	@Override
	public boolean isPlaybackPlaying() {
		if (playbackSession.isRendererStarted()) {
			return playbackSession.isPlaying();
		} else { // Nothing rendered yet: rely on the requested play state
			return playbackSession.isStarted() && playbackSession.playWhenRendererReady();
		}
	}

	@Override
	public boolean isPlaybackPaused() {
		if (playbackSession.isRendererStarted()) {
			return playbackSession.isPaused();
		} else { // Nothing rendered yet: rely on the requested play state
			return playbackSession.isStarted() && ! playbackSession.playWhenRendererReady();
		}
	}

	@Override
	public boolean isPlaybackStopped() {
		return playbackSession.isStopped();
	}

	@Override
	public boolean isVideoBuffering() {
		return playbackSession.isVideoBuffering();
	}

	@Override
	public boolean isAudioBuffering() {
		return playbackSession.isAudioBuffering();
	}

	@Override
	public boolean isRendererStarted() {
		return playbackSession.isVideoRendererStarted() || playbackSession.isAudioRendererStarted();
	}

	@Override
	public ExceptionWithErrorCode getPlaybackError() {
		// An error is reported only once the session is stopped; a running session gives null even
		// after warnings.
		return playbackSession.isStopped() ? playbackSession.getStoppedError() : null;
	}
	
	@Override
	public long getPlaybackStartDuration() {
		return playbackSession.getStartDuration();
	}
	
	@Override
	public long getPlaybackStartAverageDuration() {
		return PlaybackSession.getStartAverageDuration();
	}
	
	/*
	 * DemoPlayer.Id3MetadataListener
	 */
	@Override
	public void onId3Metadata(Map<String, Object> metadata) {
		Log.e(Log.PLAYBACK, this, "unimplemented");
	}
	
	/*
	 * DemoPlayer.CaptionListener
	 */
	@Override
	public void onCues(final List<Cue> cues) {
		Log.sv(Log.PLAYBACK, this);

		if (subsView != null) {
			subsView.setVisibility(cues != null && ! cues.isEmpty() ? View.VISIBLE : View.GONE);
			subsView.setCues(cues);
		}
	}
	
	/*
	 * DemoPlayer.InfoListener
	 */
	
	@Override 
	public void onVideoFormatEnabled(final Format formatEnabled, final int trigger, final int mediaTimeMs) {
		Log.sv(Log.PLAYBACK, this);
		
		// Updates only when the view already knows an aspect ratio, keeping its current pixel
		// ratio and taking width and height from the new format.
		if (mediaView != null && mediaView.getVideoAspectRatio() > 0) {
			mediaView.setVideoSizeAttributes(formatEnabled.width, formatEnabled.height, mediaView.getVideoPixelWidthAspectRatio());
		}
	}
	
	@Override
	public void onAudioFormatEnabled(final Format formatEnabled, final int trigger, final int mediaTimeMs) {}

	@Override
	public void onDroppedFrames(final int count, final long elapsed) {
		Log.w(Log.PLAYBACK, scratchLong1.set(count), scratchLong2.set(elapsed));
	}
	
	/**
	 * Invoked when bandwidth estimate is updated.
	 *
	 * @param elapsed The time taken to fetch the previous chunk in milliseconds.
	 * @param bytes The number of bytes transferred.
	 * @param bitrateEstimate The current bandwidth estimate in bits/sec.
	 */
	@Override
	public void onBandwidthSample(final int elapsed, final long bytes, final long bitrateEstimate) {
		Log.sv(Log.PLAYBACK, this,
			scratchLong1.set(elapsed), scratchLong2.set(bytes), scratchLong3.set(bitrateEstimate));
		
		// The raw bits/sec estimate is passed through toEffectiveBitrate before it is stored as
		// the session bandwidth.
		playbackSession.setBandwidth((long) ExoHelper.toEffectiveBitrate(bitrateEstimate));
	}

	@Override
	public void onSeekRangeChanged(final TimeRange seekRange) {
		Log.trace(Log.PLAYBACK, this);
	}

	@Override
	public void onLoadStarted(final int sourceId, final long length, final int type, final int trigger, final Format format, final int mediaStartTimeMs, final int mediaEndTimeMs) {}

	@Override
	public void onLoadCompleted(final int sourceId, final long bytesLoaded, final int type, final int trigger, final Format format, final int mediaStartTimeMs, final int mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs) {}

	@Override
	public void onDecoderInitialized(final String decoderName, final long elapsedRealtimeMs, final long initializationDurationMs) {}

	/**
	 * Invoked when a media track is selected.
	 *
	 * @param rendererIndex The index of the renderer.
	 * @param selectedTrackIndex The index of the selected track within group of tracks associated
	 *     with the renderer. A negative value indicates renderer is disabled.
	 */
	@Override
	public void onMediaTrackSelected(final int rendererIndex, final int selectedTrackIndex) {
		Log.sv(Log.PLAYBACK, this,
			scratchLong1.set(rendererIndex), scratchLong2.set(selectedTrackIndex));
		
		// Maps the renderer index to AUDIO, SUBTITLES or another type; only the first two are
		// reported below.
		final ExoHelper.MediaType type = ExoHelper.MediaType.fromTrack(rendererIndex);
		
		Log.wIf(Log.PLAYBACK, selectedTrackIndex == DISABLED_TRACK, type, "disabled");
		
		String lang = null;
		
		// A disabled renderer reports a null language, so listeners learn the track was turned
		// off.
		if (selectedTrackIndex != DISABLED_TRACK) { // Is track disabled?
			final HlsMedia m = ExoHelper.getSelectedMedia(player, type);
			Log.eIf(Log.PLAYBACK, m == null, "No", type, "selected");
			
			if (m != null) {
				// The selected media index should equal the reported index; a mismatch is only
				// logged and its language is still used.
				Log.eIf(Log.PLAYBACK, m.index != selectedTrackIndex, "Bad", type, "index");
				lang = m.language;
				Log.i(Log.PLAYBACK, type, lang);
			}
		}
		
		if (type == ExoHelper.MediaType.SUBTITLES) {
			playbackSession.onSubtitlesTrackChanged(lang);
		} else if (type == ExoHelper.MediaType.AUDIO) {
			playbackSession.onAudioTrackChanged(lang);
		}
	}

	@Override
	public void onVideoScalingModeChanged(final int mode) {
		Log.sv(Log.PLAYBACK, this, scratchLong1.set(mode));
	}

	/**
	 * Runs when the renderers are built, before playback starts, so writing into
	 * selectedTrackIndexs picks the desired tracks from the start.
	 */
	@Override
	public void onRenderersBuilt(int[] selectedTrackIndexs) {
		Log.sv(Log.PLAYBACK, this);

		if(Log.isAllowed(Log.VERBOSE)) {
			ExoHelper.dumpHlsMasterPlaylist(player);
		}

		// The maximum video bitrate is read from the player's playlist and stored once per build.
		playbackSession.setMaxVideoBitrate(ExoHelper.getMaxVideoBitrate(player));

		final int trackIndex = getMediaTrackIndex(ExoHelper.MediaType.AUDIO, audioLang);
		// A subtitle id of "no_subs_code" yields DISABLED_TRACK (-1), which passes this test and
		// disables subtitles.
		if (trackIndex != Integer.MIN_VALUE) {
			selectedTrackIndexs[ExoHelper.MediaType.AUDIO.track()] = trackIndex;
			onMediaTrackSelected(ExoHelper.MediaType.AUDIO.track(), trackIndex);
		}
		
		final int subsIndex = getMediaTrackIndex(ExoHelper.MediaType.SUBTITLES, subsLang);
		if (subsIndex != Integer.MIN_VALUE) {
			selectedTrackIndexs[ExoHelper.MediaType.SUBTITLES.track()] = subsIndex;
			onMediaTrackSelected(ExoHelper.MediaType.SUBTITLES.track(), subsIndex);
		}
	}

	@Override
	public void onDrawnToSurface(final Surface surface) {
		Log.sv(Log.PLAYBACK, this);

		// First frame has been rendered, show the media view
		playbackSession.setVideoRendererStarted(true);
		// Undoes the hiding done by play(hideView) or by stop, once there is a frame to show.
		setMediaViewVisibility(true);
	}

	/*
	 * DemoPlayer.Listener admin
	 */
	
	@Override
	public void onPlaybackPrepared() {
		Log.sv(Log.PLAYBACK, this);
		
		Log.eIf(Log.PLAYBACK, player == null, this);
		// Records audio and video presence before polling starts, so later state changes see the
		// right track flags.
		playbackSession.onPrepared();
		playbackSession.setHasAudio(haveAudioTracks());
		playbackSession.setHasVideo(haveVideoTracks());

		// Starts the once-per-second polling that keeps position and spinner current.
		handler.postUpdatePlaybackPositionMsg();
		
		// Passing false updates only the duration, keeping the session position as the requested
		// start so the seek below goes there.
		updatePlaybackSession(false); // Updated duration
		
		Log.eIf(Log.PLAYBACK, player == null, this);
		if (! playbackSession.isLive()) {
			// Don't call player directly
			seekTo(playbackSession.getPosition());
		}
	}

	@Override
	public void onError(final Exception e) {
		Log.e(Log.PLAYBACK, this, e);
		
		// The error code is built before teardown, and the session is updated while the player
		// still exists so its last position is kept.
		final ExceptionWithErrorCode errorCode = ExoHelper.createPlaybackException(e);
		
		updatePlaybackSession(true); // Extract last information from stopped player
		destroyPlayer();
		
		keepMediaViewOn(false);
		setMediaViewVisibility(false);
		
		// Stopping the session with an error code makes getPlaybackError return it.
		playbackSession.onStopped(errorCode);
	}
	
	@Override
	public void onStateChanged(final boolean playWhenReady, final int playbackState) {
		Log.sv(Log.PLAYBACK, this);
		
		switch (playbackState) {
			// Idle: neither renderer runs, and the spinner is re-evaluated from the session flags.
			case STATE_IDLE:
				playbackSession.setVideoRendererStarted(false);
				playbackSession.setAudioRendererStarted(false);
				updateSpinnerVisibility();
				break;
			case STATE_PREPARING:
				// Preparing starts the session's preparing phase and clears all renderer and
				// buffering flags.
				playbackSession.onPreparing();
				playbackSession.setVideoRendererStarted(false);
				playbackSession.setAudioRendererStarted(false);
				playbackSession.setAvBuffering(false, false);
				playbackSession.setAvBuffering(true, false);
				updateSpinnerVisibility();
				break;
			case STATE_BUFFERING:
				playbackSession.setAvBuffering(false, true);
				playbackSession.setAvBuffering(true, true);
				updateSpinnerVisibility();
				break;
			case STATE_READY: // Able to render buffered content
				// Only the audio flag is set here; the video flag is set in onDrawnToSurface, when
				// a frame is actually drawn.
				if (haveAudioTracks()) {
					playbackSession.setAudioRendererStarted(true);
				}
				
				playbackSession.setAvBuffering(false, false);
				playbackSession.setAvBuffering(true, false);
				updateSpinnerVisibility();
				if (playWhenReady) {
					playbackSession.onPlaying();
				} else {
					playbackSession.onPaused(false);
				}
				
				// The screen is kept on only while the player is set to play.
				keepMediaViewOn(playWhenReady);
				break;
			case STATE_ENDED: // Playback reached the end
				// The end of media stops the session normally and halts position polling; the
				// player itself is kept until the next destroy.
				playbackSession.onStopped(true);
				playbackSession.setAudioRendererStarted(false);
				playbackSession.setAvBuffering(false, false);
				playbackSession.setAvBuffering(true, false);
				updateSpinnerVisibility();
				keepMediaViewOn(false);
				handler.removeUpdatePlaybackPositionMsgs();
				break;
			default:
				// Unknown states are only logged, and the session is left unchanged.
				Log.e(Log.PLAYBACK, this, scratchLong1.set(playbackState));
				break;
		}
	}
	
	@Override
	public void onVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
		Log.sv(Log.PLAYBACK, scratchLong1.set(width), scratchLong2.set(height), scratchFloat.set(pixelWidthHeightRatio));
		
		// Re-check tracks selection
		selectMediaTrack(ExoHelper.MediaType.SUBTITLES, subsLang);
		selectMediaTrack(ExoHelper.MediaType.AUDIO, audioLang);
		
		if (mediaView != null) {
			mediaView.setVideoSizeAttributes(width, height, pixelWidthHeightRatio);
		}
	}
	
	/*
	 * DemoPlayer.InternalErrorListener
	 */

	@Override
	public void onRendererInitializationError(final Exception e) {
		// Internal renderer, audio, decoder and DRM errors are only logged; they do not stop the
		// session.
		Log.w(Log.PLAYBACK, this, e);
	}

	@Override 
	public void onAudioTrackInitializationError(final AudioTrack.InitializationException e) {
		Log.w(Log.PLAYBACK, this, e);
	}

	@Override
	public void onAudioTrackWriteError(final AudioTrack.WriteException e) {
		Log.w(Log.PLAYBACK, this, e);
	}
	
	@Override
	public void onDecoderInitializationError(final MediaCodecTrackRenderer.DecoderInitializationException e) {
		Log.w(Log.PLAYBACK, this, e);
	}

	@Override
	public void onCryptoError(final MediaCodec.CryptoException e) {
		Log.w(Log.PLAYBACK, this, e);
	}
	
	@Override
	public void onDrmSessionManagerError(final Exception e) {
		Log.w(Log.PLAYBACK, this, e);
	}

	@Override
	public void onManifestLoadingAttemptError(int attempt, int position, IOException e) {
		Log.w(Log.PLAYBACK, this, scratchLong1.set(attempt), e);
		
		// Manifest and load errors are reported as session warnings; playback goes on, and onError
		// is the only stop path.
		final ExceptionWithErrorCode errorCode = ExoHelper.createPlaybackException(e);

		playbackSession.onWarning(errorCode);
	}

	/**
	 * Invoked when a load error has occurred.
	 */
	@Override
	public void onLoadError(final int sourceId, final int position, final int bytesLoaded, final IOException e) {
		Log.w(Log.PLAYBACK, this, "attempt:", scratchLong1.set(sourceId), e);
		
		final ExceptionWithErrorCode errorCode = ExoHelper.createPlaybackException(e);

		playbackSession.onWarning(errorCode);
	}
	
	/**
	 * Asynchronous tasks admin
	 */
	
	private final class EventHandler extends Handler {
		
		public EventHandler(final Looper looper) {
			super(looper);
		}

		/**
		 * Helper methods always take care of existing messages first, except postCreatePlayerMsg;
		 * createPlayer removes that message itself before posting.
		 */
		public void removeCreatePlayerMsgs() {
			removeMessages(CREATE_PLAYER_MSG);
		}

		public void postCreatePlayerMsg(final long callDelay) {
			sendEmptyMessageDelayed(CREATE_PLAYER_MSG, callDelay);
		}
		
		public void postUpdatePlaybackPositionMsg() {
			// Removing before sending keeps at most one position message queued.
			removeMessages(UPDATE_PLAYBACK_POSITION_MSG);
			sendEmptyMessageDelayed(UPDATE_PLAYBACK_POSITION_MSG, UPDATE_PLAYBACK_POSITION_MSG_DELAY);
		}

		public void removeUpdatePlaybackPositionMsgs() {
			removeMessages(UPDATE_PLAYBACK_POSITION_MSG);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				// Periodic playback progress update; also refreshes spinner visibility
				case UPDATE_PLAYBACK_POSITION_MSG: {
					// Re-posts before doing the work, so polling repeats every 1000 ms until
					// removeUpdatePlaybackPositionMsgs is called on destroy or end.
					postUpdatePlaybackPositionMsg();
					updatePlaybackSession(true);
					updateSpinnerVisibility();
					break;
				}

				// Delayed player creation after destruction
				case CREATE_PLAYER_MSG: {
					// Runs createPlayer again after the delay set in createPlayer; it rechecks
					// background state itself.
					createPlayer();
					break;
				}
				
				default: {
					super.handleMessage(msg);
				}
			}
		}

	}
	
	/*
	 *
	 *  Private admin
	 * 
	 */
	
	private void updatePlaybackSession(final boolean updateActualPosition) {
		final int playerState = getPlayerState();
		if (playerState == STATE_BUFFERING || playerState == STATE_READY || playerState == STATE_ENDED) {
			playbackSession.setIsLive(ExoHelper.isLivePlayback(player));
			playbackSession.onVideoBitrateChanged(ExoHelper.getPlayingVideoBitrate(player));

			if (updateActualPosition) {
				final long exoDur = player.getDuration();
				final long exoPos = player.getCurrentPosition();
				// Duration and position are stored in one call, with the position converted
				// relative to the raw duration.
				playbackSession.setDurationPosition(ExoHelper.toDur(exoDur), ExoHelper.toPos(exoPos, exoDur));
			} else {
				playbackSession.setDuration(ExoHelper.toDur(player.getDuration()));
			}
		}
	}

	private void initHola(){
		if(isHolaEnabled) {

			NetworkInfo networkInfo = TheApplication.getConnectivityManager().getActiveNetworkInfo();
			// Without a connected or connecting network, init is skipped and isHolaStarted stays
			// false, so runPlayer retries later.
			if(networkInfo == null || !networkInfo.isConnectedOrConnecting()){
				Log.w(Log.PLAYBACK, "not calling hola init due to absence of network connection");
				return;
			}

			final Bundle userData = new Bundle();
			// The mode and customer values passed to init come from string resources.
			userData.putString("hola_mode", TextHelper.getString(R.string.hola_mode));

			// The load callback arrives on this thread's looper and restarts runPlayer, which was
			// waiting on api.is_inited().
			final Handler holaHandler = new Handler(Looper.myLooper()) {

				@Override
				public void handleMessage(Message msg) {

					switch(msg.what) {
						case 4: // Hola CDN loaded
							Log.trace(Log.PLAYBACK, this, "hola cdn is loaded");
							runPlayer();
							break;

						default:
							super.handleMessage(msg);
							break;
					}
				}
			};

			api.init(TheApplication.getAppContext(), TextHelper.getString(R.string.hola_customer), userData, holaHandler);
			// Set right after api.init is called, not when it completes; runPlayer checks
			// completion through api.is_inited().
			isHolaStarted = true;
		}
	}

	private int getPlayerState() {
		// Gives STATE_DESTROYED (0) when there is no player, so callers can compare states without
		// a null check.
		return player != null ? player.getPlaybackState() : STATE_DESTROYED;
	}
	
	private boolean haveAudioTracks() {
		return player != null && player.getTrackCount(1) > 0; // Audio renderer
	}
	
	private boolean haveVideoTracks() {
		return player != null && player.getTrackCount(0) > 0; // Video renderer
	}
	
	/**
	 * Text form of the player state for toString; the ready state is split by the play-when-ready
	 * flag, and an unknown value gives "???".
	 */
	private String dumpPlayerState() {
		final int state = getPlayerState();
		switch (state) {
			case STATE_IDLE: return "IDLE";
			case STATE_PREPARING: return "PREPARING";
			case STATE_BUFFERING: return "BUFFERING";
			case STATE_READY: return player.getPlayWhenReady() ? "PLAYING" : "PAUSED";
			case STATE_ENDED: return "COMPLETED";
			case STATE_DESTROYED: return "\u00F8";
		}
		return "???";
	}

	private int getMediaTrackIndex(final ExoHelper.MediaType mediaType, final String mediaId) {
		if (player == null) {
			return INVALID_TACK;
		}
		
		// This literal id turns subtitles off; it is checked before any track lookup.
		if (mediaType == ExoHelper.MediaType.SUBTITLES && "no_subs_code".equalsIgnoreCase(mediaId)) {
			return DISABLED_TRACK;
		}
		
		final HlsMedia m = ExoHelper.getEnabledMedia(player, mediaType, TRACK_ID, mediaId);
		return m != null ? m.index : INVALID_TACK;
	}
	
	/**
	 * Returns false when there is no player or no matching track; returns true when the track is
	 * already active or a switch has been posted.
	 */
	private boolean selectMediaTrack(final ExoHelper.MediaType mediaType, final String mediaId) {
		Log.sv(Log.PLAYBACK, this, mediaType, mediaId);
		
		final int trackIndex = getMediaTrackIndex(mediaType, mediaId);
		if (trackIndex == INVALID_TACK) {
			return false;
		}
		
		// player is non-null here because getMediaTrackIndex returned INVALID_TACK when it was
		// null.
		if (trackIndex == player.getSelectedTrackIndex(mediaType.track())) {
			return true;
		}
		
		// Select the track later on the handler's thread
		handler.post(new Runnable() {
			public void run() {
				// Checked again at run time because the player can be destroyed between posting
				// and running.
				if (player != null) {
					player.selectTrack(mediaType.track(), trackIndex); 
				}
			}
		});
		
		return true;
	}
	
	private boolean isMediaViewReady() {
		return mediaView != null && isMediaViewReady;
	}
	
	// Hide/show mediaView by moving it horizontally instead of changing its visibility
	private void setMediaViewVisibility(final boolean isShow) {
		Log.sv(Log.PLAYBACK, this, isShow ? "yes" : "no");

		if (mediaView != null) {
			final float translationX = isShow ? 0 : MEDIAVIEW_HIDE_TRANSLATION_X;

			// Skips the call when the view already has this offset.
			if (mediaView.getTranslationX() != translationX) {
				Log.trace(Log.PLAYBACK, this, "translation by x:", scratchFloat.set(translationX));
				mediaView.setTranslationX(translationX);
				Log.trace(Log.PLAYBACK, scratchFloat.set(mediaView.getTranslationX()));
			}
		}
	}
	
	// Show spinner if media is not ready to start playback 
	private void updateSpinnerVisibility() {
		if (spinner != null) {
			final int playerState = getPlayerState();
			// The spinner shows only after a renderer has started, and then only while buffering
			// or while a prepared, running session has its player destroyed, preparing or
			// buffering.
			final boolean isShowSpinner = playbackSession.isRendererStarted() 
				&& (isAudioBuffering() || isVideoBuffering()
					|| (playbackSession.isPrepared() && ! playbackSession.isStopped()
						&& (playerState == STATE_DESTROYED || playerState == STATE_PREPARING || playerState == STATE_BUFFERING)));
			
			// Acts only on a real change; any running fade is cancelled so an old animation cannot
			// override the new visibility.
			if ((isShowSpinner ? View.VISIBLE : View.GONE) != spinner.getVisibility()) {
				Log.trace(Log.PLAYBACK, this, isShowSpinner ? "show" : "hide");
				Animation animation = spinner.getAnimation();
				if (animation != null) {
					animation.cancel();
				}
				spinner.setVisibility(isShowSpinner ? View.VISIBLE : View.GONE);

				if(isShowSpinner){
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					// The fade-in waits 1500 ms and then lasts 300 ms, so short buffering pauses
					// end before the spinner becomes visible.
					anim.setStartOffset(1500);
					anim.setDuration(300);
					spinner.startAnimation(anim);
				}
			}
		}
	}

	private int getSubsBackgroundColor(){
		// Context.getColor exists from API 23 (M); older versions use the Resources method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getContext().getColor(R.color.playback_subs_background);
		} else {
			return getContext().getResources().getColor(R.color.playback_subs_background);
		}
	}

	private int getSubsForegroundColor(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getContext().getColor(R.color.playback_subs_foreground);
		} else {
			return getContext().getResources().getColor(R.color.playback_subs_foreground);
		}
	}

	// Keeps the screen on while the media view is shown
	private void keepMediaViewOn(final boolean keepOn) {
		// Does nothing when no media view exists.
		if (mediaView != null) {
			mediaView.setKeepScreenOn(keepOn);
			Log.d(Log.PLAYBACK, this, keepOn ? "yes" : "no");
		}
	}

	private static String getUserAgent() {
		return TheApplication.getConfigManager().getUserAgent();
	}
	
	/**
	 * Every context comes from the placeholder passed to the constructor.
	 */
	private Context getContext() {
		return mediaViewPlaceholder.getContext();
	}



	@Override
	public String toString() {
		// Builds text of the form [state|Exo:player state|plb:session]; 92 is only the builder's
		// starting capacity.
		return new StringBuilder(92)
			.append('[').append(state).append('|').append(PLAYER_NAME).append(':').append(dumpPlayerState())
			.append('|').append("plb:").append(playbackSession)
			.append(']').toString();
	}

}
