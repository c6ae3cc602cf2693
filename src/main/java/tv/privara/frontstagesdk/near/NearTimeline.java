package tv.privara.frontstagesdk.near;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.widget.TimeLine;
import tv.privara.frontstagesdk.widget.list.HorizontalList;

/**
 * Progress bar under a channel's program posters: how much of the program under the list's cursor
 * has already been on air (full for a past program, empty for a future one). It follows the cursor
 * and the clock on every act.
 */
public class NearTimeline extends TimeLine {

    private HorizontalList mProgramsList;

    public NearTimeline(String name) {
        super(name);
        setSeekable(false);
    }

    /**
     * The list's adapter must hold ProgramModel items.
     */
    public void setProgramsList(HorizontalList programsList) {
        mProgramsList = programsList;
        update();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update();
    }

    private void update() {
        if (mProgramsList == null || mProgramsList.getAdapter() == null
                || mProgramsList.getAdapter().getItemCount() == 0) {
            return;
        }
        Object item = mProgramsList.getAdapter().getItem(mProgramsList.getActiveIndex());
        if (item instanceof ProgramModel) {
            ProgramModel program = (ProgramModel) item;
            setDuration(program.endTime - program.startTime);
            // TimeLine clamps it to 0..duration.
            setProgress(System.currentTimeMillis() - program.startTime);
        }
    }
}
