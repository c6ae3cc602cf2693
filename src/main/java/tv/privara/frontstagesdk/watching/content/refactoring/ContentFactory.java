/*
 * Maps TV and VOD models onto the concrete content types, giving each one the same watching
 * controller. For channels, the EPG state chooses between plain channel content and
 * current-program content. Programs and PVR orders look up their channel in the channels cache,
 * and VOD items map directly to movie, series or trailer content.
 */
package tv.privara.frontstagesdk.watching.content.refactoring;

import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.ChannelContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.FullProgramPvrContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.NowProgramContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.SoPvrContent;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.MovieContent;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.SeriesContent;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.TrailerContent;

public class ContentFactory {
    private WatchingControllerImpl mWatchingController;

    public ContentFactory(WatchingControllerImpl watchingController) {
        mWatchingController = watchingController;
    }

    /**
     * Creates and return channel content: plain channel content when the channel has no EPG,
     * otherwise content of the current program.
     */
    public AbstractVideoContent playChannel(ChannelModel channel) {
        // Only the NO_EPG state gives plain channel content; every other EPG state, including any
        // not yet loaded, gives current-program content for the channel.
        EpgCache.EpgState epgState = EpgCache.getInstance().getEpgState(channel.id);
        if (epgState == EpgCache.EpgState.NO_EPG) {
            return new ChannelContent(mWatchingController, channel);
        } else {
            return new NowProgramContent(mWatchingController, channel, null, true);
        }
    }

    /** Play TV past program actual content */
    public AbstractVideoContent playProgram(ProgramModel program) {
        // TYPE_NOW gives SoPvrContent; every other type gives FullProgramPvrContent. Both start at
        // offset 0.
        if (program.getType() == ProgramModel.TYPE_NOW) {
            return new SoPvrContent(mWatchingController, getChannel(program), program, null, 0, true);
        } else {
            return new FullProgramPvrContent(mWatchingController, getChannel(program),
                    program, null, 0, false, true);
        }
    }

    /** Play PVR order actual content */
    public AbstractVideoContent playPvrOrder(PvrOrderModel order) {
        // A program model is built from the order so the channel lookup and the content share one
        // program; the order's source asset file goes with it.
        ProgramModel program = new ProgramModel(order);
        return new FullProgramPvrContent(mWatchingController, getChannel(program),
                program, order.srcAssetFile, 0, true, true);
    }

    /** Extracts an appropriate channel with program. */
    private static ChannelModel getChannel(ProgramModel program) {
        // The channel is resolved from the program through the shared channels cache.
        return ChannelsCache.getInstance().getChannel(program);
    }

    /** Creates new movie content. */
    public AbstractVideoContent playMovie(VODItemModel movie, PricingMatrix offer) {
        // The pricing offer is handed to the movie content along with the item.
        return new MovieContent(mWatchingController, movie, offer);
    }

    /** Creates new series content. */
    public AbstractVideoContent playSeries(VODItemModel movie, Series series) {
        return new SeriesContent(mWatchingController, movie, series);
    }

    /** Creates new trailer content. */
    public AbstractVideoContent playTrailer(VODItemModel trailer) {
        return new TrailerContent(mWatchingController, trailer);
    }

}
