package tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors;

import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;

/**
 * Player behavior, calculates all data via player object.
 *
 * @param <T> Type of content.
 */
public class DefaultPlayerBehavior<T> extends PlayerBehavior<T> {

    /**
     * Default constructor.
     *
     * @param watchingController {@code WatchingControllerImpl} object.
     * @param content Content to be processed.
     */
    public DefaultPlayerBehavior(WatchingControllerImpl watchingController, T content) {
        super(watchingController, content);
    }

    @Override
    protected long getPositionInternal() {
        return getPlayerController().getPosition();
    }

    @Override
    protected long getDurationInternal() {
        return getPlayerController().getDuration();
    }

    @Override
    protected void seekInternal(long value) {
        getPlayerController().messageSeekVideo(value);
    }

    @Override
    protected long getSeekStep() {
        // The step is 5% of the duration, truncated. A 3,600,000 ms video gives 180,000 ms, and a
        // zero duration gives a zero step.
        return (long) (0.05f * getDuration());
    }

    @Override
    protected long getSeekWindowEnd() {
        // The seek window spans the whole video, from 0 to its duration.
        return getDuration();
    }

    @Override
    protected long getSeekWindowBegin() {
        return 0;
    }
}
