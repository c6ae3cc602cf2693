/*
 * Shows the current program of one channel as a name, a non-seekable timeline and a formatted
 * duration, stacked in a centered vertical group. A spinner is switched against them depending on
 * whether a program is given and on the channel's EPG state. The channel must be set with
 * setChannel before setNowProgram, because the EPG-state lookup reads its id. Each actor added
 * directly to this view is made non-touchable by the addActor override.
 */
package tv.privara.frontstagesdk.channel;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;

public class EpgInfoView extends FrameGroup {

    /**
     * Channel whose id is checked against EpgCache. It stays null until setChannel is called.
     */
    private ChannelModel mChannel;

    private Spinner mSpinner;
    private LinearGroup mHostGroup;
    private TextActor mName;
    private TimeLine mTimeLine;
    private TextActor mDuration;

    public EpgInfoView(String name) {
        super(name);
        setLayoutWithGravity(true);

        mSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.SMALL, true);
        addActor(mSpinner);

        // Holds name, timeline and duration. They are added through LinearGroup's own addActor, so
        // only the spinner and this group pass through this class's override.
        mHostGroup = new LinearGroup(null);
        mHostGroup.setDesiredSize(-1, -2);
        mHostGroup.setGravity(Gravity.CENTER);
        mHostGroup.setOrientation(1);
        mHostGroup.setBaseLineAligned(true);
        mHostGroup.setInterceptable(true);
        addActor(mHostGroup);

        mName = new TextActor(null);
        mName.setDesiredSize(-1, -2);
        mName.setFontStyle(TextActor.FontStyle.BOLD);
        mName.setSingleLine(true);
        mName.setScrollHorizontal(true);
        mName.setAlignment(BitmapFont.HAlignment.CENTER);
        mName.setGravity(Gravity.CENTER);
        mHostGroup.addActor(mName);

        mTimeLine = new TimeLine(null);
        mTimeLine.setDesiredSize(300, -2);
        mTimeLine.setGravity(Gravity.CENTER_HORIZONTAL);
        mTimeLine.setSeekable(false);
        mTimeLine.setThumbVisible(false);
        mHostGroup.addActor(mTimeLine);

        mDuration = new TextActor(null);
        mDuration.setDesiredSize(-1, -2);
        mDuration.setSingleLine(true);
        mDuration.setAlignment(BitmapFont.HAlignment.CENTER);
        mDuration.setGravity(Gravity.CENTER_HORIZONTAL);
        mHostGroup.addActor(mDuration);
    }

    public ChannelModel getChannel() {
        return mChannel;
    }

    public void setChannel(ChannelModel channel) {
        mChannel = channel;
    }

    public void setNowProgram(ProgramModel nowProgram) {
        // The spinner gets the first value only while no program is given and the cache has not
        // reported NO_EPG for this channel. Otherwise it gets the second value, so a known NO_EPG
        // state with a null program gives spinner and program info the same value.
        boolean isNoEpg = EpgCache.getInstance().getEpgState(mChannel.id) == EpgCache.EpgState.NO_EPG;
        mSpinner.setVisibility((nowProgram == null && !isNoEpg) ? 1 : 3);
        // Name, timeline and duration share one value, chosen only by whether nowProgram is null,
        // so the three always switch together.
        int programInfoVisibility = nowProgram == null ? 3 : 1;
        mName.setVisibility(programInfoVisibility);
        mTimeLine.setVisibility(programInfoVisibility);
        mDuration.setVisibility(programInfoVisibility);
        // Texts and timeline are refreshed only when a program is given. A null program changes
        // their visibility but leaves their previous content in place.
        if (nowProgram != null) {
            mName.setText(nowProgram.getName());
            mTimeLine.setDuration(nowProgram.getDuration());
            // Progress is the time elapsed since startTime, so startTime must be epoch
            // milliseconds and getDuration must use the same unit. For example, a program that
            // started 15 minutes ago gives 900000.
            mTimeLine.setProgress(System.currentTimeMillis() - nowProgram.startTime);
            mDuration.setText(nowProgram.getFormattedDuration());
        }
    }

    @Override
    public void addActor(Actor actor) {
        // Clearing touchable on each direct child before adding it means no child takes touch
        // input itself.
        actor.touchable = false;
        super.addActor(actor);
    }
}
