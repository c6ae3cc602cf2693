/*
 * Tabbed screen of actions for one program of a channel, opened either for a given program or for
 * whatever is playing now. onCreate finds the program and channel. If the program is not given, it
 * asks EpgCache for the channel's current program and shows a loading state until the answer
 * arrives. onEpgReceived then picks a Strategy that builds the tabs, adds the channel logo, and
 * adds a ProgramDataTracker whose visibility follows the selected tab's method type.
 * PROGRAM_STRATEGY rebuilds its tabs when the playing content moves to another program or in or
 * out of live. NO_EPG_PROGRAM_STRATEGY offers channel-only tabs. While the screen is visible it
 * also listens for video completion and content changes.
 */
package tv.privara.frontstagesdk.program.methods;

import android.os.Message;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.programlist.ProgramDataTracker;
import tv.privara.frontstagesdk.widget.programlist.ProgramList;

/**
 * Экран информации о телепрограмме (при нажатии ОК на передаче)
 */
public class ProgramMethodsScreen extends AbstractTabScreen
        implements ProgramRemindTab.RemindChangeListener {
    /**
     * Задержка перед переходом к просмотру после окончания видео
     */
    private static final int VIDEO_COMPLETED_TASK_DELAY = 1000;

    /**
     * Cast from the intent in onCreate; supplies the given program, the start method type and the
     * archive flag used when building tabs.
     */
    private ProgramMethodScreenConfigurator mScreenConfigurator;
    private CurrentContent mCurrentContent;
    private ChannelLogo mChannelLogoView;
    private ProgramDataTracker mProgramDataTracker;
    /**
     * Maps tab indexes to method types; replaced every time a strategy builds an adapter, and null
     * until then.
     */
    private ProgramMethodTypes.Adapter mMethodTypes;
    private TabAdapter mMethodsAdapter;
    /**
     * Chosen once in onEpgReceived; stays null if there is no channel or the EPG request fails, so
     * handleMessage checks it.
     */
    private Strategy mStrategy;
    /**
     * Last seen video type; PROGRAM_STRATEGY compares it with the current one to detect a switch
     * between live and non-live.
     */
    private VideoType mVideoType;
    private ChannelModel mChannel;
    private ProgramModel mProgram;

    /**
     * Tab index computed from the configurator's start type by a strategy before it calls
     * setAdapter, so getStartTabIndex already returns it.
     */
    private int mStartPosition;

    public ProgramMethodsScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    public void onCreate(final GLIntent intent) {
        super.onCreate(intent);
        addExtraTopSpace();
        mCurrentContent = getCurrentContent();
        // The intent must carry a ProgramMethodScreenConfigurator, otherwise the cast throws.
        mScreenConfigurator = (ProgramMethodScreenConfigurator) intent.getScreenConfigurator();
        mProgram = mScreenConfigurator.getProgramModel();

        if (mProgram != null) {
            // When program model given directly, it may be recommended
            RecommendationTracker tracker = RecommendationsCache.getInstance().getTracker();
            if (tracker.isRecommended(mProgram))
                tracker.trackMetadataWatched(mProgram.id);

            mChannel = ChannelsCache.getInstance().getChannel(mProgram);
            // Passes false, so the strategy depends only on mProgram, which is non-null here,
            // giving PROGRAM_STRATEGY.
            onEpgReceived(intent, mChannel, false);
        } else {
            // No program given: fall back to the program of the content that is playing now.
            mProgram = mCurrentContent.getProgram();
            if (mProgram != null) {
                mChannel = ChannelsCache.getInstance().getChannel(mProgram);
            } else if (mCurrentContent != null) {
                mChannel = mCurrentContent.getChannel();
            }
            Log.eIf(Log.GL, mChannel == null, "No channel");
            // Without a channel no strategy, logo or tracker is created; onLayout and
            // onActorChanged tolerate those nulls.
            if (mChannel != null) {
                onLoadingStarted();
                EpgCache.getInstance().getNowProgram(mChannel.id, new EpgCache.EpgCallback2<ProgramModel>() {
                    @Override
                    public void onReceive(ProgramModel programModel) {
                        // A program taken from current content wins; the EPG now-program is used
                        // only when there was none.
                        if (mProgram == null) {
                            mProgram = programModel;
                        }
                        mVideoType = mCurrentContent.getCurrentVideoType();
                        onEpgReceived(intent, mChannel, true);
                        onLoadingCompleted();
                    }

                    @Override
                    public void onError(ExceptionWithErrorCode exception) {
                        Log.e(Log.CONTROLLER, "Can't get EPG", exception);
                        // On error nothing else is built, so the screen stays without tabs, logo
                        // or tracker.
                        onLoadingError();
                    }
                });
            }
        }
    }

    /**
     * Runs once per onCreate, either directly or from the EPG callback, and expects a non-null
     * channel. It builds the tabs through the chosen strategy, then the logo and the tracker.
     */
    private void onEpgReceived(final GLIntent intent, ChannelModel channel, boolean epgReceived) {
        if (epgReceived) {
            // With EPG the program must be the very object current content returns. For example,
            // if current content had no program and the EPG supplied one, getProgram() is null,
            // the comparison fails and NO_EPG_PROGRAM_STRATEGY is used.
            mStrategy = (mProgram != null && mCurrentContent.getProgram() == mProgram) ?
                    PROGRAM_STRATEGY : NO_EPG_PROGRAM_STRATEGY;
        } else {
            mStrategy = (mProgram != null) ? PROGRAM_STRATEGY : NO_EPG_PROGRAM_STRATEGY;
        }
        mStrategy.onCreate(intent);
        // The logo fills the extra top space minus one default margin above and one below; a top
        // space of 120 with a margin of 10 gives 100.
        int channelLogoHeight = getTopSpaceHeight() - MiscHelper.getDefaultMargin() * 2;
        mChannelLogoView = ChannelLogo.create(channelLogoHeight,
                channel.isFavorite(), R.drawable.favorite_icon);
        mChannelLogoView.setChannel(channel);
        addActor(mChannelLogoView);

        mProgramDataTracker = new ProgramDataTracker(this);
        // Hidden until the matching method tab is selected
        mProgramDataTracker.setHide(true);
    }

    /**
     * Needs onEpgReceived to have run first, since the tracker is created there.
     */
    public void setArchiveProgramList(ProgramList prevProgramList) {
        mProgramDataTracker.setProgram(prevProgramList);
    }

    @Override
    protected int getStartTabIndex() {
        return mStartPosition;
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        if (mChannelLogoView != null) { // Null while loading
            getLayouter(mChannelLogoView)
                    .aboveWithMargins(mTitlesHeader)
                    .centerHorizontalWithMargins(this);

            // Recalculate actual position due to TitlesHeader changes it
            mChannelLogoView.y -= (float) mTitlesHeader.getShiftToVisibleTop();
        }
        if (mProgramDataTracker != null)  // Null while loading
            getLayouter(mProgramDataTracker.getActor())
                    .withMargins()
                    .alignInternalTop(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // MESSAGE_VIDEO_COMPLETED restarts the delayed task, so a burst of these messages leads to
        // a single run 1000 ms after the last one.
        if (msg.what == GLListener.MESSAGE_VIDEO_COMPLETED) {
            GdxHelper.removeRunnable(mVideoCompletedTask);
            GdxHelper.runOnGdxThread(mVideoCompletedTask, VIDEO_COMPLETED_TASK_DELAY);
        } else {
            if (mStrategy != null)
                mStrategy.handleMessage(msg);
        }
    }

    @Override
    public void onActorChanged(int oldIndex, int newIndex, Actor oldActor, Actor newActor) {
        super.onActorChanged(oldIndex, newIndex, oldActor, newActor);
        // Both are null until onEpgReceived has run, so tab changes during loading are ignored.
        if (mMethodTypes != null && mProgramDataTracker != null) {
            // The program list is shown only for method type 0
            int type = mMethodTypes.getMethodType(newIndex);
            mProgramDataTracker.setHide(type != 0);
        }
    }

    @Override
    public void onRemindChanged(boolean remindSet) {
        // Setting or clearing a reminder changes the titles, so they are rebuilt.
        updateTitles();
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // Subscribed only while visible; onHideView drops both subscriptions.
        subscribe(GLListener.MESSAGE_VIDEO_COMPLETED, GLListener.MESSAGE_CONTENT_CHANGED);
    }

    @Override
    public void onHideView() {
        super.onHideView();
        unsubscribe(GLListener.MESSAGE_VIDEO_COMPLETED, GLListener.MESSAGE_CONTENT_CHANGED);
        // Cancels a pending task so the watching layer is not brought forward after the screen has
        // been hidden.
        GdxHelper.removeRunnable(mVideoCompletedTask);
    }

    private Runnable mVideoCompletedTask = new Runnable() {
        @Override
        public void run() {
            // TV content does nothing here; any other content brings the watching layer to the
            // front once the video ends.
            if (!mCurrentContent.isTv())
                getGlListener().bringToFront(GLListener.LayerType.WATCHING, true);
        }
    };

    /**
     * Tabs for a concrete program. onCreate builds them without touching the player; content
     * changes rebuild them and pass the active player tab on.
     */
    private final Strategy PROGRAM_STRATEGY = new Strategy() {
        private ProgramMethodTabs.ProgramFactory mTabFactory;

        @Override
        public void onCreate(GLIntent intent) {
            updateAdapter(false);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GLListener.MESSAGE_CONTENT_CHANGED) {
                // Content changes matter only for TV content and when a program is known.
                if (mProgram == null || !mCurrentContent.isTv()) {
                    return;
                }
                ProgramModel programModel = mCurrentContent.getProgram();
                VideoType videoType = mCurrentContent.getCurrentVideoType();
                // Current content on another channel, or without a program, leaves the tabs as
                // they are.
                if (programModel == null || programModel.channelId != mProgram.channelId) {
                    return;
                }
                boolean wantChangeMethods = false;
                // The program become current
                if (programModel != mProgram) {
                    mProgram = programModel;
                    wantChangeMethods = true;
                }
                if (mVideoType != videoType) {
                    // When the type turned to be live or from live
                    if (mVideoType == null || mVideoType.isLiveType() != videoType.isLiveType()) {
                        wantChangeMethods = true;
                    }

                    mVideoType = videoType;
                }

                if (wantChangeMethods) {
                    // True so the currently shown player tab, if any, is handed to the new tab
                    // factory.
                    updateAdapter(true);
                }
            }
        }

        private void updateAdapter(boolean needRefreshPlayer) {
            updateAdapter(mScreenConfigurator.getStartType(), needRefreshPlayer);
        }

        // Rebuilds method types, tab factory, start position and adapter from the current mChannel
        // and mProgram. The active page goes to the factory only when a refresh is asked for and
        // the page is a ProgramPlayerMethod.
        private void updateAdapter(int startType, boolean needRefreshPlayer) {
            Actor playerActor = needRefreshPlayer ? getActivePage() : null;
            ProgramPlayerMethod playerMethod = null;
            if (needRefreshPlayer && playerActor instanceof ProgramPlayerMethod) {
                playerMethod = (ProgramPlayerMethod) playerActor;
            }
            mMethodTypes = new ProgramMethodTypes.ProgramAdapter(mChannel, mProgram, mCurrentContent,
                    mScreenConfigurator.isShowArchive());
            mTabFactory = new ProgramMethodTabs.ProgramFactory(mChannel, mProgram, ProgramMethodsScreen.this,
                    playerMethod);
            // Computed before setAdapter so the new adapter opens at the configured start type.
            mStartPosition = mMethodTypes.getIndexOfMethodType(startType);
            mMethodsAdapter = ProgramMethodTabs.createAdapter(mMethodTypes, mTabFactory);
            setAdapter(mMethodsAdapter);
        }
    };

    /**
     * Channel-only tabs for when no matching program is known; built once and never rebuilt, since
     * handleMessage ignores every message.
     */
    private final Strategy NO_EPG_PROGRAM_STRATEGY = new Strategy() {
        @Override
        public void onCreate(GLIntent intent) {
            mMethodTypes = new ProgramMethodTypes.NoEpgProgramAdapter();
            mMethodsAdapter = ProgramMethodTabs.createAdapter(mMethodTypes,
                    new ProgramMethodTabs.ChannelFactory(mChannel, ProgramMethodsScreen.this));
            int startType = mScreenConfigurator.getStartType();
            mStartPosition = mMethodTypes.getIndexOfMethodType(startType);
            setAdapter(mMethodsAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The two implementations are the strategy fields above; onCreate builds the tabs and
     * handleMessage receives every message except video completion.
     */
    private interface Strategy {
        void onCreate(GLIntent intent);

        void handleMessage(Message msg);
    }
}
