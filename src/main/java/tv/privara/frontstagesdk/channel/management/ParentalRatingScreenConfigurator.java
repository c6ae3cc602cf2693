/*
 * Configures the channels list screen for setting per-channel parental rating levels. Every row
 * shows the icon for its channel's level, and a click opens the level picker screen for that
 * channel. When the picker returns, the level it reports is stored in the channels cache and the
 * list is refreshed. At that moment a flag is set that makes the next PIN check return false once.
 * A first-time hint is shown while a stored first-show flag is set.
 */
package tv.privara.frontstagesdk.channel.management;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.SharedPrefs;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.TextHelper;

public class ParentalRatingScreenConfigurator extends ChannelsListAdapter implements ChannelsListScreen.Configurator {

    public ParentalRatingScreenConfigurator(GLListener glListener) {
        super(glListener);
    }

    /**
     * Set by the picker's return callback and consumed by the next shouldShowPin call, so coming
     * back from the picker skips the PIN request one time only.
     */
    private boolean mReturnFromSelectParentalRatingScreen = false;

    @Override
    public int getCustomImageResourceId(ChannelModel channel) {
        return BitmapCache.getPrLevelDrawable(channel.prLevel);
    }

    @Override
    public void onChannelClick(final ChannelModel channel) {
        mGlListener.startScreen(SelectParentalRatingScreen.createIntent(channel, new SelectParentalRatingScreen.Callback() {
            @Override
            public void onReturn(int returnedPr) {
                mReturnFromSelectParentalRatingScreen = true;
                // The picker also calls back on back-press with the channel's existing level. This
                // block therefore runs on every return from the picker, not only when the level
                // actually changed.
                ChannelsCache.getInstance().setPRLevel(channel.id, returnedPr);
                notifyChannelsChange();
            }
        }));
    }

    @Override
    public ChannelsListScreen.FirstTimeHintConfigurator getFirstTimeHintConfigurator() {
        // A new hint object is returned on each call; the only state it depends on is the stored
        // first-show preference.
        return new ChannelsListScreen.FirstTimeHintConfigurator() {
            @Override
            public boolean shouldShowHint() {
                return SharedPrefs.isParentalRatingScreenFirstShow();
            }

            @Override
            public void onHintShown() {
                SharedPrefs.setParentalRatingScreenFirstShow(false);
            }

            @Override
            public String getHintHeader() {
                return TextHelper.getUpperCaseString(R.string.pr_screen_first_time_hint_header);
            }

            @Override
            public String getHintBody() {
                // The body text is chosen by TheApplication.isStb(), and both variants are
                // upper-cased like the header.
                return TextHelper.getUpperCaseString(TheApplication.isStb() ? R.string.pr_screen_first_time_hint_body_stb
                    : R.string.pr_screen_first_time_hint_body_mobile);
            }
        };
    }

    @Override
    public ChannelsListScreen.PinConfigurator getPinConfigurator() {
        return new ChannelsListScreen.PinConfigurator() {
            @Override
            public boolean shouldShowPin() {
                // Reading the flag also clears it: right after a return from the picker one call
                // gives false, and later calls give true again.
                if (mReturnFromSelectParentalRatingScreen) {
                    mReturnFromSelectParentalRatingScreen = false;
                    return false;
                }
                return true;
            }

            @Override
            public String getHintHeader() {
                return TextHelper.getUpperCaseString(R.string.pr_screen_pin_hint_header);
            }

            @Override
            public String getHintBody() {
                return TextHelper.getUpperCaseString(R.string.pr_screen_pin_hint_body);
            }
        };
    }

    @Override
    public boolean isCustomImageVisible(ChannelModel channel) {
        return true;
    }
}
