/*
 * Provider for three related service signs whose stored asset and trailer fields hold a numeric
 * content id rather than a playable URL. provideUrl parses that id and requests the real URL,
 * passing non-numeric values through unchanged. Its display info is an anonymous UIVodServiceInfo
 * with the content-provider flag on and a logo built by getLogo. The subscription service is the
 * VOD sign, and with onlyBought the claimed signs shrink to those actually held.
 */
package tv.privara.frontstagesdk.cache.vod.services;

import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxRequestResultReceiver2;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.ImageActor;

public class MegogoServiceImpl extends AbstractVodService {

    private final static String MEGOGO_VOD_SIGN = "MEGOGO_VOD";
    private final static String MEGOGO_SVOD_SIGN = "MEGOGO_SVOD";
    private final static String MEGOGO_TVOD_SIGN = "MEGOGO_TVOD";
    private final static String[] MEGOGO_SIGNS = {
            MEGOGO_VOD_SIGN,
            MEGOGO_SVOD_SIGN,
            MEGOGO_TVOD_SIGN
    };

    public MegogoServiceImpl(String key) {
        super(key, new UIVodServiceInfo(R.string.hubmenu_item_megogo, R.drawable.hub_icon_megogo, R.drawable.special_hub_icon_megogo, true) {
            @Override
            public ImageActor getLogo() {
                return MegogoServiceImpl.getLogo();
            }
        });
    }

    @Override
    public List<String> getServiceSigns(boolean onlyBought) {
        // Unfiltered requests, such as the one in applyServices, get all three signs.
        if (!onlyBought) {
            return Arrays.asList(MEGOGO_SIGNS);
        }

        // With onlyBought, a sign is kept only if a matching service is held, and the TVOD sign
        // additionally needs that service to be subscribed. For example, held VOD and TVOD
        // services with TVOD unsubscribed give [MEGOGO_VOD]. This reads mServices, so it only
        // reflects the last applyServices.
        ArrayList<String> signs = new ArrayList<>();
        for (String sign : MEGOGO_SIGNS) {
            ServiceModel service = getServiceBySign(sign);
            if (service != null) {
                if (!sign.equalsIgnoreCase(MEGOGO_TVOD_SIGN) || service.isSubscribed()) {
                    signs.add(sign);
                }
            }
        }

        return signs;
    }

    @Override
    public String getLibraryDescription(VODShortItemModel vodItem) {
        // Movies get the base remaining-time text; all other items get an empty string.
        return vodItem.movie ? super.getLibraryDescription(vodItem) : "";
    }

    @Override
    public void provideUrl(VODItemModel vodItem, boolean trailer, final UrlCallback callback) {
        // Both the asset and the trailer field go through the same id-to-URL lookup.
        getMegogoUrl(trailer ? vodItem.srcTrailerFile : vodItem.srcAssetFile, callback);
    }

    @Override
    public void provideUrl(Series series, final UrlCallback callback) {
        getMegogoUrl(series.srcAssetFile, callback);
    }

    @Override
    public boolean isAlive() {
        // Alive only when the VOD sign service itself is held, not just the SVOD or TVOD ones.
        return super.isAlive() &&
                getSubscriptionService() != null;
    }

    private static ImageActor getLogo() {
        // A new actor is built on each call, so every caller gets its own logo instance.
        ImageActor iv = new ImageActor(null);
        iv.setDesiredSize(-2, SizeHelper.getDPScaledDimen(R.dimen.vod_asset_logo_height));
        iv.setGravity(Gravity.TOP);
        iv.setMargin(MiscHelper.getDefaultMargin(), 0, 0, MiscHelper.getDefaultMargin());
        iv.setImageResource(R.drawable.megogo_icon);
        return iv;
    }

    private void getMegogoUrl(String srcAssetFile, final UrlCallback callback){
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text. For example, "12345" starts a request, while a value that is already a URL is
            // returned unchanged through the catch block.
            long megogoId = Long.parseLong(srcAssetFile);
            RequestManager.getMegogoVideoUrl(megogoId, new GdxRequestResultReceiver2() {
                @Override
                public void onGdxRequestFinished(BaseRequest<?> request, String requestString, Object result, long id, int requestCode) {
                    // The request result is cast to String and may be passed on as null, in which
                    // case the callers keep their stored field.
                    String url = (String) result;
                    callback.onReceived(url);
                }

                @Override
                public void onGdxRequestError(BaseRequest<?> request, String requestString, ExceptionWithErrorCode errorCode, long id, int requestCode) {
                    callback.onError(errorCode);
                }
            }, this);
        } catch (NumberFormatException e) {
            Log.w(Log.GL, "Can't parse megogoId");
            // The fallback answers synchronously with the raw value instead of reporting an error.
            callback.onReceived(srcAssetFile);
        }
    }

    @Override
    protected String getSubscriptionServiceSign() {
        // The subscription service is the VOD sign, even though SVOD is also claimed.
        return MEGOGO_VOD_SIGN;
    }
}
