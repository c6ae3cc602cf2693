/*
 * Declares the playback entry points for each kind of content, from channels and programs to
 * movies, trailers, series and recorded orders, plus access to what is currently playing.
 */
package tv.privara.frontstagesdk.watching;

import android.support.annotation.NonNull;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public interface WatchingController {
    void playChannel(ChannelModel channel, boolean persistContent);
    void playMovie(VODItemModel item, PricingMatrix pricingMatrix, boolean persistContent);
    void playTrailer(VODItemModel item, boolean persistContent);
    void playSeries(VODItemModel item, Series season, boolean persistContent);
    void playPVROrder(PvrOrderModel item, boolean persistContent);
    void playProgram(ProgramModel program, boolean persistContent);
    void playLastOrAnyAvailableChannel(boolean persistContent);
    /**
     * Unlike playLastOrAnyAvailableChannel, this method takes no persistContent flag.
     */
    void playAnyAvailableChannel();

    /**
     * Callers may use the result without a null check, and implementations must not return null.
     */
    @NonNull
    CurrentContent getCurrentContent();
}
