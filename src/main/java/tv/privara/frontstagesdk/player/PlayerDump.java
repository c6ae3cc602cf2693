/*
 * Builds a one-line text snapshot of a player's state for logging: its name, then either "stopped"
 * with any error code and extra, "playing"/"paused" with start durations, or
 * "prepared"/"preparing", followed by current and max bitrate and bandwidth. When audio or video
 * is buffering, a spinner character is appended that advances one step per call. The spinner
 * position lives in a static field, so it is shared by every player and every caller thread.
 */
package tv.privara.frontstagesdk.player;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.MiscHelper;

public class PlayerDump {

	/**
	 * Last spinner character shown; it starts as '\0', which the rotation maps to '|' on the first
	 * buffering dump.
	 */
	private static char mPlaybackBufSign;
	
    public static String dumpPlaybackState(JustPlayer player) {
    	StringBuilder sb = new StringBuilder();
    	if(player != null) {
    		sb.append(player.getName()).append(':');
    		ExceptionWithErrorCode exp = null;
    		if(player.isPlaybackStopped()) {
	        	sb.append("stopped");
				exp = player.getPlaybackError();
				// Integer.MIN_VALUE is treated as no value, so that code or extra is left out;
				// code 500 with extra 3 prints " err:500_3".
				if(exp != null && exp.getErrorCode() != Integer.MIN_VALUE) {
					sb.append(" err:").append(exp.getErrorCode());
					if(exp.getExtra() != Integer.MIN_VALUE) {
						sb.append('_').append(exp.getExtra());
					}
				}
    		}
        	else if(player.isPlaybackStarted() || player.isPlaybackPrepared() || player.isPlaybackPreparing()) {
        		if(player.isPlaybackStarted()) {
        			sb.append(player.isPlaybackPlaying() ? "playing" : "paused").append(' ')
        				.append(player.getPlaybackStartDuration())
        				.append('(').append(player.getPlaybackStartAverageDuration()).append(')');
        		}
        		else {
        			sb.append(player.isPlaybackPrepared() ? "prepared" : "preparing");
        		}
        		
        		sb.append(' '); MiscHelper.addFormattedBitrate(sb, player.getCurrentBitrate())
        		                          .append('(');   MiscHelper.addFormattedBitrate(sb, player.getMaxBitrate()).append(')');
        		sb.append(' '); MiscHelper.addFormattedBitrate(sb, player.getBandwidth());
        	}
	        // Checked in every state, so a stopped player that still reports buffering also gets a
	        // spinner.
	        if(player.isAudioBuffering() || player.isVideoBuffering()) {
	        	mPlaybackBufSign = getPlayabckBufSign(mPlaybackBufSign);
	        	sb.append(' ').append(mPlaybackBufSign);
	        }
    	}
        else {
        	// A null player yields null rather than an empty string.
        	sb = null;
        }
        
        return sb != null ? sb.toString() : null;
    }
    
    /**
     * Rotates '|' to '/' to '-' to '\' and back to '|'; any other input, including the initial
     * '\0', restarts at '|'.
     */
    private static char getPlayabckBufSign(char c) {
		char ret = '|';
		switch (c) {
			case '-': 	ret = '\\'; 	break;
			case '/':	ret = '-'; 		break;
			case '\\':	ret = '|'; 		break;
			case '|':	ret = '/'; 		break;
			default:	break;
		}
		
		return ret;
	}
}
