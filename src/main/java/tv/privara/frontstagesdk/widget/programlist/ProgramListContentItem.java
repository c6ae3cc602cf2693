/*
 * Shows one program's detail panel: a poster, a scrolling description with a loading spinner, a
 * non-seekable progress timeline, a time-range label, a recording button and a reminder icon. The
 * constructor builds and adds every child once, and setProgram fills them from a ProgramModel;
 * setProgram must run before the poster is clicked, because the click handler reads the stored
 * program. onMeasure grows the group's height to fit the rows below the poster, and onLayout
 * places each child relative to the poster. Key releases send the record key to the recording
 * button and enter-like keys to the poster's click action.
 */
package tv.privara.frontstagesdk.widget.programlist;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.ProgramDescriptionCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.PvrButton;
import tv.privara.frontstagesdk.widget.ScrollGroup;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;
import tv.privara.frontstagesdk.widget.WebImage;

/**
 * class displaying information about specific program
 */
public class ProgramListContentItem extends FrameGroup {
    private static final int DEFAULT_MARGIN = MiscHelper.getPixelDimen(R.dimen.default_components_margin);
    private static final int PVR_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.program_pvr_icon_size);
    private static final int POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.frame_poster_width);
    private static final int POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.frame_poster_height);
    /**
     * The left inset for the poster is 15% of the screen width, and the same inset is reserved on
     * the right.
     */
    private static final int CONTENT_OFFSET = (int) (MiscHelper.getScreenWidth() * .15f);
    /**
     * The description gets whatever screen width is left after the poster, the gap and both
     * insets. For example, a 1920 screen gives an inset of 288; with a 300 poster and a 20 margin
     * the width is 1920-300-20-576=1024.
     */
    private static final int DESCRIPTION_WIDTH = MiscHelper.getScreenWidth() - POSTER_WIDTH - DEFAULT_MARGIN - 2 * CONTENT_OFFSET;
    private static final int DESCRIPTION_HEIGHT = POSTER_HEIGHT;

    /**
     * Set only by setProgram and read by the poster click handler and by the record-key path.
     */
    private ProgramModel mProgram;
    private GLListener mGLListener;

    private WebImage mPoster;
    private ScrollGroup mDescriptionContainer;
    private TextActor mDescription;
    private Spinner mTextSpinner;
    private TimeLine mTimeLine;
    private TextActor mTimeRange;
    private PvrButton mPvrButton;
    private ImageActor mRemindIcon;

    public ProgramListContentItem(GLListener glListener) {
        super(null);

        mGLListener = glListener;

        setLayoutWithGravity(true);

        mPoster = new WebImage(null);
        mPoster.touchable = true;
        mPoster.setDesiredSize(POSTER_WIDTH, POSTER_HEIGHT);
        mPoster.setGravity(Gravity.TOP | Gravity.LEFT);
        mPoster.setChangeAlphaOnTouch(true);
        mPoster.setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                // The channel lookup only feeds the analytics event. If the channel is not cached,
                // the event is skipped, but the program click is still handled.
                ChannelModel channelModel = ChannelsCache.getInstance().getChannel(mProgram.channelId);
                if (channelModel != null) {
                    AnalyticsManager.channelSelectEventFromProgramList(channelModel.getName());
                }
                ProgramModel.handleProgramClick(mGLListener, mProgram);
            }
        });
        addActor(mPoster);

        mDescriptionContainer = new ScrollGroup(null);
        mDescriptionContainer.setDesiredSize(DESCRIPTION_WIDTH, DESCRIPTION_HEIGHT);
        mDescriptionContainer.setMargin(DEFAULT_MARGIN, 0, 0, 0);
        addActor(mDescriptionContainer);

        mDescription = new TextActor(null);
        mDescription.touchable = false;
        mDescription.setDesiredSize(-1, -2);
        mDescription.setGravity(Gravity.CENTER);
        mDescription.setAlignment(BitmapFont.HAlignment.LEFT);
        mDescription.setResourceFontSize(R.dimen.program_description_font_size);
        mDescriptionContainer.setContent(mDescription);

        mTextSpinner = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.SMALL, true);
        addActor(mTextSpinner);

        mTimeLine = new TimeLine(null);
        // The timeline spans poster plus gap plus description, so it lines up under both columns.
        mTimeLine.setDesiredSize(POSTER_WIDTH + DESCRIPTION_WIDTH + DEFAULT_MARGIN, -2);
        mTimeLine.setSeekable(false);
        mTimeLine.setMinimumSize(0, 0);
        mTimeLine.setMargin(0, 0, 0, DEFAULT_MARGIN);
        addActor(mTimeLine);

        mTimeRange = new TextActor(null);
        mTimeRange.touchable = false;
        mTimeRange.setDesiredSize(-2, -2);
        mTimeRange.setResourceFontSize(R.dimen.default_font_size_large);
        mTimeRange.setMargin(0, 0, 0, DEFAULT_MARGIN);
        addActor(mTimeRange);

        mPvrButton = new PvrButton(null);
        mPvrButton.setDesiredSize(PVR_ICON_SIZE, PVR_ICON_SIZE);
        mPvrButton.setMargin(0, 0, 0, DEFAULT_MARGIN);
        addActor(mPvrButton);

        mRemindIcon = new ImageActor(null);
        mRemindIcon.setDesiredSize(PVR_ICON_SIZE, PVR_ICON_SIZE);
        mRemindIcon.setMargin(0, DEFAULT_MARGIN, 0, DEFAULT_MARGIN);
        mRemindIcon.setImageResource(R.drawable.remind_notification_icon);
        MiscHelper.setColorFrom(mRemindIcon.color, R.color.reminds_icon_tint_color);
        addActor(mRemindIcon);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The superclass measure covers the poster row only. The height then adds the timeline
        // plus a margin, and the taller of the time range and the PVR button plus another margin,
        // because onLayout stacks those rows below the poster.
        setSize(getMeasuredWidth(), getMeasuredHeight()
                + mTimeLine.getMeasuredHeight() + DEFAULT_MARGIN
                + Math.max(mTimeRange.getMeasuredHeight(), mPvrButton.getMeasuredHeight()) + DEFAULT_MARGIN);
    }

    @Override
    public void onLayout(int w, int h) {
        super.onLayout(w, h);

        getLayouter(mPoster).layout();
        // Keeps the vertical position from the gravity layout but forces the left edge to the
        // content inset.
        mPoster.setPosition(CONTENT_OFFSET, mPoster.getBottom());

        // The description sits right of the poster with the tops aligned, and the spinner is
        // centred over that area.
        getLayouter(mDescriptionContainer).toRightOf(mPoster).alignExternalTop(mPoster);

        getLayouter(mTextSpinner).alignExternalCenter(mDescriptionContainer);

        getLayouter(mTimeLine).alignLeft(mPoster).belowWithMargins(mPoster);

        getLayouter(mTimeRange).alignExternalCenter(mTimeLine).belowWithMargins(mTimeLine);

        getLayouter(mPvrButton).alignRight(mTimeLine).belowWithMargins(mTimeLine);

        // The reminder icon shares the PVR button's row, just to its left.
        getLayouter(mRemindIcon).toLeftOf(mPvrButton).belowWithMargins(mTimeLine);
    }

    public void setProgram(ChannelModel channel, ProgramModel program) {
        mProgram = program;

        // The image is resized and centre-cropped to the poster box, and the stub drawable is
        // shown if loading fails.
        TheApplication.getPicasso().loadWithServer(mProgram.srcImgFile)
                .resize(POSTER_WIDTH, POSTER_HEIGHT).centerCrop()
                .error(R.drawable.epg_poster_stub)
                .into(mPoster);

        // The description text comes from ProgramDescriptionCache, which also receives the spinner
        // that sits over the description area.
        ProgramDescriptionCache.setText(mProgram, mDescription, mTextSpinner);

        mTimeLine.setDuration(mProgram.getDuration());
        // Progress is the milliseconds elapsed since the program started; a program that started
        // 10 minutes ago gives 600000. It goes negative for a program that has not started yet.
        mTimeLine.setProgress(System.currentTimeMillis() - mProgram.startTime);

        mTimeRange.setText(mProgram.getTimeRange(null));

        PvrButton.updateButton(mPvrButton, mGLListener, channel, mProgram);

        // Visibility 1 is chosen only when the program is a future favourite; otherwise it is 3.
        mRemindIcon.setVisibility(mProgram.isFavoriteInFuture() ? 1 : 3);
    }

    /**
     * Acts only for TYPE_NEXT programs, by firing the PVR button's own click listener. It returns
     * true so keyUp consumes the key.
     */
    private boolean startRecordOrderScreen() {
        if (mProgram != null && mProgram.getType() == ProgramModel.TYPE_NEXT) {
            mPvrButton.getActorClickListener().onActorClicked(mPvrButton);
            return true;
        }

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The record key is consumed only when the PVR button is keyable and the program is
        // upcoming; otherwise the key falls through to the enter check and then to the superclass.
        if (Keys.isRec(keycode) && GdxHelper.isKeyable(mPvrButton) && startRecordOrderScreen()) {
            return true;
        }
        if (Keys.likeEnter(keycode)) {
            // Enter-like keys behave exactly like tapping the poster.
            mPoster.getActorClickListener().onActorClicked(mPoster);
            return true;
        }

        return super.keyUp(keycode);
    }
}
