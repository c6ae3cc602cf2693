/*
 * Tracks one playback session for reporting. It holds identifying fields set by the caller, plus
 * start and end positions, wall-clock times, total pause time and bitrate read from a
 * PlayerController. The private start, bitrate, stop and pause steps form a state machine: start
 * is allowed from UNDEF or STOPPED, and bitrate, stop and pause are allowed only from STARTED or
 * BITRATE_CHANGED. Each public on- method acts only when its step succeeds. It then informs the
 * content's BsVideoContentHelper and passes this object to AnalyticsManager.playbackEvent.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.bshelper;

import android.media.AudioManager;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;

public class PlaybackState {

	public enum State {UNDEF, STARTED, BITRATE_CHANGED, STOPPED};

	private int mType = 0;
	private long mFileId = -1;
	private long mAssetId = -1;
	private State mState = PlaybackState.State.UNDEF;
	private String mPvrType;
	private String mNetType;
	private long mMemberId = -1;
	private String mSubLang;
	private String mAudioLang;
	
	private String mUrl;
	private long mStartPos = -1;
    private long mStartEpoch = -1; // in ms
    private long mEndPos = -1;
    private long mEndEpoch = -1; // in ms
    private long mTotalPause;
    private boolean mIsPaused;
    private long mBitrate=-1;
    private long mBitrateEpoch=-1;

    // helper fields
    AbstractVideoContent mPlayingState;
	
	/**
	 * mType returns to 0 here, so setType must be called again or events after the next start are
	 * ignored.
	 */
	public void reset() {
		mType = 0;
		mAudioLang = null;
		mSubLang = null;
		mNetType = null;
		mPvrType = null;
		mMemberId = -1;
		mAssetId = -1;
		mFileId = -1;
		mState = PlaybackState.State.UNDEF;
		mUrl = null;
		
		mStartPos = -1;
		mStartEpoch = -1;
		mEndPos = -1;
		mEndEpoch = -1;
		mTotalPause = 0;
		mIsPaused = false;
		mBitrate=-1;
    	mBitrateEpoch=-1;
    	mPlayingState = null;
	}
	
	/**
	 * This is a shallow copy, so the target shares the same content object in mPlayingState.
	 */
	public void copyTo(PlaybackState target) {
		if(target != null) {
		    target.mType = mType;
		    target.mAssetId = mAssetId;
		    target.mFileId = mFileId;

		    target.mPvrType = mPvrType;
		    target.mNetType = mNetType;

		    target.mMemberId = mMemberId;
		    target.mSubLang = mSubLang;
		    target.mAudioLang = mAudioLang;

		    target.mState = mState;
		    target.mUrl = mUrl;
		    target.mStartPos = mStartPos;
		    target.mStartEpoch = mStartEpoch;
		    target.mEndPos = mEndPos;
		    target.mEndEpoch = mEndEpoch;
		    target.mIsPaused = mIsPaused;
		    target.mTotalPause = mTotalPause;

		    target.mBitrate = mBitrate;
		    target.mBitrateEpoch = mBitrateEpoch;

	    	target.mPlayingState = mPlayingState;
		}
	}

	public State getState() {
		return mState;
	}
	
	/**
	 * onStart does not check this, so mType must be set before starting; otherwise the later
	 * pause, bitrate and stop events are ignored.
	 */
	public boolean isValid() {
		return (mPlayingState != null) &&
		       (mType != 0) && 
		       (mState != PlaybackState.State.UNDEF);
	}
	
	public boolean isStarted() {
		return (mState == State.STARTED || 
				mState == State.BITRATE_CHANGED);
	}
	
	public boolean isAssetIdValid() {
		return mAssetId > 0;
	}
	
	public boolean isStartEpochValid() {
		return mStartEpoch > 0;
	}
	
	public boolean isBitrateValid() {
		return mBitrateEpoch > 0 && mBitrate >= 0;
	}

	public int getType() {
		return mType;
	}
	
	public String getPvr() {
		return mPvrType;
	}

	public long getAssetId() {
		return mAssetId;
	}
	
	public long getFileId() {
		return mFileId;
	}

	public String getUrl() {
		return mUrl;
	}

    public long getStartPos() {
        return mStartPos;
    }

    public long getStartEpoch() {
        return mStartEpoch;
    }

    public long getEndEpoch() {
        return mEndEpoch;
    }

    public long getEndPos() {
        return mEndPos;
    }

	public String getNetType() {
		return mNetType;
	}

	public long getMemberId() {
		return mMemberId;
	}

    public String getAudioLang() {
		return mAudioLang;
	}

	public String getSubLang() {
		return mSubLang;
	}

	/**
	 * Reads the live music stream volume from the system AudioManager instead of a stored field.
	 */
	public boolean isSoundEnabled() {
		return TheApplication.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
	}

	public long getTotalPause() {
        return mTotalPause;
    }

    public long getBitrate() {
		return mBitrate;
	}
    
    public long getBitrateEpoch() {
		return mBitrateEpoch;
	}

	public void setType(final int type) {
		mType = type;
	}
	
	public void setFileId(final long fileId) {
		mFileId = fileId;
	}
	
	public void setAssetId(final long assetId) {
		mAssetId = assetId;
	}

	public void setMemberId(final long value) {
        mMemberId = value;
    }
	
	public void setSubLang(final String subLang) {
		mSubLang = subLang;
	}

	public void setAudioLang(final String adioLang) {
		mAudioLang = adioLang;
	}
	
	public void setNetType(final String netType) {
		mNetType = netType;
	}
	
	public void setPvrType(final String pvrType) {
		mPvrType = pvrType;
	}

	/**
	 * Each capture stamps the current time, so after the first start isBitrateValid depends only
	 * on the bitrate being non-negative.
	 */
	private void setBitrate(final long bitrate) {
    	mBitrateEpoch = System.currentTimeMillis();
    	mBitrate = bitrate;
	}

	private boolean start(final PlayerController player) {
		if(mState == PlaybackState.State.UNDEF || mState == PlaybackState.State.STOPPED) {
			mStartEpoch = System.currentTimeMillis();
			mStartPos = player.getPosition();
			setBitrate(player.getCurrentBitrate());
			
			// The gap since the last stop is added only when that stop came from pause. For
			// example, pausing at epoch 1000 ms and resuming at 4000 ms adds 3000; a plain stop
			// adds nothing.
			if(mIsPaused && mState == PlaybackState.State.STOPPED)
				mTotalPause += mStartEpoch - mEndEpoch;
			
			mEndEpoch = -1;
			mEndPos = -1;
			mIsPaused = false;
			mState = PlaybackState.State.STARTED;
			return true;
		}
		return false;
	}

	private boolean bitrate(final PlayerController player) {
		if(isStarted()) {
			setBitrate(player.getCurrentBitrate());
			mState = PlaybackState.State.BITRATE_CHANGED;
			return true;
		}
		return false;
	}

	private boolean stop(final PlayerController player) {
		if(isStarted()) {
	    	mEndEpoch = System.currentTimeMillis();
	    	mEndPos = player.getPosition();
			setBitrate(player.getCurrentBitrate());
			mState = PlaybackState.State.STOPPED;
			return true;
		}
		return false;
	}

	/**
	 * Pause is a stop plus a flag, so after onPause a following onStop finds nothing started and
	 * does nothing.
	 */
	private boolean pause(final PlayerController player) {
		if(stop(player)){
	    	mIsPaused = true;
	    	return true;
		}
	    return false;
	}
	
	public void onStart(final PlayerController player, final String url, final AbstractVideoContent playingState) {
		// If playback has already started, start fails, so url and content stay unchanged and no
		// event is sent.
		if((playingState != null) && start(player)) {
			mUrl = url;
			mPlayingState = playingState;
			mPlayingState.getBsVideoContentHelper().onStart(this);
			AnalyticsManager.playbackEvent(this);
		}
	}
	
	public void onPause(final PlayerController player) {
		if(isValid() && pause(player)) {
			mPlayingState.getBsVideoContentHelper().onUpdate(this);
			AnalyticsManager.playbackEvent(this);
		}
	}

	public void onBitrate(final PlayerController player) {
		if(isValid() && bitrate(player)) {
			mPlayingState.getBsVideoContentHelper().onUpdate(this);
			AnalyticsManager.playbackEvent(this);
		}
	}

	public void onStop(final PlayerController player) {
		if(isValid() && stop(player)) {
			mPlayingState.getBsVideoContentHelper().onUpdate(this);
			AnalyticsManager.playbackEvent(this);
		}
	}
}
