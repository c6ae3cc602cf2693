/*
 * Shared base for on-demand playback contents. It holds the item and its optional pricing, decides
 * member access, and forwards player events to an analytics session made for this content.
 * Subclasses call super.prepare() first, which registers this content as current. They then run
 * their own asynchronous service preparation and finish with contentPrepared() or notifyError().
 * The analytics session is created once in the constructor from the service that serves the item,
 * and every forwarding method skips it when it is null. An inner helper fills a PlaybackState with
 * asset, type, member and language data on start, and refreshes the languages on each update.
 */
package tv.privara.frontstagesdk.watching.content.refactoring.vodcontent;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.analytics.VodServiceAnalytics;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.Tracks;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.BsVideoContentHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;
import tv.privara.frontstagesdk.watching.content.refactoring.playerbehaviors.DefaultPlayerBehavior;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.LiveContent;

public abstract class AbstractVodContent extends AbstractVideoContent implements LiveContent {
    /**
     * Bookmark window used by the movie and series subclasses: a saved position later than
     * duration minus this value is stored as 0, so the next play starts from the beginning. With
     * duration 600000 and position 595000, 595000 > 590000 and the bookmark is reset.
     */
    protected static final long RESET_BOOKMARK_OFFSET = 10000L;

    private VODItemModel mVODItem;
    private PricingMatrix mPricingMatrix;
    /**
     * Stays null if the service returns no session; every forwarding method checks for that.
     */
    private VodServiceAnalytics mVodServiceAnalyticsSession = null;
    private BsVodVideoHelper mBsVodVideoHelper = new BsVodVideoHelper();

    public AbstractVodContent(WatchingControllerImpl watchingController, VODItemModel vodItem, PricingMatrix pricingMatrix) {
        super(watchingController, new DefaultPlayerBehavior<>(watchingController, vodItem));
        mVODItem = vodItem;
        mPricingMatrix = pricingMatrix;
        // Must run after mVODItem is assigned, because getVodService() looks up the service
        // through getVodItem().
        mVodServiceAnalyticsSession = getVodService().createVodServiceAnalyticsSession(getWatchingController());
    }

    public VODItemModel getVodItem() {
        return mVODItem;
    }

    public PricingMatrix getPricingMatrix() {
        return mPricingMatrix;
    }

    @Override
    protected void prepare() {
        // Records this content in the controller's current-content slot before subclasses start
        // their asynchronous preparation.
        getWatchingController().getCurrentContent().save(this);
    }

    @Override
    public void saveBookmarks() {
    }

    /**
     * Null for plain items; SeriesContent overrides this to return its episode.
     */
    public Series getSeries() {
        return null;
    }

    public boolean isTrailer() {
        return false;
    }

    /**
     * Without a pricing matrix, only owner.hasAccessTo decides between ALLOWED and AGE. With one,
     * a rented play with unconfirmed payment first checks the price against the member's limit,
     * then access. If the play is not rented, the policy forbids forced confirmation and payment
     * is unconfirmed, any spending limit refuses before access is checked. Every other priced
     * case, including confirmed payment, returns SPENDING_LIMIT. Example: rented, unconfirmed,
     * price allowed, no access gives AGE.
     */
    @Override
    public MemberAccess checkMemberAccess(Member owner, boolean playRented, boolean isPaymentConfirmed) {
        // For VOD, we can check age or (and) price here

        if (mPricingMatrix != null) {
            if (playRented && !isPaymentConfirmed) {
                MemberAccess spendLimitAccess = owner.isPriceAllowed(mPricingMatrix.price) ? MemberAccess.ALLOWED : MemberAccess.SPENDING_LIMIT;
                // AGE can only replace ALLOWED; a SPENDING_LIMIT result is returned without
                // checking access.
                return spendLimitAccess == MemberAccess.ALLOWED && !owner.hasAccessTo(mVODItem, playRented) ? MemberAccess.AGE : spendLimitAccess;
            } else if (!TheApplication.getPolicies().isRentForcePaymentConfirmationAllowed() && !isPaymentConfirmed) {
                return owner.hasSpendingLimit() ? MemberAccess.SPENDING_LIMIT : owner.hasAccessTo(mVODItem, playRented) ? MemberAccess.ALLOWED : MemberAccess.AGE;
            } else {
                return MemberAccess.SPENDING_LIMIT;
            }

        } else {
            return owner.hasAccessTo(mVODItem, playRented) ? MemberAccess.ALLOWED : MemberAccess.AGE;
        }
    }

    /**
     * Subclasses call this from onVideoPrepared, passing true only for trailers.
     */
    protected void notifyServiceVideoPrepared(boolean trailer) {
        if (mVodServiceAnalyticsSession != null)
            mVodServiceAnalyticsSession.onVideoPrepared(trailer);
    }

    @Override
    public BsVideoContentHelper getBsVideoContentHelper() {
        return mBsVodVideoHelper;
    }

    /**
     * The service is resolved from the item on every call, not cached.
     */
    protected AbstractVodService getVodService() {
        return VodServices.getInstance().getVodService(getVodItem());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractVodContent that = (AbstractVodContent) o;

        // Two contents are equal when they have the same concrete class and their items share an
        // id; pricing and playback state are ignored.
        return mVODItem.id == that.mVODItem.id;

    }

    @Override
    public void onAct() {
        if (mVodServiceAnalyticsSession != null)
            mVodServiceAnalyticsSession.onAct();
    }

    @Override
    protected void onBufferingStarted() {
        if (mVodServiceAnalyticsSession != null)
            mVodServiceAnalyticsSession.onBufferingStarted();
    }

    @Override
    protected void onBufferingStopped() {
        if (mVodServiceAnalyticsSession != null)
            mVodServiceAnalyticsSession.onBufferingStopped();
    }

    @Override
    protected void onHandleErrorCodes(String traceId, int playerErrorCode, int playerExtraCode) {
        // The base handling runs before the analytics session receives the codes.
        super.onHandleErrorCodes(traceId, playerErrorCode, playerExtraCode);

        if (mVodServiceAnalyticsSession != null)
            mVodServiceAnalyticsSession.onHandleErrorCodes(traceId, playerErrorCode, playerExtraCode);
    }

    /**
     * Fills a PlaybackState from this content's item, type and owner. onStart sets the identity
     * fields and onUpdate only refreshes the languages.
     */
    protected class BsVodVideoHelper implements BsVideoContentHelper {
        @Override
        public void onStart(PlaybackState playbackState) {
            VODItemModel vodItem = getVodItem();
            VideoType videoType = getVideoType();
            Member owner = getOwner();

            playbackState.setAssetId(vodItem.id);

            if (videoType != null)
                playbackState.setType(videoType.toBSVideoType());

            // A missing owner is reported as member id -1.
            playbackState.setMemberId(owner != null ? owner.id : -1L);
            playbackState.setNetType(vodItem.mNetworkType);

            updateLangs(playbackState);
        }

        @Override
        public void onUpdate(PlaybackState playbackState) {
            updateLangs(playbackState);
        }

        private void updateLangs(PlaybackState playbackState) {
            VODItemModel vodItem = getVodItem();

            // Starts from the player's selected audio code; when the item has audio tracks, the
            // item's default audio track then replaces it.
            playbackState.setAudioLang(getPlayerController().getSelectedAudioCodeISO3());

            Tracks audioTracks = vodItem.getTracks(TrackType.Audio);
            if (vodItem.hasTracks(TrackType.Audio, null))
                playbackState.setAudioLang(audioTracks.getDefaultTrack());

            Tracks subTracks = vodItem.getTracks(TrackType.Subtitles);
            // The subtitle language is set only when the item has subtitle tracks; otherwise the
            // state keeps the value it already held.
            if (vodItem.hasTracks(TrackType.Subtitles, null))
                playbackState.setSubLang(subTracks.getDefaultTrack());
        }
    }
}
