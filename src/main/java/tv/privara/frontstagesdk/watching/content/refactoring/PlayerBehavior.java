/*
 * Wraps one content item of type T with the watching and player controllers, and keeps cached
 * paused and started flags. The final wrappers return 0 or do nothing when the content is null,
 * and otherwise delegate to the abstract methods that subclasses implement. A seek keeps its
 * listener until handleSeekDone runs, and that listener then gets a single notification.
 */
package tv.privara.frontstagesdk.watching.content.refactoring;

import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public abstract class PlayerBehavior<T> {

	protected static final float SEEK_PERCENT = 0.05f; // 5%

	// notified once the pending seek is done
	private CurrentContent.SeekListener mSeekListener = null;

	private final PlayerController mPlayerController;
	private final WatchingControllerImpl mWatchingController;
	private final T mContent;

	/**
	 * These are cached copies that change only when the handle methods above run, so they can lag
	 * behind the player between those calls.
	 */
	private boolean mPaused;
	private boolean mStarted;

	public PlayerBehavior(WatchingControllerImpl watchingController, T content) {
		this.mWatchingController = watchingController;
		this.mPlayerController = watchingController.getPlayerController();
		this.mContent = content;
	}

	protected final T getContent() {
		return mContent;
	}

	protected final void handlePlaybackStateChanged() {
		mPaused = getPlayerController().isPlaybackPaused();
	}

	protected final void handlePlaybackStarted() {
		mStarted = getPlayerController().isPlaybackStarted();
	}

	protected boolean isPaused() {
		return mPaused;
	}

	protected boolean isStarted() {
		return mStarted;
	}

	protected abstract long getPositionInternal();
	final long getPosition() {
		return getContent() != null ? getPositionInternal() : 0L;
	}

	protected abstract long getDurationInternal();
	public final long getDuration() {
		return getContent() != null ? getDurationInternal() : 0L;
	}

	/**
	 * With null content, the listener is not stored and seekInternal is not called, so that
	 * listener is never notified. A second seek before completion replaces the earlier listener,
	 * which then gets no call.
	 */
	final void seek(long seekPos, CurrentContent.SeekListener seekListener) {
		if(getContent() != null) {
			mSeekListener = seekListener;
			seekInternal(seekPos);
		}
	}

	protected abstract void seekInternal(long seekPos);

	protected abstract long getSeekWindowEnd();

	protected abstract long getSeekWindowBegin();

	protected abstract long getSeekStep();

	public final void handleSeekDone() {
		CurrentContent.SeekListener listener = mSeekListener;
		// The field is cleared before notifying, so a seek started from inside onSeekDone keeps
		// its own new listener.
		mSeekListener = null;
		if(listener != null) 
			listener.onSeekDone();
	}

	protected WatchingControllerImpl getWatchingController() {
		return mWatchingController;
	}

	protected PlayerController getPlayerController() {
		return mPlayerController;
	}
}
