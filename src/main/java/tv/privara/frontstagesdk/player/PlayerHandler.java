/*
 * Wraps a JustPlayer created over a media container and routes control of it through this
 * Handler's looper thread. Callers either send the public MESSAGE_ codes, which handleMessage
 * dispatches, or call methods that act at once when already on the looper thread and otherwise
 * enqueue the work. Stopping clears queued control messages so that nothing sent before the stop
 * acts on the stopped player. Getters read the player directly on the calling thread. The
 * constructor also registers a device-id generator with the config manager that asks the player.
 */
package tv.privara.frontstagesdk.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.ConfigManager;
import tv.privara.frontstagesdk.util.DeviceBrandHelper;
import tv.privara.frontstagesdk.util.Log;

public class PlayerHandler extends Handler {
	
	/**
	 * Values for arg1 of MESSAGE_SUBTITLES; any arg1 other than 1 turns subtitles off.
	 */
	public static final int MESSAGE_SUBTITLES_ON = 1;
	public static final int MESSAGE_SUBTITLES_OFF = 0;

	public static final int MESSAGE_SUBTITLES = 15;
	/**
	 * Bundle key for the subtitle language sent with MESSAGE_SET_SUBTITLE, read through
	 * msg.getData().
	 */
	public static final String MESSAGE_SUBTITLE_CODE_ISO3_KEY = "subtitle_mw_id_key";
	public static final int MESSAGE_SET_SUBTITLE = 19;
	
	public static final int MESSAGE_SET_AUDIO = 16;
	/**
	 * Bundle key for the audio language sent with MESSAGE_SET_AUDIO.
	 */
	public static final String MESSAGE_AUIDO_CODE_ISO3_KEY = "audio_mw_id_key";
	
	public static final int MESSAGE_SET_VIDEO_SCALINGMODE = 18;
	
	public static final int MESSAGE_PLAYER_SWITCH_PLAYBACK = 20;
	public static final int MESSAGE_PLAYER_PAUSE = 2;         	
    public static final int MESSAGE_PLAYER_SEEK = 6;
    public static final int MESSAGE_PLAYER_PLAY = 3;
    public static final int MESSAGE_REFRESH_PLAYBACK_URL = 21;
    
    
	/**
	 * Internal code for a stop requested off the looper thread; its value 1 does not clash with
	 * any of the public message codes.
	 */
	private static final int MESSAGE_STOP_VIDEO = 1;
    
	/**
	 * Below Lollipop the view is always removed on pause; on Lollipop and later it is kept only
	 * for the listed device models.
	 */
	private static boolean removePlayerViewOnPause() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}

		
		return !(DeviceBrandHelper.isSonyBravia2015AndroidTv() ||
			DeviceBrandHelper.isAnySonyAndroidTV() ||
			DeviceBrandHelper.isSonyXperiaZ2Tablet() ||
			DeviceBrandHelper.isSonyXperiaZUltraPhone() ||
			DeviceBrandHelper.isAsusNexus7RazorgPhone());
	}
	
	private final JustPlayer mPlayer;

	/**
	 * The superclass's no-argument constructor binds this Handler to the calling thread's Looper,
	 * so it must be constructed on a thread that has one.
	 */
	public PlayerHandler(final Context context, final FrameLayout mediaContainer) {
		mPlayer = JustPlayer.Factory.newInstance(mediaContainer);
		
		// Must run after mPlayer is assigned, since it configures the player.
		setRemovePlayerViewWhenPaused(removePlayerViewOnPause());
        
        // The generator keeps the given Context and asks the player each time it is invoked.
        TheApplication.getConfigManager().setDeviceIdGenerator(new ConfigManager.DeviceIdGenerator() {            
            @Override
            public String generate() {
                return getDeviceId(context);
            }
        });
	}
	
	public String getDeviceId(final Context context) {
        return mPlayer.getDeviceId(context);
    }


	private void setRemovePlayerViewWhenPaused(boolean mRemovePlayerViewOnPause) {
		Log.sv(Log.PLAYBACK, mRemovePlayerViewOnPause);
		
		mPlayer.setRemoveMediaViewWhenPaused(mRemovePlayerViewOnPause);
	}
    
	public void stopPlayer() {
		Log.sd(Log.PLAYBACK);
		
		// If the caller is on this Handler's thread the stop runs now; otherwise a stop message is
		// queued, and handling it calls stopPlayer again, this time taking the first branch.
		if (Looper.myLooper() != null && Looper.myLooper().getThread() == this.getLooper().getThread()) {
			 mPlayer.stopPlayback();
			 
			 // Drops pending control messages, including repeated stops; Runnables posted by
			 // messagePlay or messageSeekVideo are not removed by these calls.
			 removeMessagesAfterStopMessage();
		} 
		else {
			Log.w(Log.PLAYBACK);
			
			obtainMessage(MESSAGE_STOP_VIDEO).sendToTarget();
		}
    }
	
	public String getUrl() {
		return mPlayer.getUrl();
	}
	
	public void refreshPlaybackUrl(final String url) {
		Log.sv(Log.PLAYBACK);
		
		// Same thread check as stopPlayer; off-thread, the URL travels as msg.obj.
		if (Looper.myLooper() != null && Looper.myLooper().getThread() == this.getLooper().getThread()) {
			mPlayer.refreshPlaybackUrl(url);
		}
		else {
			obtainMessage(MESSAGE_REFRESH_PLAYBACK_URL, url).sendToTarget();
		}
	}
	@Override
    public void handleMessage(final Message msg) {
    	// Runs on this Handler's looper thread.
    	switch (msg.what) {
    		case MESSAGE_STOP_VIDEO:    
    			stopPlayer();
    			break;
    			
            case MESSAGE_PLAYER_PAUSE:       	
            	// Play and pause are applied only from the opposite state; otherwise the message
            	// is ignored.
            	if(isPlaybackPlaying()) {
            		pausePlayer();
            	}
            	break;
            	
            case MESSAGE_PLAYER_PLAY:
            	if(isPlaybackPaused()) {
            		startPlayer();
            	}
            	break;
            case MESSAGE_SET_VIDEO_SCALINGMODE: 
            	// msg.obj must be a VideoScalingMode, or the cast throws ClassCastException.
            	mPlayer.setVideoScalingMode((VideoScalingMode) msg.obj);
            	break;
            	
            // Toggles between playing and paused; in any other state nothing happens.
            case MESSAGE_PLAYER_SWITCH_PLAYBACK: 
            	if(isPlaybackPaused()) {
            		startPlayer();
            	}
            	else if(isPlaybackPlaying()) {
            		pausePlayer();
            	}
            	break; 
            	
            case MESSAGE_SUBTITLES:
                mPlayer.setID3SubtitlesEnabled(msg.arg1 == MESSAGE_SUBTITLES_ON);
                break;
                
            case MESSAGE_SET_AUDIO: {
                // When no Bundle or key was set, getString returns null and null is passed to the
                // player.
                String audioCodeISO3 = msg.getData().getString(MESSAGE_AUIDO_CODE_ISO3_KEY);
                mPlayer.setAudioLang(audioCodeISO3);
                break;
            }

            case MESSAGE_SET_SUBTITLE: {
                String subsCodeISO3 = msg.getData().getString(MESSAGE_SUBTITLE_CODE_ISO3_KEY);
                mPlayer.setSubtitlesLang(subsCodeISO3);
                break;
            }
            
            case MESSAGE_REFRESH_PLAYBACK_URL: {
                // A null or non-String obj is ignored.
                if(msg.obj instanceof String) {
                    mPlayer.refreshPlaybackUrl((String)msg.obj);
                }
                break;
            }
            	
            default:
            	break;
    	}
	}
    
	
    private void removeMessagesAfterStopMessage() {
    	removeMessages(MESSAGE_STOP_VIDEO);
    	removeMessages(MESSAGE_PLAYER_SWITCH_PLAYBACK);
    	removeMessages(MESSAGE_PLAYER_PLAY);
    	removeMessages(MESSAGE_PLAYER_PAUSE);
    	removeMessages(MESSAGE_PLAYER_SEEK);
    	removeMessages(MESSAGE_SUBTITLES);
    	removeMessages(MESSAGE_SET_AUDIO);
    	removeMessages(MESSAGE_SET_SUBTITLE);
    	removeMessages(MESSAGE_SET_VIDEO_SCALINGMODE);
        removeMessages(MESSAGE_REFRESH_PLAYBACK_URL);
 	}
	
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.sv(Log.PLAYBACK);
		
		mPlayer.onConfigurationChanged(newConfig);
	}

	/**
	 * Always posted, even from the looper thread, so it runs after any work already queued.
	 */
	public void messagePlay(final String url, final JustPlayer.PlaybackListener playbackListener, final long position, final boolean hideView, final boolean inPaused) {
		post(new Runnable() {		
			@Override
			public void run() {
				mPlayer.play(url, playbackListener, position, hideView, inPaused);
			}
		});
	}
	
	
	public void messageSeekVideo(final long mSeconds) {
		post(new Runnable() {		
			@Override
			public void run() {
				mPlayer.seekTo(mSeconds);
			}
		});
	}
	
	/**
	 * Calls made on the returned player bypass the thread routing done here.
	 */
	public JustPlayer getPlayer() {
        return mPlayer;
	}
    
	public boolean isID3SubtitlesEnabled() {
		return mPlayer.isID3SubtitlesEnabled();
	}
	
	public String getSelectedOrDefaultAudioCodeISO3() {
		return  mPlayer.getSelectedAudioLang();
	}
	
	public String getSelectedSubtitleCodeISO3() {
		return mPlayer.getSelectedSubtitlesLang();
	}

	public List<String> getAudioTracks() {
		return mPlayer.getAudioLangs();
	}

	public List<String> getSubtitlesTracks() {
		return mPlayer.getSubtitlesLangs();
	}

	public long getDuration() {
		return  mPlayer.getDuration();
	}
	
	public long getPosition() {
		return mPlayer.getCurrentPosition();
	}
	
	public long getWindowBegin() {
		return mPlayer.getWindowBegin();
	}
	
	public long getWindowEnd() {
		return mPlayer.getWindowEnd();
	}
	
	public VideoScalingMode getVideoScalingMode() {
		return  mPlayer.getVideoScalingMode();
	}
	
	public boolean isPlayerSuspended() {
		return  mPlayer.isSuspended();
	}
	public boolean isPlaybackStarted() {
		return  mPlayer.isPlaybackStarted();
	}
	
	public boolean isPlaybackPlaying() {
		return  mPlayer.isPlaybackPlaying();
	}
	
	public boolean isPlaybackPaused() {
		return  mPlayer.isPlaybackPaused();
	}
	
	public boolean isRendererStarted() {
		return  mPlayer.isRendererStarted();
	}
	
	/**
	 * Reflects only video buffering, not audio.
	 */
	public boolean isBuffering() {
		return mPlayer.isVideoBuffering();
	}
	
	public long getLiveOffset() {
		return mPlayer.getLiveOffset();
	}
	
	protected void startPlayer() {
		mPlayer.startPlayback();
	}
	
	protected void pausePlayer() {
		mPlayer.pausePlayback();
	}
	
	public void onResume() {
		Log.sv(Log.PLAYBACK);
		
		mPlayer.resume();
		
		Log.trace(Log.PLAYBACK, "done");
    }
    
   
    public void onPause() {
		Log.sv(Log.PLAYBACK);
		
		mPlayer.pause();
		
		// Audio tracks are saved after the player has been paused.
		mPlayer.saveAudioTracks();
		Log.trace(Log.PLAYBACK, "done");
    }
    
	
    public void onDestroy() {
    	Log.sv(Log.PLAYBACK);
    	
    	mPlayer.destroy();
    	
    	Log.trace(Log.PLAYBACK, "done");
    }

    public String dumpPlaybackState() {
    	return PlayerDump.dumpPlaybackState(mPlayer);
    }

}
