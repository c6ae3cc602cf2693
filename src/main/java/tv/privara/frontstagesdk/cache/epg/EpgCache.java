/*
 * Keeps one shared cache of per-channel EPG, held in a concurrent map from channel id to immutable
 * Epg objects. Program lists fetched through RequestManager are merged by EpgFactory inside the
 * synchronized updateEpg, and callers are answered on the Gdx thread, either through GdxHelper or
 * through the Gdx hooks of GdxRequestResultReceiver2. FULL lookups reuse the cached EPG when it
 * reaches far enough into both past and future, while PAST and FUTURE extend an EPG that already
 * exists. updateNowEpg refreshes one channel and then trims the others, except one exempt channel.
 * reset cancels the requests owned by this cache and drops all state.
 */
package tv.privara.frontstagesdk.cache.epg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.CurrentProgram;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;

public class EpgCache {

    /**
     * Means that no channel is exempt from trimming; trim receives it as an ordinary id, so it
     * only matches a cached channel whose id is -1.
     */
    public static final long NO_CHANNEL_ID = -1;
    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms; every period below is a multiple of this value, so
     * changing it rescales all of them.
     */
    public static final long EPG_UPDATE_INTERVAL = 1000L * 60 * 60 * 4; // 4 hours
    /**
     * Coverage needed on each side of now before getNowProgram(channelId, callback) reuses the
     * cached EPG instead of requesting.
     */
    public static final long NOW_EXIST_PROGRAMS_PERIOD_THRESOLD = EPG_UPDATE_INTERVAL; // 4 hours, 1/2 EPG now part
    public static final long EPG_UPDATE_FAILED_INTERVAL = 1000L * 60 * 60; // 1 hours
    /**
     * Coverage needed on each side of now for a plain FULL request to be answered from the cache.
     */
    private static final long FULL_EXIST_PROGRAMS_PERIOD_THRESOLD = EPG_UPDATE_INTERVAL * 2; // 8 hours, 1/3 EPG past-future part
    /**
     * Applied on both sides of now, so a FULL request spans now-24h to now+24h.
     */
    private static final long FULL_EPG_PERIOD = EPG_UPDATE_INTERVAL * 6; // 1 day (24 hours)
    /**
     * Length of the window that PAST adds before the first program and FUTURE adds after the last
     * one.
     */
    private static final long PART_EPG_PERIOD = EPG_UPDATE_INTERVAL * 4; // 16 hours
    /**
     * getNowProgram requests now-8h to now+8h when the cache falls short.
     */
    private static final long NOW_EPG_PERIOD = EPG_UPDATE_INTERVAL * 2; // 8 hours

    public enum EpgPart {
        FULL, PAST, FUTURE
    }

    /**
     * Both bounds are taken from the wall clock at call time, so each request window is centred on
     * the moment it is built.
     */
    private final static long getStartTime(long period) {
        return System.currentTimeMillis() - period;
    }

    private final static long getEndTime(long period) {
        return System.currentTimeMillis() + period;
    }

    /**
     * NOT_RETRIEVED means nothing is cached; NO_EPG means an Epg is cached but no program is
     * running now; HAS_EPG means one is running.
     */
    public enum EpgState {
        NOT_RETRIEVED,
        NO_EPG,
        HAS_EPG;
    }

    public interface EpgCallback<T> {
        void onReceive(long channelId, EpgPart epgPart, T epg);
        void onError(long channelId, ExceptionWithErrorCode e);
    }

    public interface EpgCallback2<T> {
        void onReceive(T t);
        void onError(ExceptionWithErrorCode e);
    }

    /**
     * Builds the replacement Epg for merges and trims; the map only ever holds what it returns.
     */
    private final EpgFactory mEpgFactory = new EpgFactory();

    /**
     * Map<channelId, epg>
     */
    private final Map<Long, Epg> mEpgCache = new ConcurrentHashMap<Long, Epg>();

    private volatile ProgramModel mStoredProgram;
    /**
     * Keeps getNowPrograms to one current-programs request at a time. It is set before the request
     * and cleared in both Gdx callbacks.
     */
    private volatile boolean mCurrentProgramsIsRequesting = false;
    /**
     * Channel that trim leaves untouched in addition to the refreshed one; it is cleared when that
     * channel is reset.
     */
    private volatile long mTrimExceptionChannelId = NO_CHANNEL_ID;

    private Epg getEpg(long channelId) {
        return mEpgCache.get(channelId);
    }

    /**
     * Returns the request handle when a request is sent, and null otherwise. For PAST or FUTURE
     * without a running program, it returns null and the callback is never called.
     */
    private String getEpgForChannelId(long channelId, EpgPart epgPart, long existingThreshold, long period, EpgCallback<Epg> callback) {
        // FULL: cached EPG is returned if it covers the threshold on both sides of now, otherwise it is requested.
        // PAST/FUTURE: extends existing EPG before its first or after its last program.
        Epg epg = getEpg(channelId);
        // Default window of now ± period, used as-is only by FULL.
        long startTime = getStartTime(period);
        long endTime = getEndTime(period);
        switch (epgPart) {
            case FULL: {
                if (epg != null && epg.size() > 0) {
                    long currentTime = System.currentTimeMillis();
                    long pastExistingPeriod = currentTime - epg.getFirstProgramStartTime();
                    long futureExistingPeriod = epg.getLastProgramEndTime() - currentTime;
                    // Example with the 8h FULL threshold: an EPG that starts 10h ago and ends 6h
                    // ahead passes on the past side but fails on the future side (6h < 8h), so the
                    // full 24h window is requested.
                    if (pastExistingPeriod >= existingThreshold && futureExistingPeriod >= existingThreshold) {
                        // Even a cache hit is delivered later on the Gdx thread, so callers get
                        // the same threading either way.
                        notifyResultOnGdx(channelId, epg, epgPart, callback);
                        return null;
                    }
                }
            }
            break;
            case PAST: {
                // hasEpg needs a program running now, so an EPG whose programs are all past or all
                // future cannot be extended.
                if (epg == null || !epg.hasEpg()) {
                    Log.d(Log.CONTROLLER, "Epg can't be partly updated");
                    return null;
                }
                // Example: if the first program starts at T, the request covers T-16h to T.
                endTime = epg.getFirstProgramStartTime();
                startTime = endTime - period;
            }
            break;
            case FUTURE: {
                if (epg == null || !epg.hasEpg()) {
                    Log.d(Log.CONTROLLER, "Epg can't be partly updated");
                    return null;
                }
                // Starts 1 ms after the last end and stops period after that end.
                startTime = epg.getLastProgramEndTime() + 1;
                endTime = epg.getLastProgramEndTime() + period;
            }
            break;
        }

        return RequestManager.getProgramList(channelId, startTime, endTime, new InternalResultReceiver<Epg>(channelId, epgPart, callback) {
            @Override
            public void onRequestFinished(BaseRequest<?> request, String command, Object responseData, long requestTime, int retryCount) {
                updateEpg(channelId, epgPart, (List<ProgramModel>) responseData);
                // Hands super the merged Epg from the cache rather than the raw list, so that Epg
                // is what InternalResultReceiver casts and delivers.
                super.onRequestFinished(request, command, getEpg(channelId), requestTime, retryCount);
            }
        }, this);
    }

    public String getEpgForChannelId(long channelId, EpgPart epgPart, EpgCallback<Epg> callback) {
        if (epgPart == EpgPart.FULL) {
            return getEpgForChannelId(channelId, callback);
        }
        // The threshold 0 is ignored because only FULL reads it.
        return getEpgForChannelId(channelId, epgPart, 0, PART_EPG_PERIOD, callback);
    }

    public String getEpgForChannelId(long channelId, EpgCallback<Epg> callback) {
        return getEpgForChannelId(channelId, EpgPart.FULL, FULL_EXIST_PROGRAMS_PERIOD_THRESOLD, FULL_EPG_PERIOD, callback);
    }

    /**
     * Uses looser settings than a full lookup (4h threshold, 8h window), so the cache is reused
     * more often. The callback may be null, as updateNowEpg passes, and the program delivered may
     * be null.
     */
    public String getNowProgram(long channelId, final EpgCallback2<ProgramModel> callback) {
        return getEpgForChannelId(channelId, EpgPart.FULL, NOW_EXIST_PROGRAMS_PERIOD_THRESOLD, NOW_EPG_PERIOD, new EpgCallback<Epg>() {
            @Override
            public void onReceive(long channelId, EpgPart epgPart, Epg epg) {
                if (callback != null) {
                    callback.onReceive(epg.getNowProgram());
                }
            }

            @Override
            public void onError(long channelId, ExceptionWithErrorCode e) {
                Log.d(Log.CONTROLLER, "Can't get EPG, ", e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Builds a NowEpg from the cached favourites. If a request is sent, its handle is returned and
     * only the fresh result is delivered. If no request is sent, the cache-built result is
     * delivered and null is returned.
     */
    public String getNowPrograms(EpgCallback2<NowEpg> callback) {
        List<ChannelModel> favoriteChannels = ChannelsCache.getInstance().getFavoriteChannels();
        NowEpg nowEpg = new NowEpg();
        Epg epg;
        int nullEpg = 0;
        boolean needRequest = false;
        // An empty cache forces a request without checking any favourites.
        if (!mEpgCache.isEmpty()) {
            for (ChannelModel channel : favoriteChannels) {
                epg = getEpg(channel.id);
                // Channels with no cached Epg are skipped, not requested.
                if (epg == null) {
                    Log.d(Log.CONTROLLER, "Channel id", channel.id, "has null epg");
                    nullEpg++;
                    continue;
                }
                ProgramModel now = epg.getNowProgram();
                if (now == null) {
                    Log.d(Log.CONTROLLER, "Channel id ", channel.id, "has no now program");
                    needRequest = true;
                    // Stops at the first stale channel. The partial NowEpg is discarded if a
                    // request goes out, and delivered as it is if a request is already running.
                    break;
                } else {
                    nowEpg.addProgram(channel.id, now);
                }
            }
            Log.d(Log.CONTROLLER, "Channels count: ", favoriteChannels.size());
            Log.d(Log.CONTROLLER, "Null epg count: ", nullEpg);
        } else {
            Log.dIf(Log.CONTROLLER, mEpgCache.isEmpty(), "Epg cache is empty");
            needRequest = true;
        }
        Log.dIf(Log.CONTROLLER, needRequest, "Need to request current programs");
        Log.dIf(Log.CONTROLLER, mCurrentProgramsIsRequesting, "Request is already in progress..");

        // Because the flag is set before sending, a concurrent call gets the cache-built result
        // instead of a second request.
        if (needRequest && !mCurrentProgramsIsRequesting) {
            mCurrentProgramsIsRequesting = true;
            return RequestManager.getCurrentPrograms(new GdxRequestResultReceiver2() {

                // Filled on the request thread in onRequestFinished and read in
                // onGdxRequestFinished.
                private NowEpg mNowEpg;

                @Override
                public void onRequestFinished(BaseRequest<?> request, String command, Object responseData, long requestTime, int retryCount) {
                    List<CurrentProgram> currentPrograms = (List<CurrentProgram>) responseData;
                    mNowEpg = new NowEpg();
                    for (CurrentProgram currentProgram : currentPrograms) {
                        long channelId = currentProgram.getChannelId();
                        ProgramModel nowProgram = currentProgram.getNowProgram();
                        ProgramModel prevProgram = currentProgram.getPrevProgram();
                        ProgramModel nextProgram = currentProgram.getNextProgram();
                        List<ProgramModel> programs = currentProgram.getPrograms();
                        // Merges an entry that has no programs, has a now program, or has both a
                        // previous and a next program. Entries with programs but neither condition
                        // leave the old cache as it was.
                        if (programs.size() == 0 || (nowProgram != null || (prevProgram != null && nextProgram != null))) {
                            updateEpg(channelId, EpgPart.FULL, programs);
                            // Records the channel only if the factory left an Epg for it;
                            // nowProgram may still be null.
                            if (getEpg(channelId) != null) {
                                mNowEpg.addCurrentProgram(channelId, nowProgram);
                            }
                        }
                    }
                    super.onRequestFinished(request, command, responseData, requestTime, retryCount);
                }

                @Override
                public void onGdxRequestFinished(BaseRequest<?> request, String command, Object responseData, long requestTime, int retryCount) {
                    // The flag is cleared before the callback, so the callback can start another
                    // request.
                    mCurrentProgramsIsRequesting = false;
                    callback.onReceive(mNowEpg);
                }

                @Override
                public void onGdxRequestError(BaseRequest<?> request, String command, ExceptionWithErrorCode e, long requestTime, int retryCount) {
                    mCurrentProgramsIsRequesting = false;
                    callback.onError(e);
                }
            }, this);
        }

        notifyResultOnGdx(nowEpg, callback);
        return null;
    }

    public EpgState getEpgState(long channelId) {
        Epg epg = getEpg(channelId);
        if (epg != null) {
            // A cached EPG with no program running now reports NO_EPG, not HAS_EPG.
            return epg.hasEpg() ? EpgState.HAS_EPG : EpgState.NO_EPG;
        } else {
            return EpgState.NOT_RETRIEVED;
        }
    }

    /**
     * This and the next two lookups read only the cache and return null for an uncached channel.
     */
    public ProgramModel getNowProgram(long channelId) {
        Epg epg = getEpg(channelId);
        return epg != null ? epg.getNowProgram() : null;
    }

    public ProgramModel getNextProgram(long channelId, ProgramModel program) {
        Epg epg = getEpg(channelId);
        return epg != null ? epg.getNextProgram(program) : null;
    }

    public ProgramModel getProgramById(long channelId, long programId) {
        Epg epg = getEpg(channelId);
        return epg != null ? epg.getProgramById(programId) : null;
    }

    public void storeProgram(ProgramModel program) {
        mStoredProgram = program;
    }

    public ProgramModel getStoredProgram() {
        return mStoredProgram;
    }

    /**
     * Changes the favourite flag on the program objects themselves, so holders of the cached Epg
     * see the change. Linked ids missing from that channel's cache are ignored. The list must be
     * non-null whenever the channel is cached.
     */
    public void setReminder(final ProgramModel program, boolean favorite, List<Integer> linkedProgramIdList) {
        if (program != null) {
            program.setFavorite(favorite);
            Epg epg = getEpg(program.channelId);
            if (epg != null) {
                ProgramModel linkedProgram;
                for (Integer programId : linkedProgramIdList) {
                    // The Integer is unboxed and widened to long for the lookup.
                    linkedProgram = epg.getProgramById(programId);
                    if (linkedProgram != null) {
                        linkedProgram.setFavorite(favorite);
                    }
                }
            }
        }
    }

    /**
     * Cancels requests owned by this cache before clearing; it is synchronized with updateEpg and
     * trim.
     */
    public synchronized void reset() {
        RequestManager.cancelRequestsByOwner(this);
        mEpgCache.clear();
        mStoredProgram = null;
        mTrimExceptionChannelId = NO_CHANNEL_ID;
    }

    /**
     * Does not cancel requests, so a response still in flight can put this channel back through
     * updateEpg.
     */
    public synchronized void reset(long channelId) {
        mEpgCache.remove(channelId);
        if (mTrimExceptionChannelId == channelId)
            mTrimExceptionChannelId = NO_CHANNEL_ID;
    }

    public void setTrimExceptionChannelId(long channelId) {
        mTrimExceptionChannelId = channelId;
    }

    /**
     * Обновление now EPG для заданного канала. Данные не возвращаются.
     * @param channelId идентификатор канала, для которого нужно получить now EPG.
     */
    public void updateNowEpg(long channelId) {
        // A request starts only if the cache lacks 4h of coverage around now. trim runs right
        // away, before any response, on the current contents.
        getNowProgram(channelId, null);
        trim(channelId, mTrimExceptionChannelId);
    }

    /**
     * @param channelIds Не удалять данные по каким каналам из исключений.
     */
    private synchronized void trim(long... channelIds) {
        // binary search below needs a sorted array
        Arrays.sort(channelIds);
        // ConcurrentHashMap iteration allows the put and remove calls made inside this loop.
        for (Epg epg: mEpgCache.values()) {
            long channelId = epg.getChannelId();
            // A negative result means the channel is not exempt. Example: with exempt {-1, 7},
            // channel 7 is kept as it is and channel 3 is trimmed.
            if (Arrays.binarySearch(channelIds, channelId) < 0) {
                epg = mEpgFactory.trim(epg);
                // A trimmed Epg is kept only while a program is running now. Otherwise it is
                // removed, and getEpgState then reports NOT_RETRIEVED.
                if (epg.hasEpg()) {
                    mEpgCache.put(channelId, epg);
                } else {
                    Log.w(Log.CONTROLLER, "Remove empty EPG after trimming for channelId: ", channelId);
                    mEpgCache.remove(channelId);
                }
            }
        }
    }

    /**
     * Read, merge and put happen under the lock, so two responses for the same channel cannot
     * overwrite each other's merge. The current Epg may be null.
     */
    private synchronized void updateEpg(long channelId, EpgPart epgPart, List<ProgramModel> programs) {
        Epg epg = mEpgCache.get(channelId);
        epg = mEpgFactory.add(channelId, epg, epgPart, programs);
        mEpgCache.put(channelId, epg);
    }

    /**
     * Both helpers need a non-null callback and call it later on the Gdx thread.
     */
    private <T> void notifyResultOnGdx(final long channelId, final T epg, final EpgPart epgPart, final EpgCallback<T> epgCallback) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                epgCallback.onReceive(channelId, epgPart, epg);
            }
        });
    }

    private <T> void notifyResultOnGdx(final T epg, final EpgCallback2<T> epgCallback) {
        GdxHelper.runOnGdxThread(new Runnable() {
            @Override
            public void run() {
                epgCallback.onReceive(epg);
            }
        });
    }


    /**
     * Passes request results to an EpgCallback on the Gdx thread, tagged with the channel and part
     * it was created for.
     */
    private class InternalResultReceiver<T> extends GdxRequestResultReceiver2 {

        private final long mChannelId;
        private final EpgCallback<T> mEpgCallback;
        private final EpgPart mEpgPart;

        public InternalResultReceiver(long channelId, EpgPart epgPart, EpgCallback<T> callback) {
            mChannelId = channelId;
            mEpgCallback = callback;
            mEpgPart = epgPart;
        }

        @Override
        public void onGdxRequestFinished(BaseRequest<?> request, String command, Object responseData, long requestTime, int retryCount) {
            mEpgCallback.onReceive(mChannelId, mEpgPart, getResult(responseData));
        }

        @Override
        public void onGdxRequestError(BaseRequest<?> request, String command, ExceptionWithErrorCode e, long requestTime, int retryCount) {
            mEpgCallback.onError(mChannelId, e);
        }

        private T getResult(Object responseData) {
            // The cast is unchecked because of erasure, so a wrong type only fails where the
            // callback uses the value.
            return (T)responseData;
        }
    }

    /**
     * The holder class is initialised on the first call, which creates the single instance lazily
     * and thread-safely.
     */
    public static EpgCache getInstance() {
        return EpgCacheHolder.INSTANCE;
    }

    private static class EpgCacheHolder {
        private static final EpgCache INSTANCE = new EpgCache();
    }
}
