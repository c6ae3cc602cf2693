/*
 * Configures the channels list screen for marking favorites. Each row shows the favorite icon only
 * while its channel is a favorite, and a click flips that state before asking the list to refresh.
 * A one-time hint is driven by a stored first-show flag, and the PIN step uses the stub
 * configurator.
 */
package tv.privara.frontstagesdk.channel.management;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class FavoritesScreenConfigurator extends ChannelsListAdapter implements ChannelsListScreen.Configurator {

    public FavoritesScreenConfigurator(GLListener glListener) {
        super(glListener);
    }

    /**
     * shouldShowHint reads the flag that onHintShown clears, so after the hint has been shown once
     * it reports false.
     */
    private ChannelsListScreen.FirstTimeHintConfigurator mFirstTimeHintConfigurator = new ChannelsListScreen.FirstTimeHintConfigurator() {
        @Override
        public boolean shouldShowHint() {
            return SharedPrefs.isFavoritesFirstShow();
        }

        @Override
        public void onHintShown() {
            SharedPrefs.setFavoritesFirstShow(false);
        }

        @Override
        public String getHintHeader() {
            return TextHelper.getString(R.string.favorites_hint_header);
        }

        @Override
        public String getHintBody() {
            return TextHelper.getString(R.string.favorites_hint_text);
        }
    };


    @Override
    public int getCustomImageResourceId(ChannelModel channel) {
        return R.drawable.favorite_icon;
    }

    @Override
    public boolean isCustomImageVisible(ChannelModel channel) {
        return channel.isFavorite();
    }

    @Override
    public void onChannelClick(ChannelModel channel) {
        // The new state is computed once and written to both the channels cache and the clicked
        // model. The icon, which reads channel.isFavorite, then matches the stored value when
        // notifyChannelsChange redraws the list.
        boolean newFavoriteState = !channel.isFavorite();
        ChannelsCache.getInstance().setFavorite(channel.id, newFavoriteState);
        channel.setFavorite(newFavoriteState);   // update cached data

        notifyChannelsChange();
    }

    @Override
    public ChannelsListScreen.FirstTimeHintConfigurator getFirstTimeHintConfigurator() {
        return mFirstTimeHintConfigurator;
    }

    @Override
    public ChannelsListScreen.PinConfigurator getPinConfigurator() {
        return ChannelsListScreen.PinConfigurator.STUB;
    }
}
