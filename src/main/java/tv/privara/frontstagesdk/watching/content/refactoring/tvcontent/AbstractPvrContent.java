/*
 * Plays a past or shifted program of a channel from a PVR stream link. It holds the program, an
 * optional link and a start seek, and when no link was given it fetches one through
 * PvrLinkRetriever. It then reports readiness through contentPrepared, or failure through
 * notifyError. When playback ends, completeVideo chooses what plays next: the following program on
 * the same channel, or the live channel. On the watching layer that choice goes through a
 * transition screen, whose callback decides between the next program and the channel.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.ContentFactory;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.PvrLinkRetriever;
import tv.privara.frontstagesdk.watching.ui.transition.AbstractTransitionScreen;

public abstract class AbstractPvrContent extends AbstractTvContent {
    protected ProgramModel mProgram;
    private String mLink;
    private PvrLinkRetriever mPvrLinkRetriever = new PvrLinkRetriever();
    protected long mStartSeek = 0;

    public AbstractPvrContent(WatchingControllerImpl watchingController, PlayerBehavior<?> playerBehavior, ChannelModel channel, ProgramModel program, String link, long startSeek, boolean hidePlayerView) {
        super(watchingController, playerBehavior, channel, hidePlayerView);
        mProgram = program;
        mLink = link;
        mStartSeek = startSeek;
    }

    /**
     * Returns the program after the given one on the same channel. Returns null when none is found
     * or the next program is TYPE_NEXT, so callers fall back to the live channel.
     */
    private static ProgramModel getNextPlayableProgram(ProgramModel currentProgram) {
        // The channel comes from the cache, and channelModel.id is read without a null check, so
        // the program's channel must still be cached.
        ChannelModel channelModel = ChannelsCache.getInstance().getChannel(currentProgram);
        ProgramModel nextProgram = EpgCache.getInstance().getNextProgram(channelModel.id, currentProgram);
        Log.eIf(Log.GL, nextProgram == null, "next program not found, current program id = ", currentProgram.id);
        if (nextProgram != null && nextProgram.getType() == ProgramModel.TYPE_NEXT) {
            Log.w(Log.GL, "Next program is future program, cannot be played");
            return null;
        }
        return nextProgram;
    }

    @Override
    public ProgramModel getProgram() {
        return mProgram;
    }

    /**
     * The seek reaches the retriever only when no link is held yet. A link passed to the
     * constructor, or stored by an earlier retrieval, is reused as is and the seek is ignored.
     * Both paths end in contentPrepared, except a retrieval error, which goes to notifyError
     * instead.
     */
    protected void getPvrLink(long seek) {
        if (mLink == null) {
            mPvrLinkRetriever.getLink(seek, getProgram(), new PvrLinkRetriever.Callback() {
                @Override
                public void onRetrieved(String link) {
                    // The link is stored before contentPrepared runs, so getVideoUrl already
                    // returns it when preparation continues.
                    mLink = link;
                    contentPrepared();
                }

                @Override
                public void onError(ExceptionWithErrorCode errorCode) {
                    notifyError(errorCode);
                }
            });
        } else {
            contentPrepared();
        }
    }

    @Override
    public String getVideoUrl() {
        return mLink;
    }

    /**
     * Overrides the base behaviour of replaying the same content. firstLoopCompleted false falls
     * straight back to the live channel. True moves on to the next program, showing a transition
     * screen only on the watching layer. Example: completion on another layer with no playable
     * next program goes to playNext, where getNextPlayableProgram returns null, so
     * playCurrentChannel runs.
     */
    @Override
    public void completeVideo(boolean firstLoopCompleted) {
        GLListener.LayerType currentLayer = getWatchingController().getGLListener().getCurrentLayer();
        // Final because the transition callback below captures it and runs later, after the user's
        // choice.
        final ContentFactory contentFactory = new ContentFactory(getWatchingController());

        if (firstLoopCompleted) {
            if (currentLayer == GLListener.LayerType.WATCHING) {
                AbstractTransitionScreen.TransitionCallback callback = new AbstractTransitionScreen.TransitionCallback() {
                    @Override
                    public void onPlayNext() {
                        playNext(contentFactory, true);
                    }

                    @Override
                    public void onCanceled() {
                        playCurrentChannel(contentFactory);
                    }
                };
                // Playback waits for the transition screen. Its callback plays the next program
                // with completeTransition true, or the channel if the screen is canceled.
                startClearTopIntent(GLListener.getScreenFactory().createTransitionScreenIntent(mProgram, callback));
            } else {
                // No screen is shown off the watching layer, so the transition is not marked
                // complete.
                playNext(contentFactory, false);
            }
        } else {
            playCurrentChannel(contentFactory);
        }
    }

    private void playCurrentChannel(ContentFactory contentFactory) {
        AbstractVideoContent content = contentFactory.playChannel(getChannel());
        playContent(content, false);
    }

    /**
     * Falls back to the live channel whenever no playable next program exists, so completion
     * always starts some content.
     */
    private void playNext(ContentFactory contentFactory, boolean completeTransition) {
        ProgramModel nextProgram = getNextPlayableProgram(mProgram);
        if (nextProgram != null) {
            AbstractVideoContent content = contentFactory.playProgram(nextProgram);
            playContent(content, completeTransition);
        } else {
            playCurrentChannel(contentFactory);
        }
    }

    private void playContent(AbstractVideoContent content, boolean completeTransition) {
        getWatchingController().playContent(content, completeTransition, false);
    }

    /**
     * Needs AbstractTvContent equality (same class and the same cached channel id) plus equal
     * programs. mProgram is dereferenced, so it must be non-null.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AbstractPvrContent that = (AbstractPvrContent) o;
        return mProgram.equals(that.mProgram);
    }
}
