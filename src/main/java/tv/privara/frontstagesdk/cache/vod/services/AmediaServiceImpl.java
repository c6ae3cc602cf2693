package tv.privara.frontstagesdk.cache.vod.services;

import tv.privara.frontstagesdk.R;

/**
 * Amedia provider: its services carry the service key as their sign, and its assets show their
 * content provider.
 */
public class AmediaServiceImpl extends AbstractVodService {

    public AmediaServiceImpl(String key) {
        super(key, new UIVodServiceInfo(R.string.amedia_service_key,
                R.drawable.hub_icon_movie, R.drawable.hub_icon_movie, true));
    }
}
