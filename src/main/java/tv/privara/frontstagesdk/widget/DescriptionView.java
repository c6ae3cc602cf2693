/*
 * Scroll container whose only content is a left-aligned description text. Its font size and
 * margins come from resources. The setters pass font size, alignment and text straight to that
 * text actor, and getTextView exposes it for anything else.
 */
package tv.privara.frontstagesdk.widget;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

public class DescriptionView extends ScrollGroup {
    
    private static final int LEFT_RIGHT_MARGIN = MiscHelper
            .getPixelDimen(R.dimen.vod_asset_tab_content_left_right_margin);

    public static final int TOP_BOTTON_MARGIN = MiscHelper
            .getPixelDimen(R.dimen.vod_asset_tab_content_top_bottom_margin);
    
    private final TextActor mDescriptionText;
    
    public DescriptionView(String name) {
        super(name);
        setDesiredSize(-1, -1);
        // Per the constant names, the first two arguments are the left and right margin and the
        // last two the top and bottom.
        setMargin(LEFT_RIGHT_MARGIN, LEFT_RIGHT_MARGIN, TOP_BOTTON_MARGIN, TOP_BOTTON_MARGIN);
        
        mDescriptionText = new TextActor(null);
        mDescriptionText.touchable = false;
        mDescriptionText.setDesiredSize(-1, -2);
        mDescriptionText.setGravity(Gravity.CENTER);
        mDescriptionText.setAlignment(BitmapFont.HAlignment.LEFT);
        mDescriptionText.setResourceFontSize(R.dimen.vod_asset_description_font_size);
        
        // The text becomes the scrolled content, so a long description scrolls inside this view.
        setContent(mDescriptionText);
    }
    
    public TextActor getTextView() {
        return mDescriptionText;
    }
    
    public void setResourceFontSize(int dimenId) {
        mDescriptionText.setResourceFontSize(dimenId);
    }
    
    public void setAligment(BitmapFont.HAlignment alignment) {
        mDescriptionText.setAlignment(alignment);
    }
    
    public void setText(String text) {
        mDescriptionText.setText(text);
    }
}
