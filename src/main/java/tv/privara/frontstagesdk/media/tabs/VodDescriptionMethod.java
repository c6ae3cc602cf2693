/*
 * Shows a VOD item's description text as a tab that fills its parent. Vertical navigation keys go
 * first to the description view. A key the view does not consume, and any other key, goes to the
 * frame's normal handling. The tab show and hide hooks do nothing.
 */
package tv.privara.frontstagesdk.media.tabs;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.widget.DescriptionView;

/** VOD Description method. */
public class VodDescriptionMethod extends FrameGroup implements Tab {
    private DescriptionView mDescriptionView;

    public VodDescriptionMethod(VODItemModel vodItem) {
        super(null);
        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        mDescriptionView = new DescriptionView(null);
        addActor(mDescriptionView);

        // The text is set once, at construction. Later changes to the item are not reflected.
        mDescriptionView.setText(vodItem.description);
    }

    @Override
    public boolean keyDown(int keyCode, int repeatCount) {
        // Only up and down keys are offered to the description view. Its true result stops further
        // handling.
        if (Keys.isVertNav(keyCode) && GdxHelper.keyDown(mDescriptionView, keyCode, repeatCount))
            return true;

        return super.keyDown(keyCode, repeatCount);
    }

    @Override
    public void onTabShown() { }

    @Override
    public void onTabHide() {
    }
}
