package tv.privara.frontstagesdk.cache.vod.services;

import tv.privara.frontstagesdk.R;

/**
 * The operator's own movie catalogue: its services carry the service key as their sign.
 */
public class FrontstageServiceImpl extends AbstractVodService {

    public FrontstageServiceImpl(String key) {
        super(key, new UIVodServiceInfo(R.string.library_movie_title,
                R.drawable.hub_icon_movie, R.drawable.hub_icon_movie));
    }
}
