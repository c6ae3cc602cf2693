/*
 * Turns the favorite-channel zapping adapter into a channels list screen configuration. Both
 * constructors are passed through unchanged, and the first-time hint and PIN step use their stub
 * configurators.
 */
package tv.privara.frontstagesdk.channel.management;

import tv.privara.frontstagesdk.GLListener;

public class ZappingScreenConfigurator extends ZappingAdapter implements ChannelsListScreen.Configurator {
    public ZappingScreenConfigurator(GLListener glListener, long focusedChannelId) {
        super(glListener, focusedChannelId);
    }

    public ZappingScreenConfigurator(GLListener glListener) {
        super(glListener);
    }

    @Override
    public ChannelsListScreen.FirstTimeHintConfigurator getFirstTimeHintConfigurator() {
        return ChannelsListScreen.FirstTimeHintConfigurator.STUB;
    }

    @Override
    public ChannelsListScreen.PinConfigurator getPinConfigurator() {
        return ChannelsListScreen.PinConfigurator.STUB;
    }
}
