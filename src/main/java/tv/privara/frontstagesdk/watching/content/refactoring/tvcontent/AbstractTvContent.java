/*
 * Base for content bound to one channel. Only the channel id is kept, and the channel is looked up
 * in ChannelsCache on each use so its data stays current. Preparing saves this content to the
 * controller's current-content history; subclasses call super.prepare() and then signal
 * contentPrepared themselves. An anonymous BsVideoContentHelper fills a PlaybackState with the
 * channel id, video type, program and owner ids, network type and languages, both on start and on
 * update. Access checks, equality and completion (replaying this same content) all work from the
 * channel.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.tvcontent;

import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.Tracks;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.PlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.BsVideoContentHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

public abstract class AbstractTvContent extends AbstractVideoContent {
    /**
     * Resolved through getChannel on every use. equals and the playback helper handle a null
     * lookup, meaning the channel is no longer cached.
     */
    private final long mChannelId;
    /**
     * Returned by shouldHideView. ChannelContent always passes true.
     */
    private final boolean mHidePlayerView;

    public AbstractTvContent(WatchingControllerImpl watchingController, PlayerBehavior<?> playerBehavior, ChannelModel channelModel, boolean hidePlayerView) {
        super(watchingController, playerBehavior);
        mChannelId = channelModel.id;
        mHidePlayerView = hidePlayerView;
    }

    /** Gets the latest channel from the cache. */
    public ChannelModel getChannel() {
        return ChannelsCache.getInstance().getChannel(mChannelId);
    }

    public long getChannelId() {
        return mChannelId;
    }

    public abstract ProgramModel getProgram();

    @Override
    protected void prepare() {
        saveToHistory();
    }

    /**
     * Protected so NowProgramContent can save again each time its current program changes.
     */
    protected void saveToHistory() {
        getWatchingController().getCurrentContent().save(this);
    }

    @Override
    public MemberAccess checkMemberAccess(Member member, boolean purchased, boolean isFree) {
        ChannelModel channel = getChannel();
        MemberAccess memberType = MemberAccess.ALLOWED;
        boolean hasAccessTo = member.hasAccessTo(channel, purchased);
        if (!hasAccessTo) {
            memberType = MemberAccess.AGE;
        }
        return memberType;
    }

    @Override
    public void completeVideo(boolean firstLoopCompleted) {
        getWatchingController().playContent(this, false, false);
    }

    @Override
    public BsVideoContentHelper getBsVideoContentHelper() {
        return mBsVideoContentHelper;
    }

    private BsVideoContentHelper mBsVideoContentHelper = new BsVideoContentHelper() {
        @Override
        public void onStart(PlaybackState state) {
            ChannelModel channel = getChannel();
            ProgramModel program = getProgram();
            VideoType videoType = getVideoType();
            Member owner = getOwner();

            // The asset id comes from the stored id, so it is set even when the channel is missing
            // from the cache.
            state.setAssetId(getChannelId());
            if (videoType != null) {
                state.setType(videoType.toBSVideoType());
                state.setPvrType(videoType.toBSPvrType());
            }
            // Language, file, member and network fields depend on the cached channel. Missing
            // program or owner ids are reported as -1.
            if (channel != null) {
                updateLangs(state);
            }
            state.setFileId(program != null ? program.id : -1);
            state.setMemberId(owner != null ? owner.id : -1);
            if (channel != null) {
                state.setNetType(channel.networkType);
            }
        }

        @Override
        public void onUpdate(PlaybackState state) {
            ChannelModel channel = getChannel();
            ProgramModel program = getProgram();
            Member owner = getOwner();

            if (channel != null) {
                updateLangs(state);
                state.setFileId(program != null ? program.id : -1);
                state.setMemberId(owner != null ? owner.id : -1);
                state.setNetType(channel.networkType);
            }
        }

        // Starts from the player's selected ISO3 audio code and replaces it with the channel's
        // default audio track when the channel has audio tracks. The subtitle language is set only
        // when subtitle tracks exist, and is otherwise left unchanged.
        private void updateLangs(PlaybackState state) {
            ChannelModel channel = getChannel();
            state.setAudioLang(getPlayerController().getSelectedAudioCodeISO3());
            Tracks tracks = channel.getTracks(TrackType.Audio);
            if (channel.hasTracks(TrackType.Audio, null)) {
                state.setAudioLang(tracks.getDefaultTrack());
            }

            tracks = channel.getTracks(TrackType.Subtitles);
            if (channel.hasTracks(TrackType.Subtitles, null)) {
                state.setSubLang(tracks.getDefaultTrack());
            }
        }
    };

    /**
     * There is no need in saving channel bookmarks.
     */
    @Override
    public void saveBookmarks() {
    }

    @Override
    public boolean shouldHideView() {
        return mHidePlayerView;
    }

    /**
     * Equal means the same concrete class and the same current channel id. The result is false
     * when either content's channel is no longer cached.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractTvContent that = (AbstractTvContent) o;
        ChannelModel thatChannel = that.getChannel();
        if (thatChannel == null || getChannel() == null) {
            return false;
        }
        return (getChannel().id == thatChannel.id);
    }
}
