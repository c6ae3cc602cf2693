/*
 * Configures the channel-list screen for blocking channels. It lists every channel from
 * ChannelsCache.getAll and shows a lock icon on hidden channels. A click flips the channel's
 * hidden flag in the cache and on the model, then refreshes the list without moving the active
 * item. A PIN prompt is requested on every show, and a first-time hint appears while its
 * shared-preferences flag is still set.
 */
package tv.privara.frontstagesdk.channel.management;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class BlockingScreenConfigurator extends ChannelsListAdapter implements ChannelsListScreen.Configurator {

    public BlockingScreenConfigurator(GLListener glListener) {
        super(glListener);
    }

    @Override
    protected List<ChannelModel> getChannels() {
        return ChannelsCache.getInstance().getAll();
    }

    @Override
    public boolean isCustomImageVisible(ChannelModel channel) {
        // The lock overlay follows the hidden flag, so the rebind after notifyChannelsChange picks
        // up the flipped state.
        return channel.isHidden;
    }

    @Override
    public void onChannelClick(ChannelModel channel) {
        // The cache is updated first and the model field second, so both agree before
        // notifyChannelsChange() sends -1 and the list rebinds in place.
        boolean isHidden = !channel.isHidden;
        ChannelsCache.getInstance().setHidden(channel.id, isHidden);
        channel.isHidden = isHidden;
        notifyChannelsChange();
    }

    @Override
    public ChannelsListScreen.FirstTimeHintConfigurator getFirstTimeHintConfigurator() {
        return new ChannelsListScreen.FirstTimeHintConfigurator() {
            @Override
            public boolean shouldShowHint() {
                // The hint shows while the preference flag is set. onHintShown clears it, so later
                // visits skip the hint.
                return SharedPrefs.isBlockingScreenFirstShow();
            }

            @Override
            public void onHintShown() {
                SharedPrefs.setBlockingScreenFirstShow(false);
            }

            @Override
            public String getHintHeader() {
                return TextHelper.getUpperCaseString(R.string.blocking_screen_first_time_hint_header);
            }

            @Override
            public String getHintBody() {
                // The body text differs between set-top box and mobile builds.
                return TextHelper.getUpperCaseString(TheApplication.isStb() ? R.string.blocking_screen_first_time_hint_body_stb
                        : R.string.blocking_screen_first_time_hint_body_mobile);
            }
        };
    }

    @Override
    public ChannelsListScreen.PinConfigurator getPinConfigurator() {
        return new ChannelsListScreen.PinConfigurator() {
            @Override
            public boolean shouldShowPin() {
                // A PIN is required each time the screen is shown.
                return true;
            }

            @Override
            public String getHintHeader() {
                return TextHelper.getUpperCaseString(R.string.blocking_screen_pin_hint_header);
            }

            @Override
            public String getHintBody() {
                return TextHelper.getUpperCaseString(R.string.blocking_screen_pin_hint_body);
            }
        };
    }

    @Override
    public int getCustomImageResourceId(ChannelModel channel) {
        // The same icon is returned for every channel; isCustomImageVisible decides whether it
        // appears.
        return R.drawable.lock_icon;
    }
}
