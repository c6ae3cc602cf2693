/*
 * Creates poster adapters for channels, PVR orders, programs, VOD items and recommendations.
 * Poster sizes are read from dimension resources once, when the class initializes. All adapters
 * except the recommendation one go through a single generic helper, which only supplies the image
 * path from MediaItemModel. Programs and PVR orders pass a stub drawable and the others pass 0.
 * Recommendations keep a fixed height, and their width is chosen per item.
 */
package tv.privara.frontstagesdk.widget.factrories;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.MediaItemModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;

public class PosterAdapterFactory {

    public static final int CHANNEL_POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.frame_poster_width);
    public static final int CHANNEL_POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.frame_poster_height);

    /**
     * Program and PVR order posters reuse the channel poster size, so changing the frame
     * dimensions changes all three.
     */
    public static final int PROGRAM_POSTER_WIDTH = CHANNEL_POSTER_WIDTH;
    public static final int PROGRAM_POSTER_HEIGHT = CHANNEL_POSTER_HEIGHT;

    public static final int PVR_ORDER_POSTER_WIDTH = PROGRAM_POSTER_WIDTH;
    public static final int PVR_ORDER_POSTER_HEIGHT = PROGRAM_POSTER_HEIGHT;

    public static final int VOD_SVOD_POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_width);
    public static final int VOD_SVOD_POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_height);

    public static AbstractPosterAdapter<ChannelModel> getChannelsPosterAdapter(List<ChannelModel> channelModels) {
        // 0 is passed in place of a stub drawable resource.
        return getMediaItemsPosterAdapter(channelModels, CHANNEL_POSTER_WIDTH, CHANNEL_POSTER_HEIGHT, 0);
    }

    public static AbstractPosterAdapter<PvrOrderModel> getPVROrdersPosterAdapter(List<PvrOrderModel> pvrOrdersModels) {
        return getMediaItemsPosterAdapter(pvrOrdersModels, PVR_ORDER_POSTER_WIDTH, PVR_ORDER_POSTER_HEIGHT, R.drawable.epg_poster_stub);
    }

    public static AbstractPosterAdapter<ProgramModel> getProgramPosterAdapter(List<ProgramModel> programModels) {
        return getMediaItemsPosterAdapter(programModels, PROGRAM_POSTER_WIDTH, PROGRAM_POSTER_HEIGHT, R.drawable.epg_poster_stub);
    }

    public static AbstractPosterAdapter<VODShortItemModel> getVodSvodPosterAdapter(List<VODShortItemModel> vodShortItemModels) {
        return getMediaItemsPosterAdapter(vodShortItemModels, VOD_SVOD_POSTER_WIDTH, VOD_SVOD_POSTER_HEIGHT, 0);
    }

    public static AbstractPosterAdapter<Recommendation> getRecommendationPosterAdapter(List<Recommendation> recommendations, boolean drawBack) {
        // The width passed here is 0 because getPosterWidth supplies it per item. Program-type
        // recommendations use the program width and all others use the VOD width.
        AbstractPosterAdapter<Recommendation> adapter = new AbstractPosterAdapter<Recommendation>(recommendations, 0, PROGRAM_POSTER_HEIGHT) {
            @Override
            protected String getSrcImageFile(Recommendation model) {
                return model.srcImgFile;
            }

            @Override
            public int getPosterWidth(int index) {
                Recommendation recommendation = getItem(index);
                return recommendation.isProgramType()? PROGRAM_POSTER_WIDTH : VOD_SVOD_POSTER_WIDTH;
            }
        };
        // The background flag is the only setting applied after construction.
        adapter.setDrawBackground(drawBack);
        return adapter;
    }

    /**
     * Every adapter from this helper has one size for all items and takes the image path from
     * srcImgFile.
     */
    private static <T extends MediaItemModel>AbstractPosterAdapter<T> getMediaItemsPosterAdapter(List<T> mediaItemModels, int width, int height, int stubResId) {
        return new AbstractPosterAdapter<T>(mediaItemModels, width, height, stubResId) {
            @Override
            protected String getSrcImageFile(MediaItemModel model) {
                return model.srcImgFile;
            }
        };
    }
}
