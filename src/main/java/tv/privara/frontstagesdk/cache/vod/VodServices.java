/*
 * Keeps the ordered list of VOD service objects built from a string-array resource and answers
 * lookups by key, by short item and by service id. init builds one AbstractVodService for each
 * recognised key through makeVodService, and setServiceList later pushes the merged service models
 * into each of them. VodCache uses getVodService(VODShortItemModel) to pick the cache key for an
 * item. Subscription changes are forwarded to a service, with results posted to the Gdx thread and
 * the time of the last success recorded.
 */
package tv.privara.frontstagesdk.cache.vod;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.AmediaServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.CommonSvodServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.DisneyServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.FrontstageServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.MegogoServiceImpl;
import tv.privara.frontstagesdk.cache.vod.services.ivi.IviServiceImpl;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class VodServices {

    public static final long PUSH_MESSAGE_RECEIVE_INTERVAL_MS = 5000;

    /**
     * Keys are read from string resources when the class is initialized; matching against them is
     * case-insensitive throughout.
     */
    public static final String VOD_SERVICE_KEY = TextHelper.getString(R.string.vod_service_key);
    public static final String IVI_SERVICE_KEY = TextHelper.getString(R.string.ivi_service_key);
    public static final String SVOD_SERVICE_KEY = TextHelper.getString(R.string.svod_service_key);
    public static final String MEGOGO_SERVICE_KEY = TextHelper.getString(R.string.megogo_service_key);
    public static final String AMEDIA_SERVICE_KEY = TextHelper.getString(R.string.amedia_service_key);
    public static final String DISNEY_SERVICE_KEY = TextHelper.getString(R.string.disney_service_key);

    /**
     * Order follows the resource array and sets lookup priority: the first matching service wins.
     */
    private final ArrayList<AbstractVodService> mAbstractVodServices;
    /**
     * Holds 0 before any change or after a failed change; otherwise the time in milliseconds of
     * the last successful change. It is volatile so a value written in a callback is visible to
     * other threads.
     */
    private volatile long mLastSubscriptionEpoch;

    private VodServices() {
        mAbstractVodServices = new ArrayList<>();
        mLastSubscriptionEpoch = 0;

        init();
    }

    /**
     * Returns the internal list itself. Callers see later init or reset changes, and any change
     * they make affects lookups.
     */
    public List<AbstractVodService> getVodServices() {
        return mAbstractVodServices;
    }

    public AbstractVodService getVodService(String serviceKey) {
        for (AbstractVodService s: mAbstractVodServices) {
            // Case-insensitive comparison; a null serviceKey matches nothing and yields null.
            if (s.getKey().equalsIgnoreCase(serviceKey)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the first service whose relatedWith accepts the item. Otherwise it falls back by
     * content type, movie items to VOD_SERVICE_KEY and others to SVOD_SERVICE_KEY, which still
     * returns null if that key was not configured.
     */
    public AbstractVodService getVodService(VODShortItemModel vodShortItem) {
        for (AbstractVodService s: mAbstractVodServices) {
            if (s.relatedWith(vodShortItem)) {
                return s;
            }
        }
        // запасной вариант: выбор сервиса по типу контента
        return getVodService(vodShortItem.movie ? VOD_SERVICE_KEY : SVOD_SERVICE_KEY);
    }

    /**
     * Вернет список VodService, которые
     * isAlive() == true
     * и hasManualSubscribtionService() == true
     */
    public List<AbstractVodService> getManualSubscribeServices() {
        // A new list on each call, filtered by both flags.
        List<AbstractVodService> vodServices = new ArrayList<>();
        for (AbstractVodService s: mAbstractVodServices) {
            if (s.isAlive()) {
                if (s.hasManualSubscribtionService()) {
                    vodServices.add(s);
                }
            }
        }
        return vodServices;
    }

    /**
     * Either argument may be null. Base models come before svod ones, and every service receives
     * the full merged list to pick from.
     */
    public void setServiceList(List<ServiceModel> baseServices, List<ServiceModel> svodServices) {
        ArrayList<ServiceModel> newServices = new ArrayList<>();
        if (baseServices != null) {
            newServices.addAll(baseServices);
        }
        if (svodServices != null) {
            newServices.addAll(svodServices);
        }
        servicesUpdated(newServices);
    }

    /**
     * Asks each service in list order and returns the first non-null model.
     */
    public ServiceModel getServiceById(long serviceId) {
        for (AbstractVodService s: mAbstractVodServices) {
            ServiceModel currModel = s.getServiceById(serviceId);
            if (currModel != null) {
                return currModel;
            }
        }
        return null;
    }

    private void servicesUpdated(List<ServiceModel> newServices) {
        for (AbstractVodService s: mAbstractVodServices) {
            s.applyServices(newServices);
        }
        getInstance();
    }

    /**
     * Rebuilds the service objects from resources; models applied earlier through setServiceList
     * were given to the old objects.
     */
    public void reset() {
        init();
    }

    private void init() {
        // Clearing first keeps repeated calls from duplicating services; keys that makeVodService
        // does not recognise are skipped.
        mAbstractVodServices.clear();
        String[] vodServicesKeys = TextHelper.getStringArray(R.array.vod_services);
        if (vodServicesKeys != null) {
            for (String vodServiceKey: vodServicesKeys) {
                AbstractVodService vodService = makeVodService(vodServiceKey);
                if (vodService != null) {
                    mAbstractVodServices.add(vodService);
                }
            }
        }
    }

    public void changeSubscriptionForService(boolean subscribe, AbstractVodService vodService, final AbstractVodService.SubscriptionListener subscriptionListener) {
        vodService.changeSubscriptionForService(subscribe, new AbstractVodService.SubscriptionListener() {
            @Override
            public void onSubscriptionChanged(final AbstractVodService vodService) {
                // The epoch is recorded before the listener is posted to the Gdx thread, so
                // getLastSubscriptionEpoch already reflects the change when the listener runs.
                mLastSubscriptionEpoch = System.currentTimeMillis();
                GdxHelper.runOnGdxThread(new Runnable() {
                    @Override
                    public void run() {
                        subscriptionListener.onSubscriptionChanged(vodService);
                    }
                });
            }

            @Override
            public void onError(final AbstractVodService vodService, final ExceptionWithErrorCode exception) {
                // A failure resets the epoch to 0 rather than keeping the time of the previous
                // success.
                mLastSubscriptionEpoch = 0;
                GdxHelper.runOnGdxThread(new Runnable() {
                    @Override
                    public void run() {
                        subscriptionListener.onError(vodService, exception);
                    }
                });
            }
        });
    }

    public long getLastSubscriptionEpoch() {
        return mLastSubscriptionEpoch;
    }

    // singleton implementation
    public static VodServices getInstance(){
        return ServicesCacheHolder.INSTANCE;
    }

    /**
     * The instance, and with it init, is built on the first getInstance call.
     */
    private static class ServicesCacheHolder {
        private static final VodServices INSTANCE = new VodServices();
    }

    /**
     * Maps a configured key to its implementation, passing the key unchanged; returns null for
     * unknown keys.
     */
    private static AbstractVodService makeVodService(String vodServiceKey) {
        if (MEGOGO_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new MegogoServiceImpl(vodServiceKey);
        } else if (AMEDIA_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new AmediaServiceImpl(vodServiceKey);
        } else if (DISNEY_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new DisneyServiceImpl(vodServiceKey);
        } else if (VOD_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new FrontstageServiceImpl(vodServiceKey);
        } else if (SVOD_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new CommonSvodServiceImpl(vodServiceKey);
        } else if (IVI_SERVICE_KEY.equalsIgnoreCase(vodServiceKey)) {
            return new IviServiceImpl(vodServiceKey);
        }
        return null;
    }

}
