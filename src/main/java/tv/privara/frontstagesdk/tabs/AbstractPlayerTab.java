/*
 * Builds a player overlay of a timeline, title texts, info icons, corner buttons and transport
 * buttons, and turns taps, remote keys and timeline drags into play, pause, seek, scaling and
 * complete calls on the shared CurrentContent. The player's answers come back as subscribed
 * messages and seek callbacks, which resync the play icon, the follow-me button and the timeline.
 * A frame-time counter in act refreshes the timeline from the content about every 0.45 s. That
 * refresh stops while seeks are pending, which a counter and a 32 s timeout task track.
 * Subscriptions last from onTabShown to onTabHide, and subclasses fill in texts, icons and
 * stop-message text through protected setters.
 */
package tv.privara.frontstagesdk.tabs;

import android.os.Message;
import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageHandler;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.network.ConnectionManager;
import tv.privara.frontstagesdk.player.VideoScalingMode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.ImageButton;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TextButton;
import tv.privara.frontstagesdk.widget.TimeLine;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public abstract class AbstractPlayerTab extends FrameGroup implements Tab, MessageHandler, CurrentContent.SeekListener {

    protected final static int ADDITIONAL_INFO_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.vod_asset_rent_icon_size);
    private static final String STOP_MSG_TAG = PopupMessage.makeTag(AbstractPlayerTab.class, "STOP_MSG_TAG");
    private static final int CORNER_MARGIN = MiscHelper.getPixelDimen(R.dimen.player_corner_buttons_margin);
    private static final int CORNER_BUTTON_WIDTH = MiscHelper.getPixelDimen(R.dimen.player_corner_button_width);
    private static final int CORNER_BUTTON_HEIGHT = MiscHelper.getPixelDimen(R.dimen.player_corner_button_height);
    private static final int CONTROL_BUTTON_WIDTH = SizeHelper.getDPScaledDimen(R.dimen.player_tab_control_button_width);
    private static final int CONTROL_BUTTON_HEIGHT = SizeHelper.getDPScaledDimen(R.dimen.player_tab_control_button_height);
    private static final float ACT_TIME_LIMIT = 0.45f; //seconds
    private static final float CONTAINER_ANIM_DURATION = 0.3f; //seconds
    /**
     * At 32000 ms this gives a pending seek 32 s to report back before mSeekWaitingTask forces the
     * timeline to resume.
     */
    private static final int SEEK_WAITING_TIME = 32000; // milliseconds
    /**
     * Fallback for a seek whose completion callback never arrives. It zeroes the counter so the
     * following onSeekDone re-enables timeline updates and never leaves the timeline frozen.
     */
    private Runnable mSeekWaitingTask = new Runnable() {
        @Override public void run() {
            Log.w(Log.CONTROLLER, "Seek callback from player was not called, seek waiting reset");
            mSeekCount = 0;
            onSeekDone();
        }
    };

    protected enum UIMode {FULL, LITE}

    protected enum PlayMode {PLAY, PAUSE}

    private String mStopHeader = "";
    private String mStopBody = "";
    /**
     * Holds the mode the ratio button will request next, not the current mode: updateRatioMode
     * sets it to the opposite of what the content reports.
     */
    private VideoScalingMode mVideoScalingMode = VideoScalingMode.ASPECT_FILL;
    protected PlayMode mPlayMode = PlayMode.PLAY;
    /**
     * Seconds summed by act since the last timeline refresh.
     */
    private float actTime = 0;

    protected GLListener mGLListener;
    protected CurrentContent mCurrentContent;
    private FrameGroup mControlsContainer;
    protected TimeLine mTimeLine;
    protected TextActor mHeader;
    protected TextActor mTitle;
    private TextActor mDurationActor;
    private LinearGroup mIconsContainer;
    protected TextButton mStopLiveButton;
    private ImageButton mRatioButton;
    private ImageButton mPlayPauseButton;
    private ImageButton mRewindButton;
    private ImageButton mForwardButton;
    protected ImageButton mFollowMeButton;

    /**
     * CurrentContent is read from the listener once, so every later call goes to that instance.
     * The width sizes the timeline at three quarters: 1280 gives (int)(960.0) = 960.
     */
    public AbstractPlayerTab(GLListener glListener, int width) {
        super(null);
        mGLListener = glListener;
        mCurrentContent = glListener.getCurrentContent();

        setInterceptable(true);

        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        // Controls container. For wrapping view of the bottom controls (aligning by each other, ...)
        mControlsContainer = new FrameGroup(null) {
            // Runs after super.onLayout so play/pause already has its place; rewind is then put to
            // its left and forward to its right, with bottoms matching.
            @Override public void onLayout(int width, int height) {
                super.onLayout(width, height);
                Layouter rewindButtonLayouter = getLayouter(mRewindButton);
                rewindButtonLayouter.alignExternalBottom(mPlayPauseButton).toLeftOf(mPlayPauseButton);

                Layouter forwardButtonLayouter = getLayouter(mForwardButton);
                forwardButtonLayouter.alignExternalBottom(mPlayPauseButton).toRightOf(mPlayPauseButton);
            }
        };
        mControlsContainer.setDesiredSize(-1, -1);
        mControlsContainer.setLayoutWithGravity(true);

        addActor(mControlsContainer);

        // TimeLine
        mTimeLine = new TimeLine(null);
        mTimeLine.setDesiredSize((int)(width * 0.75f), -2);
        mTimeLine.setGravity(Gravity.CENTER);
        mTimeLine.setMargin(0, 0, MiscHelper.getPixelDimen(R.dimen.player_tab_timeline_bottom_margin), 0);
        mTimeLine.setThumbVisible(true);
        mTimeLine.setChangeListener(new TimeLine.TimeLineChangeListener() {
            @Override public void onProgressChanges(TimeLine timeLine, float time, boolean byUser) {
                onProgressChanged(timeLine, time, byUser);
            }

            @Override public void onTrackingTouchChanged(TimeLine timeLine, boolean started) {
                // A seek is issued only when the drag ends, to the thumb's final progress, so
                // positions passed during the drag cause no seeks.
                if (!started) {
                    seekVideoTo((int) timeLine.getProgress());
                }
            }
        });

        addActor(mTimeLine);


        // header
        mHeader = new TextActor(null);
        mHeader.setDesiredSize(-2, -2);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeader.setMargin(0, 0, 0, 0);
        mHeader.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.player_tab_duration_font_size));
        mHeader.setText("");
        addActor(mHeader);

        // title
        mTitle = new TextActor(null);
        mTitle.setDesiredSize(-1, -2);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle.setMargin(0, 0, 0, 0);
        mTitle.setAlignment(BitmapFont.HAlignment.CENTER);
        mTitle.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.player_tab_title_font_size));
        mTitle.setSingleLine(true);
        mTitle.setScrollHorizontal(true);
        mTitle.setText("");
        addActor(mTitle);

        // Duration string
        mDurationActor = new TextActor(null);
        mDurationActor.setDesiredSize(-2, -2);
        mDurationActor.setGravity(Gravity.CENTER_HORIZONTAL);
        mDurationActor.setMargin(0, 0, 0, 0);
        mDurationActor.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.player_tab_duration_font_size));
        mDurationActor.setText("00:00");
        addActor(mDurationActor);

        // Icons container
        mIconsContainer = new LinearGroup(null);
        mIconsContainer.setDesiredSize(-2, -2);
        mIconsContainer.setOrientation(0);
        mIconsContainer.setBaseLineAligned(true);
        mIconsContainer.setDividerSize(MiscHelper.getDefaultMargin());
        mIconsContainer.setMargin(0, 0, 0, 0);

        addActor(mIconsContainer);

        // Stop button. For exit from player, from media content
        mStopLiveButton = new TextButton(null);
        mStopLiveButton.setDesiredSize(CORNER_BUTTON_WIDTH, CORNER_BUTTON_HEIGHT);
        mStopLiveButton.setMargin(CORNER_MARGIN, 0, CORNER_MARGIN, 0);
        mStopLiveButton.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.player_tab_stop_font_size));
        mStopLiveButton.setText(R.string.stop_button);
        mStopLiveButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        mStopLiveButton.setActorClickListener(new ActorClickListener() {
            // Confirmation message for stopping playback
            @Override public void onActorClicked(Actor actor) {
                // Fades the controls out while the confirmation is up; the hide listener below
                // fades them back in when the popup starts hiding.
                animateControlContainer(false);
                PopupMessagesController.show(PopupMessage.getBuilder()
                        .setHeaderText(mStopHeader)
                        .setBodyText(mStopBody)
                        .setTag(STOP_MSG_TAG)
                        .setPopupType(PopupMessage.PopupType.SCREEN)
                        .setClickListener(new PopupMessage.MessageClickListener() {
                            @Override public boolean onMessageClick(boolean isActionButton, PopupMessage popupMessage) {
                                // Only the action button completes the content; any other button
                                // does nothing here before true is returned.
                                if (isActionButton) onStopMessageClicked();
                                return true;
                            }
                        })
                        .setHideListener(new PopupMessage.MessageHideListener() {
                            @Override public void onMessageStartHide(PopupMessage popupMessage) {
                                animateControlContainer(true);
                            }
                        })
                        .build());
            }
        });

        mControlsContainer.addActor(mStopLiveButton);

        // Aspect ratio button
        mRatioButton = new ImageButton(null);
        mRatioButton.setDesiredSize(CORNER_BUTTON_WIDTH, CORNER_BUTTON_HEIGHT);
        mRatioButton.setGravity(Gravity.RIGHT);
        mRatioButton.setMargin(0, CORNER_MARGIN, CORNER_MARGIN, 0);
        mRatioButton.setImageResource(R.drawable.player_icon_aspectratio_fill);
        mRatioButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        mRatioButton.setActorClickListener(new ActorClickListener() {
            @Override public void onActorClicked(Actor actor) {
                // Requests the mode held in mVideoScalingMode, which is the opposite of the
                // current one. Once the change is reported, updateRatioMode computes the next mode
                // and icon again.
                mCurrentContent.setVideoScalingMode(mVideoScalingMode, new CurrentContent.VideoScalingChangeListener() {
                    @Override public void onVideoScalingChanged(VideoScalingMode scalingMode) {
                        updateRatioMode();
                    }
                });
            }
        });
        // On an STB device setRatioButtonVisibility picks value 2 whatever the argument.
        setRatioButtonVisibility(true);
        mControlsContainer.addActor(mRatioButton);

        // Play/Pause buttons
        mPlayPauseButton = new ImageButton(null);
        mPlayPauseButton.setDesiredSize(CONTROL_BUTTON_WIDTH, CONTROL_BUTTON_HEIGHT);
        mPlayPauseButton.setGravity(Gravity.CENTER_HORIZONTAL);
        mPlayPauseButton.setMargin(0, 0, CORNER_MARGIN + CORNER_BUTTON_HEIGHT / 2, 0);
        mPlayPauseButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        mPlayPauseButton.setActorClickListener(new ActorClickListener() {
            @Override public void onActorClicked(Actor actor) {
                // The mode is flipped locally and the icon is updated without syncing, because the
                // player has not changed state yet. MESSAGE_PLAYBACK_STATE_CHANGED later syncs it
                // with the real state.
                mPlayMode = mPlayMode == PlayMode.PLAY ? PlayMode.PAUSE : PlayMode.PLAY;
                updatePlayPause(false);
                onPlayPauseClicked(mPlayMode);
            }
        });
        mControlsContainer.addActor(mPlayPauseButton);
        // If playback has not started, updatePlayPause returns before setting an image, so the
        // icon stays unset until a later sync.
        updatePlayPause(true); // setup mPlayMode and mPlayPauseButton

        // Rewind buttons
        mRewindButton = new ImageButton(null);
        mRewindButton.setDesiredSize(CONTROL_BUTTON_WIDTH, CONTROL_BUTTON_HEIGHT);
        mRewindButton.setMargin(0, CORNER_MARGIN, 0, 0);
        mRewindButton.setImageResource(R.drawable.btn_rewind_normal);
        mRewindButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        mRewindButton.setActorClickListener(new ActorClickListener() {
            @Override public void onActorClicked(Actor actor) {
                onRewindButtonClicked(CurrentContent.SeekType.Rewind);
            }
        });

        mControlsContainer.addActor(mRewindButton);

        // Forward buttons
        mForwardButton = new ImageButton(null);
        mForwardButton.setDesiredSize(CONTROL_BUTTON_WIDTH, CONTROL_BUTTON_HEIGHT);
        mForwardButton.setMargin(CORNER_MARGIN, 0, 0, 0);
        mForwardButton.setImageResource(R.drawable.btn_fast_forward_normal);
        mForwardButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        // Forward gets its click listener only through this call; setForwardButtonEnabled(false)
        // removes it, and then the fast-forward key does nothing.
        setForwardButtonEnabled(true);
        mControlsContainer.addActor(mForwardButton);

        // FollowMe button
        mFollowMeButton = new ImageButton(null);
        mFollowMeButton.setDesiredSize(CORNER_BUTTON_WIDTH, CORNER_BUTTON_HEIGHT);
        mFollowMeButton.setMargin(CORNER_MARGIN, 0, CORNER_MARGIN, 0);
        mFollowMeButton.setImageResource(R.drawable.btn_follow_me);
        mFollowMeButton.setColor(MiscHelper.colorFrom(R.color.player_buttons_tint_color));
        mFollowMeButton.setVisibility(2);
        // If the configurator cannot be built, the IllegalStateException is swallowed and the
        // button has no click listener, so updateFollowMe always gives it value 2.
        try {
            final ContinueOnTvMethodConfigurator continueOnTv = new ContinueOnTvMethodConfigurator(glListener);
            mFollowMeButton.setActorClickListener(new ActorClickListener() {
                @Override public void onActorClicked(Actor actor) {
                    continueOnTv.onMessageClick();
                }
            });
        } catch (IllegalStateException ex) {}
        mControlsContainer.addActor(mFollowMeButton);
    }


    /**
     * When the touch lands on the timeline, interception is disallowed so drags reach the timeline
     * instead of this group.
     */
    @Override public boolean onInterceptTouchEvent(TouchEvent event) {
        toChildCoordinates(mTimeLine, event.x, event.y, point);
        Actor actor = mTimeLine.hit(point.x, point.y);
        if (actor != null) {
            disallowIntercepting();
        }

        return super.onInterceptTouchEvent(event);
    }


    @Override public void onLayout(int width, int height) {
        super.onLayout(width, height);

        getLayouter(mTitle).aboveWithMargins(mTimeLine);
        getLayouter(mHeader).aboveWithMargins(mTitle);
        getLayouter(mDurationActor).belowWithMargins(mTimeLine);

        getLayouter(mIconsContainer).belowWithMargins(mTimeLine).alignRight(mTimeLine);
        // Follow-me is placed next to the stop button only while that button is visible; otherwise
        // it keeps its own margins.
        if (mStopLiveButton.isVisible()) {
            getLayouter(mFollowMeButton).toRightOf(mStopLiveButton);
        }
    }

    private void onPlayPauseClicked(PlayMode playMode) {
        if (playMode == PlayMode.PLAY) {
            mCurrentContent.playVideo();
        } else {
            mCurrentContent.pauseVideo();
        }
    }

    /**
     * Marks a seek as pending before asking the content, so timeline refreshes pause until this
     * listener's onSeekDone runs or the timeout fires.
     */
    protected void seekVideoTo(int time) {
        setSeekWaiting();
        mCurrentContent.seek(time, this);
    }

    private void onStopMessageClicked() {
        mCurrentContent.completeContent();
    }

    /**
     * Serves both rewind and forward: the content gives a step for the seek type, and the step is
     * added to the timeline's progress, not to the player position. E.g. progress 60000 with
     * offset -10000 seeks to 50000.
     */
    private void onRewindButtonClicked(CurrentContent.SeekType seekType) {
        long offset = mCurrentContent.getSeekStep(seekType, this);
        int position = (int) (mTimeLine.getProgress() + offset);

        seekVideoTo(position);
        // Moves the thumb right away, because onInternalAct skips refreshes while the seek set up
        // just before is pending.
        mTimeLine.setProgress(position, true);
    }

    protected void addIcon(Actor icon) {
        if (icon != null) {
            mIconsContainer.addActor(icon);
        }
    }

    protected void clearIcons() {
        mIconsContainer.clear();
    }

    /**
     * Both texts start empty and are read on each stop-button click, so a change applies to the
     * next confirmation.
     */
    protected void setupStopMessage(String headerText, String bodyText) {
        mStopHeader = headerText;
        mStopBody = bodyText;
    }

    /**
     * No-op hook called on every timeline progress change, receiving the listener's byUser flag as
     * userIntentIt.
     */
    protected void onProgressChanged(TimeLine wigget, float delta, boolean userIntentIt) {}

    protected void setDurationString(String duration) {
        mDurationActor.setText(duration);
    }

    protected void setTitleString(String title) {
        mTitle.setText(title);
    }

    protected void setHeaderString(String headerText) {
        mHeader.setText(headerText);
    }


    /**
     * The 0.3 s fade acts on the whole controls container, which also holds the stop, ratio and
     * follow-me buttons.
     */
    private void animateControlContainer(boolean in) {
        mControlsContainer.action(in ? FadeIn.$(CONTAINER_ANIM_DURATION) : FadeOut.$(CONTAINER_ANIM_DURATION));
    }

    /**
     * Toggles from the content's real mode: if it reports ASPECT_FILL the next mode is ASPECT_FIT
     * and the fit icon shows, otherwise the reverse. The icon thus shows what a click would switch
     * to.
     */
    private void updateRatioMode() {
        mVideoScalingMode = mCurrentContent.getVideoScalingMode() == VideoScalingMode.ASPECT_FILL ? VideoScalingMode.ASPECT_FIT
                : VideoScalingMode.ASPECT_FILL;
        mRatioButton.setImageResource(mVideoScalingMode == VideoScalingMode.ASPECT_FILL ? R.drawable.player_icon_aspectratio_fill
                : R.drawable.player_icon_aspectratio_fit);
    }

    /**
     * With syncWithContent true, mPlayMode is read from the content only once playback has
     * started; before that the method logs and leaves mode and icon unchanged. The icon shows the
     * opposite action: PLAY shows the pause image.
     */
    protected void updatePlayPause(boolean syncWithContent) {
        if (syncWithContent) {
            if (!mCurrentContent.isStarted()) {
                Log.w(Log.GL, "Playback not started yet");
                return;
            }
            mPlayMode = mCurrentContent.isPlaying() ? PlayMode.PLAY : PlayMode.PAUSE;
        }

        mPlayPauseButton.setImageResource(mPlayMode == PlayMode.PLAY ? R.drawable.btn_pause_normal : R.drawable.btn_play_normal);
    }

    /**
     * Value 1 only when the STB controller reports a ping and a click listener exists; otherwise
     * value 2.
     */
    protected void updateFollowMe() {
        mFollowMeButton.setVisibility(
                ConnectionManager.getStbController().isPinged() && mFollowMeButton.getActorClickListener() != null ? 1 : 2);
    }

    protected long getDuration() {
        return mCurrentContent.getDuration();
    }

    /**
     * Subscribes and syncs the play/pause, ratio and follow-me state, then calls onInternalAct
     * once so the timeline is filled at once instead of after the first 0.45 s of act.
     */
    @Override public void onTabShown() {
        subscribe(GLListener.MESSAGE_PLAYBACK_STATE_CHANGED, GLListener.MESSAGE_VIDEO_PREPARED,
                GLListener.MESSAGE_STB_STATE_CHANGED);
        updatePlayPause(true);
        updateRatioMode();
        updateFollowMe();
        onInternalAct();

        // The visibility of the follow-me button is checked again on MESSAGE_STB_STATE_CHANGED.
        ConnectionManager.getStbController().ping();
    }


    /**
     * Drops the three subscriptions taken in onTabShown and hides any open confirmation carrying
     * STOP_MSG_TAG.
     */
    @Override public void onTabHide() {
        unsubscribe(GLListener.MESSAGE_PLAYBACK_STATE_CHANGED, GLListener.MESSAGE_VIDEO_PREPARED,
                GLListener.MESSAGE_STB_STATE_CHANGED);
        PopupMessagesController.hideAllTags(STOP_MSG_TAG);
    }

    protected final void subscribe(int... what) {
        MessageSubscriptionManager.getInstance().subscribe(this, what);
    }

    protected final void unsubscribe(int... what) {
        MessageSubscriptionManager.getInstance().unsubscribe(this, what);
    }

    /**
     * Only the three subscribed message types are handled; any other what value passes through the
     * switch without effect.
     */
    @Override public void handleMessage(Message message) {
        switch (message.what) {
            case GLListener.MESSAGE_VIDEO_PREPARED:
                onPlaybackStarted();
                break;
            case GLListener.MESSAGE_PLAYBACK_STATE_CHANGED:
                updatePlayPause(true);
                break;
            case GLListener.MESSAGE_STB_STATE_CHANGED:
                updateFollowMe();
                break;
        }
    }

    /**
     * Counts as a finished seek: the counter goes down, and with none pending, timeline updates
     * turn back on; onSeekDone clamps the counter so it never stays below zero.
     */
    protected void onPlaybackStarted() {
        onSeekDone();
        updatePlayPause(true);
    }


    /**
     * Refreshes at most once per frame and only after 0.45 s have been summed; the reset drops any
     * extra time. With 0.016 s frames, the 29th frame reaches 0.464 and triggers it.
     */
    @Override public void act(float delta) {
        super.act(delta);

        actTime += delta;

        if (actTime >= ACT_TIME_LIMIT) {
            onInternalAct();
            actTime = 0;
        }
    }

    protected void onInternalAct() {
        // Skips while a seek is pending or while the user holds the thumb, so the player's
        // position never overwrites a drag or a target set after a seek.
        if (isTimeLineEnabledToUpdate() && !mTimeLine.isTrackTouched()) {
            mTimeLine.setDuration(mCurrentContent.getDuration());
            mTimeLine.setProgress(mCurrentContent.getPosition());
            mTimeLine.setLimit(mCurrentContent.getSeekWindowBegin(), mCurrentContent.getSeekWindowEnd());
        }
    }

    /**
     * Value 1 only when not on an STB device and stopVisible is true; otherwise value 2.
     */
    protected void setStopLiveButtonVisibility(boolean stopVisible) {
        mStopLiveButton.setVisibility(!TheApplication.isStb() && stopVisible ? 1 : 2);
    }

    protected void setRatioButtonVisibility(boolean ratioVisible) {
        mRatioButton.setVisibility(!TheApplication.isStb() && ratioVisible ? 1 : 2);
    }

    /**
     * FULL gives header, title, timeline, duration, icons, rewind and forward value 1; any other
     * mode gives value 3. The stop button is set not visible in both modes, and play/pause, ratio
     * and follow-me are left as they are.
     */
    protected void setUIMode(UIMode mode) {
        boolean liveMode = mode == UIMode.FULL;
        int vis = liveMode ? 1 : 3;
        setStopLiveButtonVisibility(false);
        mHeader.setVisibility(vis);
        mTitle.setVisibility(vis);
        mTimeLine.setVisibility(vis);
        mDurationActor.setVisibility(vis);
        mIconsContainer.setVisibility(vis);
        mRewindButton.setVisibility(vis);
        mForwardButton.setVisibility(vis);
    }

    /**
     * Overridable gate for onInternalAct; the base version reports whether no seek is pending.
     */
    protected boolean isTimeLineEnabledToUpdate() {
        return mEnableTimeLineUpdate;
    }

    private boolean mEnableTimeLineUpdate = true;

    /**
     * Seeks started and not yet answered; setSeekWaiting raises it and onSeekDone lowers it.
     */
    private int mSeekCount = 0;

    /**
     * Updates resume only when every pending seek has answered. E.g. two quick seeks raise the
     * count to 2: the first callback leaves 1 and updates stay off, and the second reaches 0 and
     * turns them on. Calls with nothing pending clamp back to 0.
     */
    @Override public final void onSeekDone() {
        --mSeekCount;
        if (mSeekCount <= 0) {
            mSeekCount = 0;
            unsetSeekWaiting();
            mEnableTimeLineUpdate = true;
        }
    }

    /**
     * For these media keys the simulateClick result is returned directly, so a button without a
     * listener makes the key report false, and super.keyUp is not consulted.
     */
    @Override public boolean keyUp(int keyCode) {
        // Check playback buttons and remote control buttons
        if (Keys.isPlaybackPlayPause(keyCode) || Keys.isPlaybackPlay(keyCode) || Keys.isPlaybackPause(keyCode)) {
            return simulateClick(mPlayPauseButton);
        } else if (Keys.isRewind(keyCode)) {
            return simulateClick(mRewindButton);
        } else if (Keys.isFastForward(keyCode)) {
            return simulateClick(mForwardButton);
        } else if (Keys.isPlaybackStop(keyCode)) {
            return simulateClick(mStopLiveButton);
        }

        return super.keyUp(keyCode);
    }

    /**
     * Calls the listener directly, so keys take the same path as taps, including the local
     * play-mode flip.
     */
    private boolean simulateClick(Actor actor) {
        ActorClickListener clickListener = actor.getActorClickListener();
        if (clickListener != null) {
            clickListener.onActorClicked(actor); // simulate click
            return true;
        }
        return false;
    }

    protected final CurrentContent getCurrentContent() {
        return mCurrentContent;
    }

    /**
     * Each new seek cancels the earlier timeout and schedules a fresh one, so the 32 s run from
     * the latest seek, not the first.
     */
    private void setSeekWaiting() {
        ++mSeekCount;
        unsetSeekWaiting();
        mEnableTimeLineUpdate = false;
        GdxHelper.runOnGdxThread(mSeekWaitingTask, SEEK_WAITING_TIME);
    }

    private void unsetSeekWaiting() {
        GdxHelper.removeRunnable(mSeekWaitingTask);
    }

    /**
     * Disabling sets the listener to null, which simulateClick treats as not handled; enabling
     * installs a fresh listener each time.
     */
    protected void setForwardButtonEnabled(boolean enabled) {
        mForwardButton.setActorClickListener(!enabled ? null : new ActorClickListener() {
            @Override public void onActorClicked(Actor actor) {
                onRewindButtonClicked(CurrentContent.SeekType.Forward);
            }
        });
    }
}
