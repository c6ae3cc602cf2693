/*
 * Abstract base for one video-on-demand provider, holding its key, its display info and the subset
 * of service models whose signs this provider claims. applyServices filters the full service list
 * through getServiceSigns and then picks the subscription service by getSubscriptionServiceSign.
 * Until it has run, or when no sign matches, every subscription query falls back to false, null or
 * 0.0. Ordering runs orderVod, which skips the request when the item is already subscribed, then
 * provideUrl, then the caller's callback. Subclasses change behaviour by overriding the sign
 * lists, the subscription sign, provideUrl and isAlive.
 */
package tv.privara.frontstagesdk.cache.vod.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.services.analytics.VodServiceAnalytics;
import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.model.VODTicket;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.WatchingController;

public abstract class AbstractVodService {

    /**
     * Never empty, because the constructor rejects it, and the base class uses it as the single
     * service sign and as the subscription sign.
     */
    private final String mKey;

    private final UIVodServiceInfo mServiceInfo;

    /**
     * Rebuilt from scratch by each applyServices call, so it only ever holds services from the
     * most recent list passed in.
     */
    private final List<ServiceModel> mServices = new ArrayList<>();

    /**
     * Null until applyServices finds a held service with the subscription sign; the subscription
     * getters below treat null as not subscribed and not allowed.
     */
    private ServiceModel mSubscriptionService;

    /**
     * TextUtils.isEmpty is true for both null and "", so either one throws; serviceInfo is stored
     * unchecked, though getSpecialHubIcon dereferences it.
     */
    public AbstractVodService(String key, UIVodServiceInfo serviceInfo) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("VodService key cannot be empty");
        } else {
            mKey = key;
            mServiceInfo = serviceInfo;
        }
    }

    public final String getKey() { return mKey; }

    public UIVodServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    /**
     * The base provider claims exactly one sign, its key, whatever onlyBought says; subclasses
     * return several.
     */
    public List<String> getServiceSigns(boolean onlyBought) {
        return Arrays.asList(mKey);
    }

    protected String getSubscriptionServiceSign() {
        return mKey;
    }

    // Сервисы
    @Nullable
    protected ServiceModel getServiceBySign(String sign) {
        // Signs are compared ignoring case, and the first match in list order wins when two
        // services share a sign.
        for (ServiceModel model : mServices) {
            if (model.sign.equalsIgnoreCase(sign)) {
                return model;
            }
        }
        return null;
    }

    @Nullable
    public ServiceModel getServiceById(long id) {
        // First service with an equal id wins; with no match, or before applyServices has run, the
        // result is null.
        for (ServiceModel model : mServices) {
            if (model.id == id) {
                return model;
            }
        }
        return null;
    }

    public boolean isSubscribed() {
        return mSubscriptionService != null && mSubscriptionService.isSubscribed();
    }

    public boolean isAllowUnsubscribe() {
        return mSubscriptionService != null && mSubscriptionService.isAllowUnsubscribe();
    }

    public boolean isAllowSubscribe() {
        return mSubscriptionService != null && mSubscriptionService.isAllowSubscription();
    }

    public void applyServices(List<ServiceModel> services) {
        // Signs are taken with onlyBought false, so the full claimed list is used even though
        // mServices is about to be cleared.
        List<String> serviceSigns = getServiceSigns(false);

        mServices.clear();
        for (ServiceModel service : services) {
            // List.contains compares signs case-sensitively here, while getServiceBySign ignores
            // case.
            if (serviceSigns.contains(service.sign)) {
                mServices.add(service);
            }
        }
        // Must run after filtering, because the lookup reads the freshly filled mServices.
        determineSubscriptionService();
    }

    private void determineSubscriptionService() {
        mSubscriptionService = getServiceBySign(getSubscriptionServiceSign());
    }

    public final ServiceModel getSubscriptionService() {
        return mSubscriptionService;
    }

    public boolean relatedWith(VODShortItemModel vodItem) {
        // True as soon as any of the item's service ids equals the id of any held service; with no
        // held services it is always false.
        for (ServiceModel service : mServices) {
            for (Integer id : vodItem.getServicesIds()) {
                if (service.id == id) {
                    return true;
                }
            }
        }
        return false;
    }
    // [конец] Сервисы

    // Имя заголовок, & коротое описание
    public String getLibraryDescription(VODShortItemModel vodItem) {
        // For movies the text is the time left until endVal, an epoch time in milliseconds, split
        // into hours and minutes with truncating integer division. For example, 95 minutes left
        // gives endHour 1 and endMin 35 and uses full_time_format, while 40 minutes left gives
        // endHour 0 and uses short_time_format with 40.
        if (vodItem.movie) {
            Date now = new Date(System.currentTimeMillis());
            Date time = now;
            long endMin = (vodItem.endVal - time.getTime()) / 60000;
            long endHour = endMin / 60;
            endMin %= 60;

            String duration = endHour > 0
                    ? String.format(TextHelper.getString(R.string.full_time_format), endHour, endMin)
                    : String.format(TextHelper.getString(R.string.short_time_format), endMin);

            return String.format(TextHelper.getString(R.string.library_movie_time), duration);
        } else {
            // Items that are not movies use the model's own duration text.
            return vodItem.formatDuration();
        }
    }

    public String getSubcriptionScreenTitle() {
        ServiceModel service = getSubscriptionService();
        // Without a subscription service the title is an empty string, upper-cased.
        String title = service != null ? service.description : "";
        return TextHelper.upperCaseString(title);
    }
    // [конец] Имя заголовок

    public boolean isAlive() {
        // A provider counts as alive when the last applyServices kept at least one service.
        return !mServices.isEmpty();
    }

    // Управление оплатой
    public ServiceModel.PurchaseType getPayType(VODItemModel vodItem) {
        return vodItem.getPurchaseType();
    }

    public boolean hasManualSubscribtionService() {
        // Manual control needs a subscription service that allows both subscribing and
        // unsubscribing.
        return getSubscriptionService() != null && isAllowSubscribe() && isAllowUnsubscribe();
    }

    public ServiceModel.FeeType getDefaultSubscriptionFeeType() {
        return mSubscriptionService != null ? mSubscriptionService.getDefaultSubscriptionFeeType() : null;
    }

    public Double getDefaultSubscriptionPrice() {
        // Returns 0.0 rather than null when there is no subscription service.
        return mSubscriptionService != null ? mSubscriptionService.getDefaultSubscriptionPrice() : 0.0;
    }
    // [конец] Управление оплатой

    public void prepareAndOrder(final VODItemModel vodItem, @Nullable Member member, @Nullable PricingMatrix pricingMatrix,
                                final VodOrderCallback callback) {
        // Two asynchronous steps run in order: first the order, then the URL lookup. A non-null
        // URL from provideUrl overwrites srcAssetFile, and null keeps the stored value. A failure
        // in either step goes to callback.onError and skips the success path.
        orderVod(vodItem, member, pricingMatrix, new VodOrderCallback() {
            @Override
            public void onOrderFinished(final VODItemModel vodItem, final VODTicket ticket, boolean alreadyOrdered) {
                provideUrl(vodItem, new UrlCallback() {
                    @Override
                    public void onReceived(String srcAssetFile) {
                        if (srcAssetFile != null) {
                            vodItem.srcAssetFile = srcAssetFile;            // provider modifies model
                        }
                        callback.onOrderFinished(vodItem, ticket, alreadyOrdered);
                    }

                    @Override
                    public void onError(ExceptionWithErrorCode errorCode) {
                        callback.onError(vodItem, errorCode);
                    }
                });
            }

            @Override
            public void onError(VODItemModel model, ExceptionWithErrorCode errorCode) {
                // Reports the vodItem passed to prepareAndOrder, not the model given by the inner
                // callback.
                callback.onError(vodItem, errorCode);
            }
        });
    }

    public void prepareEpisode(final Series series, final PrepareCallback<Series> callback) {
        // The URL is resolved first and only then is the bookmark requested, so a URL error means
        // no bookmark request is made.
        provideUrl(series, new UrlCallback() {
            @Override
            public void onReceived(String srcAssetFile) {
                if (srcAssetFile != null) {
                    series.srcAssetFile = srcAssetFile;         // provider modifies model
                }

                RequestManager.prepareEpisode(series.id, new GdxRequestResultReceiver2() {
                    @Override
                    public void onGdxRequestFinished(BaseRequest<?> request, String requestString, Object result,
                            long id, int requestCode) {
                        // A null result sets the position to 0; otherwise the result must be a
                        // Bookmark.
                        long position = result != null ? ((Bookmark)result).getPosition() : 0;
                        series.lastBookmarkPosition = position;

                        callback.onPrepared(series);
                    }

                    @Override
                    public void onGdxRequestError(BaseRequest<?> request, String requestString,
                            ExceptionWithErrorCode errorCode, long id, int requestCode) {
                        callback.onError(series, errorCode);
                    }
                }, this);
            }

            @Override
            public void onError(ExceptionWithErrorCode errorCode) {
                callback.onError(series, errorCode);
            }
        });
    }

    public void prepareTrailer(final VODItemModel vodItem, final VodTrailerCallback callback) {
        // Passing true makes provideUrl read srcTrailerFile, and the result goes into
        // srcTrailerFile, leaving srcAssetFile untouched.
        provideUrl(vodItem, true, new UrlCallback() {
            @Override
            public void onReceived(String srcTrailerFile) {
                if (srcTrailerFile != null) {
                    vodItem.srcTrailerFile = srcTrailerFile;    // provider modifies model
                }

                callback.onTrailerUrl(vodItem);
            }

            @Override
            public void onError(ExceptionWithErrorCode errorCode) {
                callback.onError(vodItem, errorCode);
            }
        });
    }

    public interface PrepareCallback<T> extends OrderCallback<T> {
        void onPrepared(T model);
    }

    public interface RegisterSVodCallback extends OrderCallback<Series> {
        void onRegistered(Series series);
    }

    public interface VodOrderCallback extends OrderCallback<VODItemModel> {
        void onOrderFinished(VODItemModel vodItem, VODTicket ticket, boolean alreadyOrdered);
    }

    public interface VodTrailerCallback extends OrderCallback<VODItemModel> {
        void onTrailerUrl(VODItemModel vodItem);
    }

    /**
     * Shared error channel: each callback interface above adds its own success method to this
     * single onError.
     */
    public interface OrderCallback<T> {
        void onError(T data, ExceptionWithErrorCode errorCode);
    }

    /**
     * onReceived may get null, and the callers here then keep the URL already stored on the model.
     */
    public interface UrlCallback {
        void onError(ExceptionWithErrorCode errorCode);

        void onReceived(String url);
    }

    // Url
    protected void provideUrl(VODItemModel vodItem, UrlCallback callback) {
        provideUrl(vodItem, false, callback);
    }

    public void provideUrl(VODItemModel vodItem, boolean trailer, UrlCallback callback) {
        // The base class answers synchronously with the stored field; overrides may answer later
        // from a network request.
        callback.onReceived(trailer ? vodItem.srcTrailerFile : vodItem.srcAssetFile);
    }

    protected void provideUrl(Series series, UrlCallback callback) {
        callback.onReceived(series.srcAssetFile);
    }
    // [конец] Url

    // Запросы
    protected void orderVod(final VODItemModel vodItem, @Nullable Member member, @Nullable PricingMatrix pricingMatrix,
            final VodOrderCallback callback) {
        // An already subscribed item finishes at once with a null ticket and alreadyOrdered set to
        // true, and no order request is sent.
        if (vodItem.isSubscribed()) {
            callback.onOrderFinished(vodItem, null, true);
        } else {
            orderVodRequest(vodItem, member, pricingMatrix, new GdxRequestResultReceiver2() {
                @Override
                public void onGdxRequestFinished(BaseRequest<?> request, String requestString, Object result,
                        long id, int requestCode) {
                    // The request result is cast to VODTicket.
                    VODTicket ticket = (VODTicket)result;
                    callback.onOrderFinished(vodItem, ticket, false);
                }

                @Override
                public void onGdxRequestError(BaseRequest<?> request, String requestString, ExceptionWithErrorCode errorCode,
                        long id, int requestCode) {
                    callback.onError(vodItem, errorCode);
                }
            });
        }
    }

    private void orderVodRequest(VODItemModel vodItem, Member member, PricingMatrix pricingMatrix,
            GdxRequestResultReceiver2 receiver) {
        // Pricing matrix id comes from the explicit argument first, then from the first entry in
        // the item's own list, and is 0 when both are absent. For example, a null argument and a
        // list whose first id is 7 send 7.
        long pricingMatrixId;
        if (pricingMatrix != null) {
            pricingMatrixId = pricingMatrix.id;
        } else {
            List<PricingMatrix> pricingMatrixList = vodItem.pricingMatrixList;
            pricingMatrixId = (pricingMatrixList != null && !pricingMatrixList.isEmpty()) ?
                    pricingMatrixList.get(0).id : 0;
        }
        // Without a member (no main member), member id 0 is sent, as confirmOrderVod does.
        RequestManager.orderVod(vodItem.id, member != null ? member.id : 0L, pricingMatrixId, receiver, this);
    }

    public interface SubscriptionListener {
        void onSubscriptionChanged(AbstractVodService service);
        void onError(AbstractVodService service, ExceptionWithErrorCode errorCode);
    }

    public void changeSubscriptionForService(final boolean subscribed, final @NonNull SubscriptionListener subscriptionListener) {
        Log.e(Log.CONTROLLER, mSubscriptionService == null, "There is no subscription service");
        // With no subscription service no request is sent and neither listener method is called.
        if (mSubscriptionService != null) {
            RequestResultReceiver receiver = new RequestResultReceiver() {

                @Override
                public void onRequestFinished(BaseRequest<?> request, String requestString, Object result, long id, int requestCode) {
                    // The local flag is updated only after the server confirms, stored as 1 or 0,
                    // so isSubscribed follows the server result.
                    mSubscriptionService.isSubscribed = subscribed ? 1 : 0;

                    subscriptionListener.onSubscriptionChanged(AbstractVodService.this);
                }

                @Override
                public void onRequestError(BaseRequest<?> request, String requestString, ExceptionWithErrorCode errorCode, long id, int requestCode) {
                    subscriptionListener.onError(AbstractVodService.this, errorCode);
                }
            };

            // true adds the subscription service to the user's subscription and false removes it;
            // both requests use the same receiver.
            if (subscribed) {
                RequestManager.addServiceToSubscription(mSubscriptionService.id, receiver, this);
            } else {
                RequestManager.removeServiceFromSubscription(mSubscriptionService.id, receiver, this);
            }
        }
    }

    public boolean isAdult() {
        if (mServices != null) {
            // True when any held service is marked as adult content.
            for (ServiceModel service : mServices) {
                if (service.isAdultContent()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSpecialHubIcon() {
        // Reads from the UI info passed to the constructor, so a null serviceInfo fails here.
        return mServiceInfo.getSpecialHubIcon();
    }

    // Аналитика
    public VodServiceAnalytics createVodServiceAnalyticsSession(WatchingController mWatchingController) {
        // The base provider creates no analytics session and returns null; the watching controller
        // is unused here.
        return null;
    }
    // [конец] Аналитика

    public boolean hasExtendedCategories() {
        // Extended categories are off by default.
        return false;
    }
}
