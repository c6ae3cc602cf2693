/*
 * Keeps the process-wide channel list fetched from the server and two lists derived from it: the
 * visible channels, with hidden ones removed, and a favorites ordering of those. update() records
 * its request id, and only the response carrying that id replaces the list, marks both derived
 * lists dirty and posts a channel-list message on the Gdx thread. Derived lists are rebuilt lazily
 * on the next read, each under its own lock. Local edits to favorite, hidden, parental level or
 * number change the shared ChannelModel objects at once, post a parameter-change message and then
 * send the matching server request.
 */
package tv.privara.frontstagesdk.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.MessageSubscriptionManager;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.network.NetworkManager;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.DetachableRequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;

/**
 * Holder for channels list.
 * 
 */
public class ChannelsCache implements RequestResultReceiver {

    /**
     * Minimum gap between two channel list fetches; update() delays a new request by whatever part
     * of this gap is left since the last successful response.
     */
    private static final long CHANNEL_UPDATE_MIN_INTERVAL_MS = 10000L;

    /**
     * Id of the latest channel list request. Responses with any other id are ignored, including
     * those of the favorite, hidden and similar requests sent through the same receiver. Cleared
     * by reset().
     */
    private String mGetChannelsRequestId;

    /**
     * Created lazily by getResultReceiver() and destroyed by reset(); volatile so the
     * double-checked creation publishes a fully built receiver.
     */
    private volatile DetachableRequestResultReceiver mResultReceiver;

    /**
     * Orders subscribed channels first, then favorites, then by ascending number. For example, an
     * unsubscribed favorite numbered 1 sorts after a subscribed non-favorite numbered 5, and two
     * channels equal on both flags fall back to their numbers.
     */
    private static final Comparator<ChannelModel> FAV_COMPARATOR = new Comparator<ChannelModel>() {

        @Override
        public int compare(ChannelModel ch1, ChannelModel ch2) {
            boolean isSubscr1 = ch1.isSubscribed();
            boolean isSubscr2 = ch2.isSubscribed();
            int r1 = isSubscr1 == isSubscr2 ? 0 : (ch1.isSubscribed() ? -1 : 1);
            if (r1 != 0) return r1;
            boolean isFav1 = ch1.isFavorite();
            boolean isFav2 = ch2.isFavorite();
            int r2 = isFav1 == isFav2 ? 0 : (ch1.isFavorite() ? -1 : 1);
            if (r2 != 0) return r2;
            return ch1.number - ch2.number;
        }
    };

    private ChannelsCache() {
    }

    /**
     * The JVM creates the instance once, when the holder class is first loaded by this call.
     */
    public static ChannelsCache getInstance() {
        return ChannelsCacheHolder.INSTANCE;
    }

    private static final class ChannelsCacheHolder {

        public static final ChannelsCache INSTANCE = new ChannelsCache();
    }

    /**
     * Drops the request id so a late response is ignored, destroys the receiver, empties the list
     * and rebuilds both derived lists at once so readers get empty lists rather than stale ones.
     */
    public void reset() {
        Log.trace(Log.DATA_CACHE);
        mGetChannelsRequestId = null;
        clearResultReceiver();
        set(null);
        rebuildVisibleChannels();
        rebuildFavoriteChannels();
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestId, ExceptionWithErrorCode exception, long tag,
        int flags) {
        Log.trace(Log.DATA_CACHE, request, "id:", tag, "index:", flags);
        // Only the channel list request is retried, and only on network errors, after the delay
        // NetworkManager gives; other failures leave the cached list as it is.
        if (TextUtils.equals(requestId, mGetChannelsRequestId)) {
            if (exception.isNetworkError()) {
                RequestManager.repeatRequest(request, requestId, NetworkManager.getRrDelayMillis(),
                    getResultReceiver(), tag, flags, this);
            }
        }
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestId, Object aResult, long tag, int flags) {
        Log.sv(Log.DATA_CACHE, request, "id:", tag, "index:", flags);
        if (TextUtils.equals(requestId, mGetChannelsRequestId)) {
            // Stamping the time here, under the same lock update() reads it with, is what
            // throttles the next fetch.
            synchronized (channelsEpochLock) {
                channelsEpochMs = System.currentTimeMillis();
            }
            @SuppressWarnings("unchecked")
            List<ChannelModel> channels = (List<ChannelModel>) aResult;
            Log.i(Log.DATA_CACHE, "Channels:", channels.size());
            set(channels);
            channels.isEmpty();
            notifyChanged(GLListener.MESSAGE_CHANNEL_LIST_CHANGED);
        }
    }

    private void notifyChanged(final int message) {
        // Messages are delivered on the Gdx thread, whichever thread made the change.
        GdxHelper.runOnGdxThread(new Runnable() {

            @Override
            public void run() {
                MessageSubscriptionManager.getInstance().notify(message);
            }
        });
    }

    public interface ChannelListListener {

        void onChannelListChanged();
    }

    private final Object mFavoritesLock = new Object();
    private final Object mVisibleLock = new Object();

    /**
     * Both start dirty so the first read builds the lists; any change affecting a list sets its
     * flag, and the rebuild clears it.
     */
    private volatile boolean mIsFavoritesDirty = true;
    private volatile boolean mIsVisiblesDirty = true;

    private final Object channelsEpochLock = new Object();
    /**
     * Time of the last successful channel list response; 0 until then, so the first update() is
     * not postponed.
     */
    private long channelsEpochMs = 0L;

    /**
     * Each list is replaced as a whole rather than edited, except mChannels, whose order
     * swapChannel changes in place.
     */
    private volatile List<ChannelModel> mChannels = Collections.emptyList();
    private volatile List<ChannelModel> mFavoriteChannels = Collections.emptyList();
    private volatile List<ChannelModel> mVisibleChannels = Collections.emptyList();

    /**
     * Null becomes an empty list so callers never see null. Cached program descriptions are
     * cleared along with the list.
     */
    private void set(List<ChannelModel> aChannels) {
        this.mChannels = (aChannels != null) ? aChannels : Collections.<ChannelModel> emptyList();
        mIsFavoritesDirty = true;
        mIsVisiblesDirty = true;
        clearProgramsDescriptions();
    }

    public void update() {
        update(null, true);
    }

    public void update(ChannelListListener listener, boolean needCheckLockList) {
        Log.sv(Log.DATA_CACHE);
        long postponeMs = 0L;
        synchronized (channelsEpochLock) {
            // Example: a response 4000 ms ago gives elapsed 4000 and postponeMs 6000; one 12000 ms
            // ago gives 0 and the request goes out at once.
            long elapsedMs = (System.currentTimeMillis() - channelsEpochMs);
            if (elapsedMs < CHANNEL_UPDATE_MIN_INTERVAL_MS) postponeMs = CHANNEL_UPDATE_MIN_INTERVAL_MS - elapsedMs;
        }
        Log.trace(Log.DATA_CACHE, "postpone to:", postponeMs, "ms");
        // Overwriting the id means only the newest request's response is accepted.
        mGetChannelsRequestId =
            RequestManager.getChannelList(0, 0, getResultReceiver(), this, postponeMs);
    }

    public ChannelModel getChannel(ProgramModel program) {
        return (program != null) ? getChannel(program.channelId) : null;
    }

    /**
     * Linear search by id; returns null when no entry matches. The list must not be null.
     */
    public static ChannelModel getChannel(long id, List<ChannelModel> inChannels) {
        for (int i = 0, cid = inChannels.size(); i < cid; ++i) {
            ChannelModel channel = inChannels.get(i);
            if (channel.id == id) return channel;
        }
        return null;
    }

    /**
     * Searches only visible channels, so a hidden channel's id gives null.
     */
    public ChannelModel getChannel(long id) {
        return getChannel(id, get());
    }

    /**
     * Returns the exact match, else the visible channel with the closest number; ties keep the
     * earlier one in list order, and an empty list gives null. Example: numbers 3, 7, 12 and
     * target 9 give distances 6, 2 and 3, so channel 7 is returned.
     */
    public ChannelModel getChannelByNumberOrNearest(long number) {
        ChannelModel result = null;
        List<ChannelModel> channels = get();
        for (int i = 0, n = channels.size(); i < n; ++i) {
            ChannelModel chl = channels.get(i);
            long d = chl.number - number;
            if (d == 0) {
                result = chl;
                break;
            }
            if ((result == null) || (Math.abs(result.number - number) > Math.abs(d))) result = chl;
        }
        return result;
    }

    public ChannelModel getFirstAvailableChannel() {
        List<ChannelModel> channels = get();
        for (int i = 0, n = channels.size(); i < n; ++i) {
            ChannelModel chl = channels.get(i);
            if (chl.isAvailable()) return chl;
        }
        return null;
    }

    /**
     * Looks for the next available channel after the target in the visible list, then falls back
     * to the first available from the start. If the target isn't visible, indexOf gives -1 and the
     * scan starts at 0. Example: target at index 4 of 6 with index 5 unavailable makes the search
     * restart at 0, which may return the target itself.
     */
    public ChannelModel getFirstAvailableChannel(long targetChannelId) {
        if (targetChannelId < 0) return getFirstAvailableChannel();

        List<ChannelModel> channels = get();
        int index = channels.indexOf(getChannel(targetChannelId));
        int nextIndex = index + 1;
        for (int i = nextIndex, n = channels.size(); i < n; ++i) {
            ChannelModel chl = channels.get(i);
            if (chl.isAvailable()) return chl;
        }
        return getFirstAvailableChannel();
    }

    public ChannelModel getFirstChannel() {
        List<ChannelModel> channels = get();
        return (channels.isEmpty()) ? null : channels.get(0);
    }

    /**
     * Returns null when the channel isn't in the visible list; otherwise the stepped index is
     * passed through MiscHelper.alignIndex before it is used.
     */
    public ChannelModel getNextChannel(ChannelModel to, int step) {
        List<ChannelModel> channels = get();
        int i = channels.indexOf(to);
        if (i == -1) {
            Log.w(Log.DATA_CACHE, to, "not in cache");
            return null;
        }
        i = MiscHelper.alignIndex(channels, i + step);
        return channels.get(i);
    }

    public boolean isChannelsAbsent() {
        return !isCached();
    }

    /**
     * Checks the full list, hidden channels included, so it is true even when every channel is
     * hidden.
     */
    public boolean isCached() {
        return !mChannels.isEmpty();
    }

    /**
     * Visible channels only; each rebuild makes a new list, so a list already returned isn't
     * changed by later rebuilds.
     */
    public List<ChannelModel> get() {
        rebuildVisibleChannels();
        return mVisibleChannels;
    }

    /**
     * @return channel models list cached.
     */
    public List<ChannelModel> getAll() {
        return mChannels;
    }

    /**
     * @return string with channel names for certain service.
     */
    public String getServiceChannelNames(ServiceModel service, ChannelModel from) {
        // Joins with ", " the names of visible channels that carry the service, skipping the
        // channel passed in; gives null for no service, no channels or no match. Example: channels
        // A, B and C all carry it and from is B, giving "A, C".
        if (service == null) return null;

        List<ChannelModel> channels = get();
        if (channels.isEmpty()) {
            Log.trace(Log.DATA_CACHE, "No channels");
            return null;
        }

        // With no from channel, Long.MIN_VALUE is used as the id to skip, which excludes nothing
        // unless a channel has that id.
        long fromId = (from != null) ? from.id : Long.MIN_VALUE;
        long contentId = service.id;

        StringBuilder builder = null;
        for (ChannelModel channel : channels) {
            if ((channel.id != fromId) && (channel.hasService(contentId))) {
                if (builder == null) {
                    builder = new StringBuilder(channel.getName());
                } else {
                    builder.append(", ").append(channel.getName());
                }
            }
        }
        return (builder != null) ? builder.toString() : null;
    }

    private void clearResultReceiver() {
        // The field is read once so destroy acts on the same receiver that was cleared.
        DetachableRequestResultReceiver receiver = mResultReceiver;
        mResultReceiver = null;
        if (receiver != null) receiver.destroy();
    }

    private RequestResultReceiver getResultReceiver() {
        // Double-checked locking on this; requests started after reset() get a new receiver.
        if (mResultReceiver == null) {
            synchronized (this) {
                if (mResultReceiver == null) mResultReceiver = new DetachableRequestResultReceiver(this);
            }
        }
        return mResultReceiver;
    }

    /**
     * Returns all visible channels ordered by FAV_COMPARATOR, not just the favorites.
     */
    public List<ChannelModel> getFavoriteChannels() {
        rebuildFavoriteChannels();
        return mFavoriteChannels;
    }

    private void rebuildVisibleChannels() {
        if (mIsVisiblesDirty) {
            synchronized (mVisibleLock) {
                if (mIsVisiblesDirty) {
                    // Cleared before the source is read, so a change made meanwhile marks the
                    // list stale again.
                    mIsVisiblesDirty = false;
                    List<ChannelModel> channels = getAll();
                    List<ChannelModel> visibles = new ArrayList<ChannelModel>();
                    for (ChannelModel channel : channels) {
                        if (!channel.isHidden) visibles.add(channel);
                    }
                    mVisibleChannels = visibles;
                }
            }
        }
    }

    private void rebuildFavoriteChannels() {
        if (mIsFavoritesDirty) {
            synchronized (mFavoritesLock) {
                if (mIsFavoritesDirty) {
                    mIsFavoritesDirty = false;
                    // Calls get(), so the visible list may be rebuilt while the favorites lock is
                    // held; the visible rebuild never takes the favorites lock, so the lock order
                    // runs only one way.
                    List<ChannelModel> visibles = get();
                    List<ChannelModel> favorites = new ArrayList<ChannelModel>();
                    if (!visibles.isEmpty()) {
                        favorites.addAll(visibles);
                        // Sorts a copy, leaving the visible list in its own order.
                        Collections.sort(favorites, FAV_COMPARATOR);
                    }
                    mFavoriteChannels = favorites;
                }
            }
        }
    }

    /**
     * Sets the 'favorite' flag for the specified channel.
     * 
     * @param channelId The channel Id.
     * @param isFavorite The new value of the 'favorite' flag.
     */
    public void setFavorite(long channelId, boolean isFavorite) {
        setFavorite(channelId, isFavorite, true);
    }

    /**
     * Sets the 'favorite' flag for the specified channel.
     * 
     * @param channelId The channel Id.
     * @param isFavorite The new value of the 'favorite' flag.
     * @param needNotifyServer When {@code true}, the 'Set Favorite Channel' request will be performed.
     */
    private void setFavorite(long channelId, boolean isFavorite, boolean needNotifyServer) {
        // Looks only among visible channels, so a hidden channel's favorite flag can't be changed
        // here. Nothing happens when the flag already has the requested value.
        ChannelModel channel = getChannel(channelId);
        if ((channel != null) && (channel.isFavorite() != isFavorite)) {
            channel.setFavorite(isFavorite);
            // Only the favorites ordering depends on this flag, so the visible list stays valid.
            mIsFavoritesDirty = true;
            notifyChanged(GLListener.MESSAGE_CHANNEL_PARAM_CHANGED);
            if (needNotifyServer) RequestManager.setFavoriteChannel(channel.id, isFavorite,
                getResultReceiver(), this);
        }
    }

    public void setHidden(long channelId, boolean isHidden) {
        setHidden(channelId, isHidden, true);
    }

    private void setHidden(long channelId, boolean isHidden, boolean notifyServer) {
        // Searches the full list so that a hidden channel can be made visible again.
        ChannelModel channel = getChannel(channelId, getAll());
        if ((channel != null) && (channel.isHidden != isHidden)) {
            channel.isHidden = isHidden;
            // Both lists change: the visible list gains or loses the channel, and the favorites
            // list is built from it.
            mIsFavoritesDirty = true;
            mIsVisiblesDirty = true;
            notifyChanged(GLListener.MESSAGE_CHANNEL_PARAM_CHANGED);
            if (notifyServer) {
                RequestManager.setHiddenChannel(channel.id, isHidden, getResultReceiver(), this);
            }
        }
    }

    public void setPRLevel(long channelId, int prLevel) {
        ChannelModel channel = getChannel(channelId);
        if (channel != null) {
            int oldLevel = channel.prLevel;
            // No request is sent when the level is unchanged; otherwise the old level goes along
            // with the new one. The derived lists don't depend on the level, so they aren't marked
            // dirty.
            if (oldLevel != prLevel) {
                channel.prLevel = prLevel;
                notifyChanged(GLListener.MESSAGE_CHANNEL_PARAM_CHANGED);
                RequestManager.setChannelParentalRating(channel.id, prLevel, oldLevel,
                    getResultReceiver(), this);
            }
        }
    }

    public void swapChannel(long pos1, long pos2) {
        swapChannel(pos1, pos2, true);
    }

    /**
     * Both arguments are looked up as visible channel ids. The two channels trade numbers and also
     * trade places in the full list, so list order keeps following numbers. Example: channels
     * numbered 3 and 8 end up numbered 8 and 3. An unknown id or equal numbers make this a no-op.
     */
    private void swapChannel(long pos1, long pos2, boolean performActionOnServer) {
        ChannelModel chl1 = getChannel(pos1);
        ChannelModel chl2 = getChannel(pos2);
        if ((chl1 == null) || (chl2 == null) || (chl2.number == chl1.number)) return;

        int number1 = chl1.number;
        int number2 = chl2.number;
        chl1.number = number2;
        chl2.number = number1;
        List<ChannelModel> channels = this.mChannels;
        Collections.swap(channels, channels.indexOf(chl1), channels.indexOf(chl2));
        mIsFavoritesDirty = true;
        mIsVisiblesDirty = true;
        notifyChanged(GLListener.MESSAGE_CHANNEL_PARAM_CHANGED);
        // Sends the first channel's id with its new number and then its old one.
        if (performActionOnServer) RequestManager.setChannelNumber(chl1.id, number2, number1,
            getResultReceiver(), this);
    }

    private void clearProgramsDescriptions() {
        ProgramDescriptionCache.getInstance().clear();
    }
}
