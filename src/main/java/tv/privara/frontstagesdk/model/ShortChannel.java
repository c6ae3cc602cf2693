package tv.privara.frontstagesdk.model;

/**
 * The part of a channel that a service's channel grid needs: its id and logo path.
 */
public class ShortChannel {
    public final long id;
    public final String srcImgFile;

    public ShortChannel(ChannelModel channel) {
        id = channel.id;
        srcImgFile = channel.srcImgFile;
    }
}
