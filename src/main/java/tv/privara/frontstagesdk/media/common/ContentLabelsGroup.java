/*
 * Stacks a VOD name and an optional episode label in a full-width band at the top of a screen.
 * inside() is the only way to build one. It sizes the band to the screen's top space, attaches it
 * to the screen, and returns it for the add calls.
 */
package tv.privara.frontstagesdk.media.common;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.screens.PagerScreen;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.ScreenButtonsBar;
import tv.privara.frontstagesdk.widget.factrories.TextFactory;

public class ContentLabelsGroup extends FrameGroup {

    LinearGroup mLabels = new LinearGroup(null);

    private ContentLabelsGroup() {
        super(null);
        mLabels.setOrientation(1);
        mLabels.setDesiredSize(-1, -2);
        mLabels.setBaseLineAligned(true);
        addActor(mLabels);
    }

    public static ContentLabelsGroup inside(AbstractScreen screen) {
        ContentLabelsGroup labels = new ContentLabelsGroup();
        if (screen instanceof PagerScreen) {
            labels.setDesiredSize(-1, ((PagerScreen) screen).getTopSpaceHeight());
        } else {
            labels.setDesiredSize(-1, PagerScreen.calculateExtraTopSpaceHeight(screen));
        }
        labels.setGravity(Gravity.TOP);
        screen.addActor(labels);
        return labels;
    }

    public void addVodName(VODShortItemModel item) {
        mLabels.addActor(TextFactory.createVodLabel(item));
    }

    public void addEpisodeLabel(Series series) {
        // A null series adds nothing, so items without a series show only the name.
        if (series != null)
            mLabels.addActor(TextFactory.createEpisodeLabel(series));
    }

    @Override
    public void onLayout(int width, int height) {
        getLayouter(mLabels);
        // When the labels fit above the buttons bar, they are centred in that space. For example,
        // height 300, bar 100 and labels 80 give y = (300 - 100 - 80) / 2 = 60. Taller labels keep
        // their current y.
        if (mLabels.getMeasuredHeight() < height - ScreenButtonsBar.HEIGHT)
            mLabels.y = (height - ScreenButtonsBar.HEIGHT - mLabels.getMeasuredHeight()) / 2;
    }

    @Override
    public void clear() {
        // Empties mLabels instead of the group's own children, so mLabels stays in place for later
        // addVodName and addEpisodeLabel calls.
        mLabels.clear();
    }
}
