/*
 * Builds one channel card for the loading screen: name, type label, logo, a non-seekable timeline,
 * duration text and two spinners stacked around the name. setContent binds the channel and the
 * playing TV content, then updateProgramInfo fills the program fields from a NowEpg snapshot or,
 * when it is null, shows only the EPG spinner state. The current item takes program, duration and
 * position from the playing content; other items use the EPG entry for the channel. Once progress
 * has been set, act advances the timeline about once per second by the wall-clock time elapsed
 * since the last update.
 */
package tv.privara.frontstagesdk.watching.ui;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.epg.NowEpg;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.AbstractTvContent;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;

public class ChannelLoadingItem extends FrameGroup {

    /**
     * Marks that no progress has been set yet, so act leaves the timeline untouched until
     * setProgramInfo sets one.
     */
    private static final int NO_SET_PROGRESS = -1;
    private static final int TIMELINE_MARGIN = MiscHelper.getPixelDimen(R.dimen.watching_timeline_margin);
    private static final float ACT_TIME_LIMIT = 1f;

    private AbstractTvContent mTvContent;

    private ChannelModel mChannel;
    private boolean mCurrentItem;
    private long mFirstProgressSetTime = NO_SET_PROGRESS;
    private float mActTime = 0;

    private TextActor mName;
    private TextActor mType;
    private Spinner mEpgProgress;
    private ChannelLogo mLogo;

    private TimeLine mTimeLine;
    private TextActor mDuration;

    private Spinner mProgress;


    public ChannelLoadingItem(String root) {
        super(root);

        setLayoutWithGravity(true);

        mName = new TextActor(null);
        mName.setDesiredSize(-1, -2);
        mName.setFontStyle(TextActor.FontStyle.BOLD);
        mName.setSingleLine(true);
        mName.setScrollHorizontal(true);
        mName.setAlignment(BitmapFont.HAlignment.CENTER);
        mName.setGravity(Gravity.CENTER);
        mName.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.watching_content_name_font_size));
        addActor(mName);

        mEpgProgress = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.SMALL, true);
        mEpgProgress.setGravity(Gravity.CENTER_HORIZONTAL);
        addActor(mEpgProgress);

        mType = new TextActor(null);
        mType.setDesiredSize(-1, -2);
        mType.setSingleLine(true);
        mType.setAlignment(BitmapFont.HAlignment.CENTER);
        mType.setGravity(Gravity.CENTER_HORIZONTAL);
        addActor(mType);

        mLogo = ChannelLogo.createDefault(true);
        mLogo.setGravity(Gravity.CENTER_HORIZONTAL);
        addActor(mLogo);

        mTimeLine = new TimeLine(null);
        mTimeLine.setDesiredSize(-1, -2);
        mTimeLine.setMargin(TIMELINE_MARGIN, TIMELINE_MARGIN, 0, 0);
        mTimeLine.setGravity(Gravity.CENTER_HORIZONTAL);
        mTimeLine.setSeekable(false);
        mTimeLine.setThumbVisible(false);
        addActor(mTimeLine);

        mDuration = new TextActor(null);
        mDuration.setDesiredSize(-1, -2);
        mDuration.setSingleLine(true);
        mDuration.setAlignment(BitmapFont.HAlignment.CENTER);
        mDuration.setGravity(Gravity.CENTER_HORIZONTAL);
        addActor(mDuration);

        mProgress = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.LARGE, true);
        mProgress.setGravity(Gravity.CENTER_HORIZONTAL);
        addActor(mProgress);
    }

    /**
     * Must be called before updateProgramInfo, which reads mChannel and mTvContent; the favourite
     * icon is shown only for channels flagged as favourite.
     */
    public void setContent(ChannelModel channel, AbstractTvContent tvContent, boolean isCurrentItem) {
        mChannel = channel;
        mTvContent = tvContent;
        mCurrentItem = isCurrentItem;
        mLogo.setChannel(mChannel);
        mLogo.setCustomImageResource(R.drawable.favorite_icon);
        mLogo.setCustomImageVisible(mChannel.isFavorite());
    }

    public void updateProgramInfo(NowEpg epgs) {
        boolean noProgram = epgs == null;

        // A null snapshot selects 1 for the EPG spinner and 3 for the name, timeline and duration;
        // a non-null one selects the reverse. The type label is set to 3 here and changed only in
        // setProgramInfo.
        mEpgProgress.setVisibility(noProgram ? 1 : 3);
        
        // in the empty program case current program info not shown
        mName.setVisibility(noProgram ? 3 : 1);
        mType.setVisibility(3);
        mTimeLine.setVisibility(noProgram ? 3 : 1);
        mDuration.setVisibility(noProgram ? 3 : 1);

        if (!noProgram) {
            setProgramInfo(epgs);
        }
    }

    /**
     * Runs only for a non-null snapshot; when no program is found, the type label keeps the 3 set
     * by updateProgramInfo.
     */
    private void setProgramInfo(NowEpg epgs) {
        ProgramModel program;

        if (mCurrentItem) {
            program = mTvContent.getProgram();
        } else {
            program = epgs.getProgram(mChannel.id);
        }

        VideoType videoType;

        if (mCurrentItem) {
            videoType = mTvContent.getVideoType();
        } else {
            videoType = VideoType.ProgramNow;
        }

        if (program == null) {
            mName.setVisibility(3);
            mTimeLine.setVisibility(2);
            mDuration.setVisibility(2);
        } else {
            mName.setText(program.getName());
            mDuration.setText(program.getFormattedDuration());

            // A current, non-live item (for example a recording) shows its own duration and
            // playback position; otherwise progress is elapsed wall-clock time, e.g. a program
            // that started 10 minutes ago shows 600000 ms.
            if (mCurrentItem && !videoType.isLiveType()) {
                mTimeLine.setDuration(mTvContent.getDuration());
                setTimelineProgress(mTvContent.getPosition());
            } else {
                mTimeLine.setDuration(program.getDuration());
                setTimelineProgress(System.currentTimeMillis() - program.startTime);
            }

            mType.setVisibility(1);
            mType.setText(videoType.getPvrDescriptionName());

            // text type is not shown for regular programs
            if (videoType == VideoType.ProgramNow) {
                mType.setVisibility(3);
            }
        }
    }

    private void setTimelineProgress(float currentTimeMillis) {
        // Records when progress was last set, so updateTimeline can add exactly the time that has
        // passed since then.
        mFirstProgressSetTime = System.currentTimeMillis();
        mTimeLine.setProgress(currentTimeMillis);
    }

    public void setLoading(boolean isLoading) {
        mProgress.setVisibility(isLoading ? 1 : 3);
    }

    private void updateTimeline() {
        if (NO_SET_PROGRESS != mFirstProgressSetTime) {
            // Example: progress 600000 ms set 1000 ms ago gives 601000 ms, and the timestamp
            // restarts from now so time is not counted twice.
            setTimelineProgress(mTimeLine.getProgress() + (System.currentTimeMillis() - mFirstProgressSetTime));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Accumulates frame deltas and runs the timeline update once per ACT_TIME_LIMIT second
        // instead of every frame; the counter restarts at 0, so any excess beyond one second is
        // dropped.
        mActTime += delta;
        if (ACT_TIME_LIMIT <= mActTime) {
            onInternalAct();
            mActTime = 0;
        }
    }

    private void onInternalAct() {
        updateTimeline();
    }

    @Override
    public void onLayout(int l, int t) {
        super.onLayout(l, t);

        getLayouter(mEpgProgress).alignExternalCenter(mName);
        getLayouter(mType).aboveWithMargins(mName);
        getLayouter(mLogo).aboveWithMargins(mType);
        getLayouter(mTimeLine).belowWithMargins(mName);
        getLayouter(mDuration).belowWithMargins(mTimeLine);
        // The large spinner goes below the duration text when that is visible, and below the name
        // otherwise, so it doesn't sit beneath a hidden row.
        getLayouter(mProgress).belowWithMargins(mDuration.isVisible() ? mDuration : mName);
    }
}
