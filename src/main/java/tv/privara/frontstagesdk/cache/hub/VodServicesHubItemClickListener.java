package tv.privara.frontstagesdk.cache.hub;

import tv.privara.frontstagesdk.GLListener;

/**
 * Hub item of one VOD service: a click opens that service's content categories.
 */
public class VodServicesHubItemClickListener implements HubItemModel.HubItemClickListener {

    private final String mVodServiceKey;

    public VodServicesHubItemClickListener(String vodServiceKey) {
        mVodServiceKey = vodServiceKey;
    }

    @Override
    public void onHubItemClicked(GLListener glListener, int id) {
        glListener.startScreen(GLListener.getScreenFactory().createContentCategoriesScreenIntent(mVodServiceKey, null));
    }
}
