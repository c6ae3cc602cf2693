/*
 * Full-size tab that shows one text centered both ways at the edit-text font size; showing and
 * hiding it do nothing.
 */
package tv.privara.frontstagesdk.tabs;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.widget.TextActor;

public class TextTab extends FrameGroup implements Tab {

    protected TextActor mText;

    public TextTab(String name, String text) {
        super(name);

        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        mText = new TextActor(null);
        mText.setDesiredSize(-1, -1);
        mText.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.CENTER);
        mText.setResourceFontSize(R.dimen.edittext_font_size);
        mText.setText(text);

        addActor(mText);
    }

    /**
     * Replaces the shown text; the layout set up in the constructor stays.
     */
    public void setText(String text) {
        mText.setText(text);
    }

    @Override
    public void onTabShown() {
    }

    @Override
    public void onTabHide() {
    }
}
