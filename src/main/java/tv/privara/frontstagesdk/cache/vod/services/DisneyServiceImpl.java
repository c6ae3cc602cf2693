package tv.privara.frontstagesdk.cache.vod.services;

import tv.privara.frontstagesdk.R;

/**
 * Disney provider: its services carry the service key as their sign, and its assets show their
 * content provider.
 */
public class DisneyServiceImpl extends AbstractVodService {

    public DisneyServiceImpl(String key) {
        super(key, new UIVodServiceInfo(R.string.disney_service_key,
                R.drawable.hub_icon_movie, R.drawable.hub_icon_movie, true));
    }
}
