/*
 * Player tab for whatever content is playing now. It takes a snapshot of the video type, channel
 * and program from CurrentContent, and that snapshot drives the title, duration, header, the live
 * and forward buttons, follow-me and an optional start-over icon. The constructor runs
 * setupContent, setupUI and setupAdditionalUI once. updateDynamicUI repeats the same three steps
 * when playback starts and on content changes, which arrive only while the tab is shown.
 * setupContent must run first, because the other two read the fields it fills.
 */
package tv.privara.frontstagesdk.program.methods;

import android.os.Message;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.AbstractPlayerTab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.PvrChecker;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.ImageButton;
import tv.privara.frontstagesdk.widget.TextActor;

/**
 * Player tab for the current content. It re-reads the content and refreshes its UI on
 * MESSAGE_CONTENT_CHANGED and when playback starts.
 */
public class ProgramPlayerMethod extends AbstractPlayerTab {
    /**
     * Snapshot fields, refreshed only by setupContent.
     */
    private VideoType mVideoType;
    private ChannelModel mChannel;
    private ProgramModel mProgram;

    public ProgramPlayerMethod(GLListener glListener, int type) {
        super(glListener, type);
        setupContent();
        setupUI();
        setupAdditionalUI();
        setupStopMessage(TextHelper.getUpperCaseString(R.string.pvr_stop_playback),
                TextHelper.getUpperCaseString(R.string.ok));
        onInternalAct();
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // The content-change subscription lives only between onTabShown and onTabHide.
        subscribe(GLListener.MESSAGE_CONTENT_CHANGED);
    }

    @Override
    public void onTabHide() {
        super.onTabHide();
        unsubscribe(GLListener.MESSAGE_CONTENT_CHANGED);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class sees every message before the content-change refresh.
        super.handleMessage(msg);
        if (msg.what == GLListener.MESSAGE_CONTENT_CHANGED)
            updateDynamicUI();
    }

    private void setupContent() {
        CurrentContent currentContent = getCurrentContent();
        mVideoType = currentContent.getCurrentVideoType();
        mChannel = currentContent.getChannel();
        mProgram = currentContent.getProgram();
    }

    private void setupUI() {
        mTimeLine.setDrawLimitLime(true);
        // Relies on current content having a video type and a program, since both are dereferenced
        // here.
        boolean isLive = mVideoType.isLiveType();
        mStopLiveButton.setText(R.string.live_button);
        // The live button is shown only when not already live, as a way back to live.
        setStopLiveButtonVisibility(!isLive);
        setForwardButtonEnabled(!isLive); // Forward is allowed only for non-live video
        mTitle.setFontStyle(TextActor.FontStyle.BOLD);
        setTitleString(mProgram.getName());
        setDurationString(mProgram.getFormattedDuration());
        setHeaderString(mVideoType.getPvrDescriptionName());
        updateFollowMe();
    }

    @Override
    protected void updateFollowMe() {
        // Follow me is available only for live video
        if (!mVideoType.isLiveType()) {
            // For non-live video the base follow-me logic is skipped and the button's visibility
            // is set directly to 2.
            mFollowMeButton.setVisibility(2);
        } else {
            super.updateFollowMe();
        }
    }

    private void setupAdditionalUI() {
        // The start-over button appears only for live video with PVR enabled in real time. Icons
        // are cleared first, so repeated calls from updateDynamicUI neither stack buttons nor keep
        // one for content that no longer has it.
        clearIcons();
        // Uses the fresh snapshot from setupContent, so the icon follows content changes.
        if (PvrChecker.isPvrEnabledInRealTime(mChannel, mProgram) && mVideoType.isLiveType()) {
            ImageButton statReviewButton = new ImageButton(null);
            statReviewButton.setDesiredSize(ADDITIONAL_INFO_ICON_SIZE, ADDITIONAL_INFO_ICON_SIZE);
            statReviewButton.setImageResource(R.drawable.so_btn);
            MiscHelper.setColorFrom(statReviewButton.color, R.color.pvr_buttons_tint_color);
            statReviewButton.setActorClickListener(new Actor.ActorClickListener() {
                @Override
                public void onActorClicked(Actor actor) {
                    startOver();
                }
            });
            addIcon(statReviewButton);
        }
    }

    /**
     * Moves both the timeline and the video to position 0 of the current program.
     */
    private void startOver() {
        mTimeLine.setProgress(0);
        seekVideoTo(0);
    }

    @Override
    protected void onPlaybackStarted() {
        super.onPlaybackStarted();
        // Playback start may come with new content, so the whole snapshot and UI are refreshed.
        updateDynamicUI();
    }

    private void updateDynamicUI() {
        // Same order as in the constructor: content first, then the UI that reads it.
        setupContent();
        setupUI();
        setupAdditionalUI();
    }
}
