/*
 * Provider for the shared subscription catalogue, which claims both the movies and the series
 * subscription signs but takes its subscription service from the movies sign only. It counts as
 * alive only when that movies service is present, and it shows no library description text.
 */
package tv.privara.frontstagesdk.cache.vod.services;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.VODShortItemModel;

public class CommonSvodServiceImpl extends AbstractVodService {

    private final static String COMMON_SUBSCRIPTION_MOVIES_SIGN = "SUBSCRIPTION_MOVIES";
    private final static String[] COMMON_SVOD_SIGNS = {
            COMMON_SUBSCRIPTION_MOVIES_SIGN,
            "SUBSCRIPTION_SERIES"
    };

    public CommonSvodServiceImpl(String key) {
        super(key, new UIVodServiceInfo(R.string.hubmenu_item_svod,
                R.drawable.hub_icon_movie, R.drawable.hub_icon_movie));
    }

    @Override
    public List<String> getServiceSigns(boolean onlyBought) {
        // Ignores onlyBought, so both signs are always kept, whatever has been bought.
        return Arrays.asList(COMMON_SVOD_SIGNS);
    }

    @Override
    public boolean isAlive() {
        // A held series service alone is not enough; the movies subscription service must also be
        // present.
        return super.isAlive() &&
                getSubscriptionService() != null;
    }

    @Override
    public String getLibraryDescription(VODShortItemModel vodItem) {
        return "";
    }

    @Override
    protected String getSubscriptionServiceSign() {
        return COMMON_SUBSCRIPTION_MOVIES_SIGN;
    }
}
