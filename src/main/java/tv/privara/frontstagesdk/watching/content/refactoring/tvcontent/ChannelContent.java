/*
 * Plays a channel's live stream with no program attached, using NoProgramPlayerBehavior, the
 * cached channel's playlist as its URL and a player view that is always marked to hide.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.NoProgramPlayerBehavior;

public class ChannelContent extends AbstractTvContent {
    public ChannelContent(WatchingControllerImpl watchingController, ChannelModel channelModel) {
        super(watchingController, new NoProgramPlayerBehavior(watchingController), channelModel, true);
    }

    @Override
    protected void prepare() {
        super.prepare();
        // Nothing has to be fetched, so preparation completes right after the history save.
        contentPrepared();
    }

    @Override
    public String getVideoUrl() {
        // getChannel is dereferenced here, so the channel must still be cached.
        return getChannel().playlist;
    }

    @Override
    public VideoType getVideoType() {
        return VideoType.Channel;
    }

    @Override
    public ProgramModel getProgram() {
        return null;
    }
}
