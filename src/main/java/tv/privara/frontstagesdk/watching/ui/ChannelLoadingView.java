/*
 * Shows live TV loading as a vertical, wrap-around pager of favourite channels, with the playing
 * channel as the active page. updateContent rebuilds the pager from the current video content and
 * the channels cache, and it runs on preparing, error, hide, visibility changes and visitor
 * passes. Stopping a scroll on a subscribed channel other than the playing one posts a delayed
 * PlayTask, and any new scroll cancels it. The playing channel (mCurrentChannel), the adapter and
 * the latest now-EPG are shared between the pager callbacks, the EPG callback and PlayTask.
 */
package tv.privara.frontstagesdk.watching.ui;

import android.support.annotation.NonNull;
import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.KeyController;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.cache.epg.NowEpg;
import tv.privara.frontstagesdk.members.ContentAvailabilityChecker;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.errorwrapper.DefaultErrorWrapper;
import tv.privara.frontstagesdk.util.errorwrapper.ErrorWrapper;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.AbstractTvContent;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.AbsListCircularAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.pager.ActorPager;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;
import tv.privara.frontstagesdk.widget.pager.VerticalActorPager;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

/**
 * Channel loading view
 *
 */
public class ChannelLoadingView extends BaseLoadingActor<AbstractTvContent> {

    /**
     * Delay for playback start. Needed to skip through channels quickly
     */
    private static final int PLAY_DELAY = 1000;

    /** Fade duration for quit message */
    private static final float QUIT_FADE_DURATION = 0.15f;

    private static final String QUIT_MSG = PopupMessage.makeTag(ChannelLoadingView.class, "QUIT_MSG");

    private VerticalActorPager mVerticalActorPager;
    private AbsListCircularAdapter<?> mAdapter;

    private List<ChannelModel> mChannels;

    private NowEpg mNowEpg;

    /**
     * Guards against overlapping EPG requests: it is set from whether getNowPrograms returned a
     * non-null handle, and both callbacks clear it.
     */
    private boolean mRequestingEpg = false;

    /**
     * The channel of the content being played, taken from getVideoContent in updateContent; it is
     * compared by reference with the pager's active item.
     */
    private ChannelModel mCurrentChannel = null;
    /**
     * A single reused runnable, so cancelChannel can remove a pending post by reference before a
     * new one is queued.
     */
    private PlayTask mPlayTask = new PlayTask();

    public ChannelLoadingView(@NonNull GLListener glListener, WatchingControllerImpl watchingController) {
        super(glListener, watchingController);
        setLayoutWithGravity(true);

        mVerticalActorPager = new VerticalActorPager(null);
        mVerticalActorPager.setDesiredSize(-1, -1);
        mVerticalActorPager.setNavigationKeyMode(AbsList.NavigationKeyMode.UP);
        if (!TheApplication.isStb()) mVerticalActorPager.setBigRangeScrollingEnabled(false);
        mVerticalActorPager.setActorChanged(new ActorPager.ActorChanged() {
            @Override
            public void onActorChanged(int oldPosition, int position, Actor oldActor, Actor actor) {
                // Any page change hides the messages shown for the previous page.
                hideMessages(false);
            }
        });

        mVerticalActorPager.setScrollStateChangeListener(new AbsList.ScrollStateChangeListener() {
            @Override
            public void onScrollStateChanged(int scrollState) {
                // Only an idle pager acts on its page. Example: the user stops on channel B while
                // A plays, B is subscribed and B != A, so B is scheduled to play after PLAY_DELAY.
                // Stopping back on A while it is preparing or failed only logs, and otherwise the
                // overlay fades out.
                if (scrollState == AbsList.IDLE_SCROLL_STATE) {
                    ChannelModel channel = getCurrentChannelInList();

                    if (isCurrentChannelSubscribed()){
                        if (shouldSetChannelToPlay(channel))
                            setChannelToPlay(channel);
                        else if (channel != mCurrentChannel)
                            fade(true);
                        else if (mWatchingController.getState() == WatchingControllerImpl.State.PREPARING || mWatchingController.getState() == WatchingControllerImpl.State.ERROR)
                            Log.trace(Log.GL, "Seems playback is preparing or failed:", mCurrentChannel);
                        else fade(true);
                    }else {
                        showUnsubscribedMessage();
                    }
                } else {
                    // While the pager is still moving, the fade is reset and any pending play is
                    // dropped, so a channel only plays once the user has stopped on it.
                    resetFading();
                    cancelChannel();
                }
            }
        });

        // Set again in onVisibilityChanged from whether the actor is visible.
        mVerticalActorPager.setStartPanCoaxial(true);

        addActor(mVerticalActorPager);

        // When a navigation bar is present, a strip of its height is pinned to the top, and it
        // intercepts every touch event that reaches it, so touches in that band go no further.
        if (SizeHelper.getNavigationBarHeight() > 0) {
            final FrameGroup space = new FrameGroup(null) {
                @Override
                public boolean onInterceptTouchEvent(Actor.TouchEvent event) {
                    return true;
                }
            };
            space.setDesiredSize(-1, SizeHelper.getNavigationBarHeight());
            // top
            space.setGravity(Gravity.TOP);
            space.setInterceptable(true);
            addActor(space);
        }
    }

    /**
     * Cancelling first leaves only the newest channel pending. Example: stopping on B and then on
     * C within PLAY_DELAY ms plays only C.
     */
    private void setChannelToPlay(ChannelModel channel) {
        cancelChannel();

        mPlayTask.setChannelToPlay(channel);
        GdxHelper.runOnGdxThread(mPlayTask, PLAY_DELAY);
    }

    private void cancelChannel() {
        GdxHelper.removeRunnable(mPlayTask);
    }

    /**
     * && binds tighter than ||, so this is true for a different channel, or for the same channel
     * when it is unavailable and the controller is in ERROR, which lets an idle stop on a failed
     * channel retry it.
     */
    private boolean shouldSetChannelToPlay(ChannelModel channel) {
        return channel != mCurrentChannel ||
                !ChannelModel.isAvailable(channel) && mWatchingController.getState() == WatchingControllerImpl.State.ERROR;
    }

    @Override
    protected void onStartPreparing() {
        updateContent();
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // If the user has already scrolled away from the prepared channel, the overlay is left as
        // it is.
        if (getCurrentChannelInList() == mCurrentChannel) {
            updateContent();
            fade(true);
        }
    }

    /**
     * Maps the pager's active index through the circular adapter to a ChannelModel; it needs
     * mAdapter to have been set by updateContent.
     */
    private ChannelModel getCurrentChannelInList() {
        return (ChannelModel) mAdapter.getItem(mVerticalActorPager.getActiveIndex());
    }

    @Override
    public void onError(ErrorWrapper errorWrapper) {
        super.onError(errorWrapper);
        updateContent();
    }

    private void requestEpg() {
        if (!mRequestingEpg) {
            mRequestingEpg = EpgCache.getInstance().getNowPrograms(new EpgCache.EpgCallback2<NowEpg>() {
                @Override
                public void onReceive(NowEpg epg) {
                    mNowEpg = epg;
                    updateActiveProgram();
                    mRequestingEpg = false;
                }

                @Override
                public void onError(ExceptionWithErrorCode e) {
                    mRequestingEpg = false;
                }
            }) != null;
        }
    }

    /**
     * Rebuilds the pager: it starts an EPG request, reloads the playing channel, and on STB builds
     * the list from a reversed copy of the favourite channels so the cached list is not reordered.
     * With no playing channel the pager gets no adapter.
     */
    private void updateContent() {
        requestEpg();

        final AbstractTvContent tvContent = getVideoContent();
        mCurrentChannel = tvContent.getChannel();

        if (mCurrentChannel != null) {
            if(TheApplication.isStb()){
                mChannels = new ArrayList<ChannelModel>(ChannelsCache.getInstance().getFavoriteChannels());
                Collections.reverse(mChannels);
            }else mChannels = ChannelsCache.getInstance().getFavoriteChannels();

            mAdapter = new AbsListCircularAdapter<>(new ActorPagerAdapter() {
                @Override
                public Actor getActor(int position, Actor convertView) {
                    ChannelLoadingItem channelLoadingItem = (ChannelLoadingItem) convertView;
                    final ChannelModel m = mChannels.get(position);
                    Log.eIf(Log.GL, mCurrentChannel == null, "there is no channel");

                    // Pages are matched to the playing channel by id; only the matching page can
                    // show the loading state.
                    boolean isCurrent = m.id == mCurrentChannel.id;
                    // setContent runs only when a new item is created; a recycled item only gets
                    // its program info and loading flag refreshed here.
                    if (channelLoadingItem == null) {
                        channelLoadingItem = new ChannelLoadingItem(null);
                        channelLoadingItem.setDesiredSize(-1, -1);
                        channelLoadingItem.setContent(m, tvContent, isCurrent);
                    }

                    channelLoadingItem.updateProgramInfo(mNowEpg);
                    channelLoadingItem.setLoading(isLoading() && isCurrent);

                    return channelLoadingItem;
                }

                @Override
                public Object getItem(int position) {
                    return mChannels.get(position);
                }

                @Override
                public int getItemCount() {
                    return mChannels.size();
                }

                @Override
                public String getPageTitle(int position) {
                    return "";
                }
            });

            setAdapter(mAdapter);
            // indexOf finds the playing channel in the plain list, and getCircularIndex converts
            // it to the wrapped index the pager uses.
            mVerticalActorPager.setActiveIndex(mAdapter.getCircularIndex(mChannels.indexOf(mCurrentChannel)));
        }
        else setAdapter(null);
    }

    private void setAdapter(ListAdapter<?> adapter) {
        // On STB any running scroll is stopped before the adapter is swapped.
        if (TheApplication.isStb()) mVerticalActorPager.forceStopScrolling();
        mVerticalActorPager.setAdapter(adapter);
    }

    /**
     * Hiding also drops any pending channel switch.
     */
    @Override
    public void onHide() {
        super.onHide();
        updateContent();
        cancelChannel();
    }

    @Override
    protected void onVisibilityChanged() {
        super.onVisibilityChanged();
        updateContent();
        mVerticalActorPager.setStartPanCoaxial(!isActorVisible());
    }

    @Override
    public void onLoadingChanged() {
        super.onLoadingChanged();
        updateActiveLoading();
    }

    /**
     * Only the active page is refreshed when the EPG arrives; other pages read mNowEpg when
     * getActor builds them.
     */
    private void updateActiveProgram() {
        if (mAdapter != null) {
            ChannelLoadingItem visibleChannel = (ChannelLoadingItem) mVerticalActorPager.getActiveActor();
            if (visibleChannel != null) {
                if (mNowEpg != null)
                    visibleChannel.updateProgramInfo(mNowEpg);
            }
        }
    }

    private void updateActiveLoading() {
        if (mAdapter != null) {
            ChannelLoadingItem activeChannel = (ChannelLoadingItem) mVerticalActorPager.getActiveActor();
            if (activeChannel != null) {
                activeChannel.setLoading(isLoading());
            }
        }
    }

    /**
     * Only while watching: a single tap opens the program screen, and any other tap count opens
     * the near screen unless in trial mode.
     */
    @Override
    public void onTap(int tapCount) {
        if (isWatching()) {
            if (tapCount == 1)
                startScreen(GLListener.getScreenFactory().createProgramScreenIntent(null));
            else if (!TheApplication.isTrialMode())
                startScreen(GLListener.getScreenFactory().createNearScreenIntent());
        }
    }

    @Override
    public void applyVisitor(Visitor visitor) {
        // Overload resolution on the static type of this selects handle(ChannelLoadingView), which
        // ChannelLoadingVisitor overrides to refresh the content.
        visitor.handle(this);
    }

    public static class ChannelLoadingVisitor extends Visitor {
        @Override
        public void handle(ChannelLoadingView view) {
            super.handle(view);
            view.updateContent();
        }
    }

    private boolean isCurrentChannelSubscribed() {
        ChannelModel currentChannel = getCurrentChannelInList();
        return currentChannel != null && currentChannel.isSubscribed();
    }

    private void showUnsubscribedMessage() {
        showError(new DefaultErrorWrapper(ContentAvailabilityChecker.RejectReason.UNSUBSCRIBED));
    }

    /**
     * Non-live content gets the stop-playback prompt. Live content while watching fades this view
     * out, blocks touches and shows a full-screen exit confirmation; confirming finishes the app,
     * and hiding the prompt restores touch and fades back in. Live content while not watching
     * returns false.
     */
    @Override
    protected boolean showStopMessage() {
        if (super.showStopMessage()) {
            if (!getVideoContent().getVideoType().isLiveType()) {
                showStopPlaybackMessage(R.string.pvr_stop_playback, R.string.ok);
                return true;
            } else {
                if (isWatching()) {
                    touchable = false;
                    action(FadeOut.$(QUIT_FADE_DURATION));
                    PopupMessagesController.show(makeBaseStopMessageBuilder(R.string.hub_exit_from_app_confirm, R.string.hub_exit_from_app_ok)
                            .setFullScreen(true)
                            .setClickListener(new PopupMessage.MessageClickListener() {
                                @Override
                                public boolean onMessageClick(boolean isPositiveClick, PopupMessage message) {
                                    if (isPositiveClick)
                                        mGLListener.finish();
                                    return !isPositiveClick;
                                }
                            })
                            .setHideListener(new PopupMessage.MessageHideListener() {
                                @Override
                                public void onMessageStartHide(PopupMessage message) {
                                    touchable = true;
                                    action(FadeIn.$(QUIT_FADE_DURATION));
                                }
                            })
                            .build());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A subscribed page opens zapping on the playing channel's id; an unsubscribed one opens the
     * subscription screen for the channel on the active page.
     */
    @Override
    protected boolean onErrorClicked() {
        if (isCurrentChannelSubscribed()) {
            startScreen(GLListener.getScreenFactory().createZappingScreenIntent(mGLListener, mCurrentChannel.id));
        }else {
            final ChannelModel chan = getCurrentChannelInList();
            Log.eIf(Log.GL, chan == null, "Can't open subscription screen");
            if (chan != null)
                startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(chan));
        }

        return true;
    }

    @Override
    public boolean onPinSwiped(PinPopup.SwipeListener.Direction direction) {

        // Swipe direction is inverted: an upward swipe scrolls the pager down.
        if (isActorVisible()) {
            if (direction == PinPopup.SwipeListener.Direction.UP)
                mVerticalActorPager.smoothScrollDown();
            else mVerticalActorPager.smoothScrollUp();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyDown(int keyCode, int repeat) {
        // Long presses while watching: enter acts as a double tap, and channel up or down opens
        // zapping, returning false without calling super when the channels cache is empty.
        if (KeyController.isLongKey(repeat) && isWatching()) {
            if (Keys.likeEnter(keyCode)) {
                onTap(2);
                return true;
            } else if (Keys.likeChannelDownUp(keyCode)) {
                if (ChannelsCache.getInstance().get().isEmpty())
                    return false;
                else {
                    startScreen(GLListener.getScreenFactory().createZappingScreenIntent(mGLListener));
                    return true;
                }
            }
        }
        return super.keyDown(keyCode, repeat);
    }

    @Override
    public boolean keyUp(int keyCode) {
        // Back goes to the base class first; if it is not handled there and the active channel is
        // not subscribed, the overlay is hidden.
        if (Keys.likeBack(keyCode)) {
            if (super.keyUp(keyCode)) return true;
            if (!isCurrentChannelSubscribed()){
                onHide();
                return true;
            }
        } else if (Keys.likeChannelDownUp(keyCode)) {
            // Channel keys go to the pager first, then fall back to a smooth scroll in the key's
            // direction.
            if (GdxHelper.keyUp(mVerticalActorPager, keyCode)) return true;
            if (Keys.likeChannelDown(keyCode))
                return mVerticalActorPager.smoothScrollDown();
            else if (Keys.likeChannelUp(keyCode))
                return mVerticalActorPager.smoothScrollUp();
        } else if (Keys.isInfoKey(keyCode) && isWatching()) {
            onTap(1);
            return true;
        }

        return super.keyUp(keyCode);
    }

    private class PlayTask implements Runnable {

        private ChannelModel mChannelToPlay = null;

        public void setChannelToPlay(ChannelModel channelToPlay) {
            mChannelToPlay = channelToPlay;
        }

        @Override
        public void run() {
            // Does nothing unless the view is visible and the pager is not being panned, so a post
            // that fires during a drag is ignored.
            if(isActorVisible()) {
                if (mVerticalActorPager.getScrollState() != AbsList.PAN_SCROLL_STATE) {
                    mVerticalActorPager.focus(null, 0);
                    mGLListener.getWatchingController().playChannel(mChannelToPlay, false);
                }
            }
        }
    }
}
