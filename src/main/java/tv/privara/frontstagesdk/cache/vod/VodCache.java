/*
 * Caches video-on-demand data per service key in five maps: category lists, pages of short items
 * keyed by category-id lists, full items, episode lists and season-to-episode maps. Each getter
 * checks its map first. On a hit it hands the stored value to the receiver through
 * notifyResultOnGdx. On a miss it calls a RequestManager method with one of the inner receiver
 * classes, which writes the response into the matching map and then passes it on. Series and
 * season lookups first resolve the service from VodServices and only log when none is found. The
 * reset overloads drop whole maps or single service keys.
 */
package tv.privara.frontstagesdk.cache.vod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.Season;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;

/**
 * A single shared instance is reached through getInstance, but the public constructor still allows
 * separate instances with their own maps.
 */
public class VodCache {

    /**
     * Selects which map reset(Type, ...) clears. Episode and season maps have no entry here, so
     * only the reset overloads without a type remove them.
     */
    public enum Type {
        CATEGORIES, SHORT_ITEMS, FULL_ITEMS
    }

    /**
     * Callback for the getters, which return nothing. Each delivers either the data or the request
     * error to this interface.
     */
    public interface ResultReceiver<T> {

        public void onReceive(T result);

        public void onError(ExceptionWithErrorCode error);
    }

    /**
     * Service key to its category list, stored whole from one response.
     */
    private final Map<String, List<CategoryModel>> mCategoriesCache;
    /**
     * Service key, then the exact category-id list, to the short items loaded so far. Lookups use
     * List equality, so [1, 2] and [2, 1] are separate entries.
     */
    private final Map<String, Map<List<Integer>, List<VODShortItemModel>>> mShortVodItemCache;
    /**
     * Service key, then item id, to full item; findFullAsset searches across all services rather
     * than by key.
     */
    private final Map<String, Map<Long, VODItemModel>> mVodItemCache;
    /**
     * Service key, then short-item id, to the episode list returned by getSeriesList.
     */
    private final Map<String, Map<Long, List<Series>>> mEpisodeCache;
    /**
     * Service key, then short-item id, to a season map whose episode lists start empty and are
     * filled in place by getEpisodesBySeasons.
     */
    private final Map<String, Map<Long, Map<Season, List<Series>>>> mSeasonsCache;

    public VodCache() {
        // Concurrent maps because receivers write them from request callbacks while getters read
        // them. Compound get-or-create steps are still done under synchronized blocks in the
        // receivers.
        mCategoriesCache = new ConcurrentHashMap<>();
        mShortVodItemCache = new ConcurrentHashMap<>();
        mVodItemCache = new ConcurrentHashMap<>();
        mEpisodeCache = new ConcurrentHashMap<>();
        mSeasonsCache = new ConcurrentHashMap<>();
    }

    public static VodCache getInstance() {
        return VodCacheHolder.INSTANCE;
    }

    /**
     * Categories stay cached until a reset, with no expiry, so a hit never makes a request.
     */
    public void getCategories(AbstractVodService vodService, final ResultReceiver<List<CategoryModel>> result) {
        String vodServiceKey = vodService.getKey();
        List<CategoryModel> categories = mCategoriesCache.get(vodServiceKey);
        if (categories != null){
            notifyResultOnGdx(categories, result);
        } else {
            RequestManager.getContentCategories(vodService.getServiceSigns(true), vodService.hasExtendedCategories(), new CategoriesRequestResultReceiver(vodServiceKey, result), this);
        }
    }

    /**
     * Returns null both when the service has no entries and when this exact id list was never
     * loaded; no request is made.
     */
    public List<VODShortItemModel> getCachedAssetsByCategoryId(AbstractVodService vodService, List<Integer> categoryIds) {
        String vodServiceKey = vodService.getKey();
        Map<List<Integer>, List<VODShortItemModel>> serviceShortVods = mShortVodItemCache.get(vodServiceKey);
        return serviceShortVods != null ? serviceShortVods.get(categoryIds) : null;
    }

    /**
     * Serves from cache only if at least category_view_count items are already stored. Example:
     * with 20 cached and a count of 30, a fresh request covers 0 to 30, and its receiver then
     * replaces the stored list rather than appending.
     */
    public void getAssetsByCategoryId(AbstractVodService vodService, List<Integer> categoryIds, int category_view_count, final ResultReceiver<List<VODShortItemModel>> result) {
        String vodServiceKey = vodService.getKey();
        List<VODShortItemModel> vodCachedItems = getCachedAssetsByCategoryId(vodService, categoryIds);
        if (vodCachedItems != null && vodCachedItems.size() >= category_view_count) {
            notifyResultOnGdx(vodCachedItems, result);
        } else {
            RequestManager.getContentShortItems(categoryIds, vodService.getServiceSigns(true), 0, category_view_count, new AssetsRequestResultReceiver(vodServiceKey, categoryIds, result), this);
        }
    }

    /**
     * Always makes a request, starting after what is cached. Example: 20 cached items and
     * pack_size 10 request the range 20 to 30; with nothing cached the range is 0 to 10. The
     * receiver appends the page to the cached list and passes only the new page to the caller.
     */
    public void getNextAssetsByCategoryId(AbstractVodService vodService, List<Integer> categoryIds, int pack_size, final ResultReceiver<List<VODShortItemModel>> result) {
        String vodServiceKey = vodService.getKey();
        List<VODShortItemModel> vodCachedItems = getCachedAssetsByCategoryId(vodService, categoryIds);
        int currentCount = vodCachedItems != null ? vodCachedItems.size() : 0;
        RequestManager.getContentShortItems(categoryIds, vodService.getServiceSigns(true), currentCount, currentCount + pack_size, new NextAssetsRequestResultReceiver(vodServiceKey, categoryIds, result), this);
    }

    /**
     * Episodes are cached per service and short-item id. If no service matches the item, the
     * receiver is never called.
     */
    public void getEpisodes(VODShortItemModel vodShortItem, final ResultReceiver<List<Series>> result) {
        AbstractVodService vodService = VodServices.getInstance().getVodService(vodShortItem);
        if (vodService != null) {
            String vodServiceKey = vodService.getKey();
            long vodShortItemId = vodShortItem.id;
            Map<Long, List<Series>> serviceCache = mEpisodeCache.get(vodServiceKey);
            List<Series> episodes = serviceCache != null ? serviceCache.get(vodShortItemId) : null;
            if (episodes != null) {
                notifyResultOnGdx(episodes, result);
            } else {
                RequestManager.getSeriesList(vodShortItemId, new EpisodesRequestResultReceiver(vodServiceKey, vodShortItemId, result), this);
            }
        } else {
            Log.e(Log.DATA_CACHE, "Can't find VodService for Vod id = ", vodShortItem.id);
        }
    }

    /**
     * Fetches one episode by number with no caching. The response must hold exactly one entry, or
     * the receiver gets an error.
     */
    public void getEpisode(VODShortItemModel vodShortItem, int episodeNumber, final ResultReceiver<Series> result) {
        AbstractVodService vodService = VodServices.getInstance().getVodService(vodShortItem);
        if (vodService != null) {
            String vodServiceKey = vodService.getKey();
            long vodShortItemId = vodShortItem.id;
            RequestManager.getSeries(vodShortItemId, episodeNumber, new EpisodeRequestResultReceiver(vodServiceKey, result), this);
        } else {
            Log.e(Log.DATA_CACHE, "Can't find VodService for Vod id = ", vodShortItem.id);
        }

    }

    /**
     * Returns only the season keys, in the order of the cached TreeMap, copied into a new
     * ArrayList so that removing from it leaves the cache unchanged.
     */
    public void getSeasons(VODShortItemModel vodShortItem, final ResultReceiver<List<Season>> resultReceiver) {
        getSeasonsInternal(vodShortItem, new ResultReceiver<Map<Season, List<Series>>>() {
            @Override
            public void onReceive(Map<Season, List<Series>> result) {
                List<Season> seasons = new ArrayList<>(result.keySet());
                resultReceiver.onReceive(seasons);
            }

            @Override
            public void onError(ExceptionWithErrorCode error) {
                resultReceiver.onError(error);
            }
        });
    }

    /**
     * Shared by getSeasons and getEpisodesBySeasons. The map it delivers is the same instance held
     * in mSeasonsCache, so changes to its lists persist in the cache.
     */
    private void getSeasonsInternal(VODShortItemModel vodShortItem, final ResultReceiver<Map<Season, List<Series>>> result) {
        AbstractVodService vodService = VodServices.getInstance().getVodService(vodShortItem);
        if (vodService != null) {
            String vodServiceKey = vodService.getKey();
            long vodShortItemId = vodShortItem.id;
            Map<Long, Map<Season, List<Series>>> serviceCache = mSeasonsCache.get(vodServiceKey);
            Map<Season, List<Series>> seasons = serviceCache != null ? serviceCache.get(vodShortItemId) : null;
            if (seasons != null) {
                notifyResultOnGdx(seasons, result);
            } else {
                RequestManager.getSeasonsList(vodShortItemId, new SeasonsRequestResultReceiver(vodServiceKey, vodShortItemId, result), this);
            }
        } else {
            Log.e(Log.DATA_CACHE, "Can't find VodService for Vod id = ", vodShortItem.id);
        }
    }

    /**
     * Получить список сезонов с выборкой эпизод в них.
     * Если у любого из сеозно отсутствуют Серии, то будет сделан доп. запрос на выборку.
     * @param vodShortItem
     * @param resultReceiver
     */
    public void getEpisodesBySeasons(final VODShortItemModel vodShortItem, final ResultReceiver<Map<Season, List<Series>>> resultReceiver) {
        getSeasonsInternal(vodShortItem, new ResultReceiver<Map<Season, List<Series>>>() {

            @Override
            public void onReceive(final Map<Season, List<Series>> seasons) {
                // An empty season list means its episodes are not loaded yet. On the first load
                // every list is empty, because SeasonsRequestResultReceiver creates them that way.
                boolean hasEmptySeas = false;
                for (List<Series> list: seasons.values()) {
                    if (list.isEmpty()) {
                        hasEmptySeas = true;
                        break;
                    }
                }
                if (!hasEmptySeas) {
                    resultReceiver.onReceive(seasons);
                } else {
                    // Loads the whole episode list, which getEpisodes caches, and redistributes it
                    // into the seasons.
                    getEpisodes(vodShortItem, new ResultReceiver<List<Series>>() {
                        @Override
                        public void onReceive(List<Series> seriesList) {
                            // Clearing first keeps a repeated fill from adding duplicates to
                            // seasons that already had episodes.
                            for (List<Series> list: seasons.values()) {
                                list.clear();
                            }
                            for (Series ser: seriesList) {
                                // Episodes whose seasonNumber matches no season key are dropped.
                                // Because seasons is the cached map, the filled lists are kept.
                                // The next call therefore finds no empty season and skips this
                                // step, unless some season received no episode.
                                Season season = Season.findByNumber(seasons.keySet(), ser.seasonNumber);
                                if (season != null) {
                                    seasons.get(season).add(ser);
                                }
                            }
                            resultReceiver.onReceive(seasons);
                        }

                        @Override
                        public void onError(ExceptionWithErrorCode error) {
                            resultReceiver.onError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(ExceptionWithErrorCode error) {
                resultReceiver.onError(error);
            }
        });
    }

    /**
     * useCache only goes to the request. The local map is checked first regardless, so a cached
     * item is returned even when useCache is false.
     */
    public void getFullAsset(long vodAssetId, boolean useCache, ResultReceiver<VODItemModel> result) {
        VODItemModel fullModel = findFullAsset(vodAssetId);
        if (fullModel != null) {
            notifyResultOnGdx(fullModel, result);
        } else {
            RequestManager.getContentItemInfo(vodAssetId, useCache, new FullAssetRequestResultReceiver(result), this);
        }
    }

    /**
     * Linear scan over the items of every service; returns the first with a matching id, or null.
     */
    private VODItemModel findFullAsset(long vodAssetId) {
        Collection<Map<Long, VODItemModel>> values = mVodItemCache.values();
        for(Map<Long, VODItemModel> serviceCache: values) {
            Collection<VODItemModel> vodItems = serviceCache.values();
            for (VODItemModel vodItem: vodItems) {
                if (vodItem.id == vodAssetId) {
                    return vodItem;
                }
            }
        }
        return null;
    }

    // internal classes

    private abstract class InternalResultReceiver<T> extends GdxRequestResultReceiver2 {
        /**
         * Key under which subclasses store the response. FullAssetRequestResultReceiver starts
         * with null here and fills it from the returned item.
         */
        protected String mVodServiceKey;
        protected ResultReceiver<T> mResultReceiver;

        public InternalResultReceiver(String vodServiceKey, ResultReceiver<T> result) {
            mVodServiceKey = vodServiceKey;
            this.mResultReceiver = result;
        }

        /**
         * Casts the raw result unchecked to T and hands it on. Subclasses that convert the result
         * (single episode, season map, new page) pass the converted object up so that this cast
         * matches.
         */
        @Override
        public void onGdxRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            mResultReceiver.onReceive((T)result);
        }

        @Override
        public void onGdxRequestError(BaseRequest<?> request, String normalizedUrl, ExceptionWithErrorCode exception, long allRequestTime, int attempts) {
            mResultReceiver.onError(exception);
        }
    }

    /**
     * Stores the list before passing it on, so a receiver that calls getCategories again gets the
     * cached list.
     */
    private class CategoriesRequestResultReceiver extends InternalResultReceiver<List<CategoryModel>> {

        public CategoriesRequestResultReceiver(String vodServiceKey, ResultReceiver<List<CategoryModel>> result) {
            super(vodServiceKey, result);
        }

        @Override
        public void onGdxRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            List<CategoryModel> newVodCategories = (List<CategoryModel>) result;
            mCategoriesCache.put(mVodServiceKey, newVodCategories);
            super.onGdxRequestFinished(request, normalizedUrl, result, allRequestTime, attempts);
        }
    }

    /**
     * Replaces the list for this id list instead of merging, so a larger first-page request
     * discards pages appended earlier.
     */
    private class AssetsRequestResultReceiver extends InternalResultReceiver<List<VODShortItemModel>> {

        private final List<Integer> mCategoryIds;

        public AssetsRequestResultReceiver(String vodServiceKey, List<Integer> categoryIds, ResultReceiver<List<VODShortItemModel>> result) {
            super(vodServiceKey, result);
            mCategoryIds = categoryIds;
        }

        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            Map<List<Integer>, List<VODShortItemModel>> serviceCache;
            // The lock makes get-or-create of the inner map atomic, so two responses for the same
            // new service cannot each install their own map and lose one write.
            synchronized (mShortVodItemCache) {
                serviceCache = mShortVodItemCache.get(mVodServiceKey);
                if (serviceCache == null) {
                    serviceCache = new ConcurrentHashMap<>();
                    mShortVodItemCache.put(mVodServiceKey, serviceCache);
                }
                serviceCache.put(mCategoryIds, (List<VODShortItemModel>) result);
            }
            super.onRequestFinished(request, normalizedUrl, result, allRequestTime, attempts);
        }
    }

    private class NextAssetsRequestResultReceiver extends InternalResultReceiver<List<VODShortItemModel>> {

        private final List<Integer> mCategoryIds;

        public NextAssetsRequestResultReceiver(String vodServiceKey, List<Integer> categoryIds, ResultReceiver<List<VODShortItemModel>> result) {
            super(vodServiceKey, result);
            mCategoryIds = categoryIds;
        }

        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            Map<List<Integer>, List<VODShortItemModel>> serviceCache;
            List<VODShortItemModel> filmList = (List<VODShortItemModel>)result;
            // Reading the cached list, concatenating and storing happen under one lock, so two
            // pages arriving together are both kept.
            synchronized (mShortVodItemCache) {
                serviceCache = mShortVodItemCache.get(mVodServiceKey);
                if (serviceCache==null) {
                    serviceCache = new ConcurrentHashMap<>();
                    mShortVodItemCache.put(mVodServiceKey, serviceCache);
                }
                List<VODShortItemModel> cachedList = serviceCache.get(mCategoryIds);
                List<VODShortItemModel> concatList;
                if (cachedList != null) {
                    // объединяем два списка
                    concatList = new ArrayList<>(cachedList.size() + filmList.size());
                    concatList.addAll(cachedList);
                    concatList.addAll(filmList);
                } else {
                    concatList = filmList;
                }
                serviceCache.put(mCategoryIds, concatList);
            }
            // Only the new page reaches the caller, not the combined list.
            super.onRequestFinished(request, normalizedUrl, filmList, allRequestTime, attempts);
        }
    }

    private class EpisodesRequestResultReceiver extends InternalResultReceiver<List<Series>> {

        private final long mVodShortItemId;

        public EpisodesRequestResultReceiver(String vodServiceKey, long vodShortItemId, ResultReceiver<List<Series>> result) {
            super(vodServiceKey, result);
            mVodShortItemId = vodShortItemId;
        }

        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            Map<Long, List<Series>> serviceCache;
            // Same get-or-create pattern as the asset receivers; the episode list is stored as
            // received.
            synchronized (mEpisodeCache) {
                serviceCache = mEpisodeCache.get(mVodServiceKey);
                if (serviceCache == null) {
                    serviceCache = new ConcurrentHashMap<>();
                    mEpisodeCache.put(mVodServiceKey, serviceCache);
                }
                serviceCache.put(mVodShortItemId, (List<Series>) result);
            }
            super.onRequestFinished(request, normalizedUrl, result, allRequestTime, attempts);
        }
    }

    private class EpisodeRequestResultReceiver extends InternalResultReceiver<Series> {

        public EpisodeRequestResultReceiver(String vodServiceKey, ResultReceiver<Series> result) {
            super(vodServiceKey, result);
        }


        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            List<Series> list = (List<Series>) result;
            // A null result or any size other than one becomes an IllegalStateException error.
            // Single episodes are never written to a cache.
            if (list != null && list.size() == 1) {
                super.onRequestFinished(request, normalizedUrl, list.get(0), allRequestTime, attempts);
            } else {
                super.onRequestError(request, normalizedUrl, new ExceptionWithErrorCode(new IllegalStateException("get one episode request result size != 1")), allRequestTime, attempts);
            }
        }
    }

    private class SeasonsRequestResultReceiver extends InternalResultReceiver<Map<Season, List<Series>>> {

        private final long mVodShortItemId;

        public SeasonsRequestResultReceiver(String vodServiceKey, long vodShortItemId, ResultReceiver<Map<Season, List<Series>>> result) {
            super(vodServiceKey, result);
            mVodShortItemId = vodShortItemId;
        }

        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            Map<Long, Map<Season, List<Series>>> serviceCache;
            // A TreeMap orders seasons by Season's natural ordering, which getSeasons relies on
            // for list order. Each season starts with an empty LinkedList, which marks its
            // episodes as not loaded.
            Map<Season, List<Series>> seasons = new TreeMap<>();
            synchronized (mSeasonsCache) {
                serviceCache = mSeasonsCache.get(mVodServiceKey);
                if (serviceCache == null) {
                    serviceCache = new ConcurrentHashMap<>();
                    mSeasonsCache.put(mVodServiceKey, serviceCache);
                }
                for (Season s: (List<Season>) result){
                    seasons.put(s, new LinkedList<Series>());
                }
                serviceCache.put(mVodShortItemId, seasons);
            }
            // The same map object is cached and delivered. This is what lets getEpisodesBySeasons
            // fill the cache by changing it in place.
            super.onRequestFinished(request, normalizedUrl, seasons, allRequestTime, attempts);
        }
    }

    private class FullAssetRequestResultReceiver extends InternalResultReceiver<VODItemModel> {


        public FullAssetRequestResultReceiver(ResultReceiver<VODItemModel> result) {
            // No key is known before the response; it is derived from the returned item.
            super(null, result);
        }


        @Override
        public void onRequestFinished(BaseRequest<?> request, String normalizedUrl, Object result, long allRequestTime, int attempts) {
            VODItemModel vodItem = (VODItemModel) result;


            // If no service is found, the item is still delivered but not cached, so the next
            // getFullAsset for this id requests it again.
            AbstractVodService vodService = VodServices.getInstance().getVodService(vodItem);
            if (vodService != null) {
                mVodServiceKey = vodService.getKey();
            }
            if (mVodServiceKey != null) {
                Map<Long, VODItemModel> serviceCache;
                synchronized (mVodItemCache) {
                    serviceCache = mVodItemCache.get(mVodServiceKey);
                    if (serviceCache == null) {
                        serviceCache = new ConcurrentHashMap<>();
                        mVodItemCache.put(mVodServiceKey, serviceCache);
                    }
                    serviceCache.put(vodItem.id, (VODItemModel) result);
                }
            }
            super.onRequestFinished(request, normalizedUrl, result, allRequestTime, attempts);
        }
    }

    /**
     * Cache hits reach the receiver through GdxHelper.runOnGdxThread instead of being called
     * directly from the getter.
     */
    private <T> void notifyResultOnGdx(final T result, final ResultReceiver<T> callback) {
        GdxHelper.runOnGdxThread
        (
            new Runnable() {
                @Override
                public void run() {
                    callback.onReceive(result);
                }
            }
        );
    }

    /**
     * Clears all five maps for every service.
     */
    public void reset() {
        mCategoriesCache.clear();
        mShortVodItemCache.clear();
        mVodItemCache.clear();
        mEpisodeCache.clear();
        mSeasonsCache.clear();
    }

    /**
     * Removes all five kinds of data, but only for the given services.
     */
    public void reset(AbstractVodService... vodServices) {
        for (AbstractVodService s: vodServices) {
            String key = s.getKey();
            mCategoriesCache.remove(key);
            mShortVodItemCache.remove(key);
            mVodItemCache.remove(key);
            mEpisodeCache.remove(key);
            mSeasonsCache.remove(key);
        }
    }

    /**
     * Clears only the map named by type for each given service; episode and season data are
     * untouched.
     */
    public void reset(Type type, AbstractVodService... vodServices) {
        for (AbstractVodService s: vodServices) {
            String key = s.getKey();
            switch (type) {
                case CATEGORIES:
                    mCategoriesCache.remove(key);
                    break;
                case SHORT_ITEMS:
                    mShortVodItemCache.remove(key);
                    break;
                case FULL_ITEMS:
                    mVodItemCache.remove(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class, and JVM class
     * initialization ensures that creation happens once.
     */
    private static class VodCacheHolder {
        private static final VodCache INSTANCE = new VodCache();
    }

}
