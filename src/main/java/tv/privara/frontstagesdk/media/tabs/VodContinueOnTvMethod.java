package tv.privara.frontstagesdk.media.tabs;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.ContinueOnTvMethodConfigurator;
import tv.privara.frontstagesdk.tabs.PopupTab;

/**
 * Continue-on-TV tab of a movie or episode: the popup casts it to the set-top box at the current
 * position. A null series casts the movie itself.
 */
public class VodContinueOnTvMethod extends PopupTab {

    public VodContinueOnTvMethod(GLListener glListener, VODItemModel item, Series series) {
        super(new ContinueOnTvMethodConfigurator(glListener, item, series));
    }
}
