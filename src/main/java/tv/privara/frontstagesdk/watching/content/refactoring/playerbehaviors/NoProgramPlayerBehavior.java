package tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;

/**
 * Player behavior for a live channel with no known program. It has no content, so position and
 * duration are 0 and seeking does nothing.
 */
public class NoProgramPlayerBehavior extends PlayerBehavior<ProgramModel> {

    /**
     * Default constructor.
     *
     * @param watchingController {@code WatchingControllerImpl} object.
     */
    public NoProgramPlayerBehavior(WatchingControllerImpl watchingController) {
        super(watchingController, null);
    }

    @Override
    protected long getPositionInternal() {
        return 0;
    }

    @Override
    protected long getDurationInternal() {
        return 0;
    }

    @Override
    protected void seekInternal(long seekPos) {
    }

    @Override
    protected long getSeekWindowEnd() {
        return 0;
    }

    @Override
    protected long getSeekWindowBegin() {
        return 0;
    }

    @Override
    protected long getSeekStep() {
        return 0;
    }
}
