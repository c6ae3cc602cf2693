/*
 * Linear group holding a title text and a check-mark image. reorderActors rebuilds the children in
 * the chosen order, and leaves out the check when it is hidden. The check's visibility follows the
 * checked state. Bold switches both the title's font style and the check icon's thick or thin
 * variant.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;

public class CheckableTextView extends LinearGroup {
    
    public static final String TITLE_ID = "CheckableTextView_Title";
    
    public static final String CHECK_ID = "CheckableTextView_Check";
    
    /**
     * Used for both the width and the height, so the check mark is square.
     */
    private static final int CHECK_SIZE = MiscHelper.getPixelDimen(R.dimen.checkable_textview_check_mark_size);
    
    private boolean mIsChecked = false;
    
    private boolean mCheckOnLeft = false;

    private boolean mIsBold = false;
    
    private boolean mShowCheck = true;
    
    private TextActor mTitle;
    
    private ImageActor mCheck;
    
    public CheckableTextView(String name) {
        super(name);
        
        setBaseLineAligned(true);
        setDividerSize(MiscHelper.getPixelDimen(R.dimen.checkable_textview_divider_size));
        
        mTitle = new TextActor(TITLE_ID);
        mTitle.touchable = false;
        mTitle.setResourceFontSize(R.dimen.default_font_size_large);
        mTitle.setDesiredSize(-2, -2);
        mTitle.setAlignment(BitmapFont.HAlignment.CENTER, TextActor.VAlignment.CENTER);
        
        mCheck = new ImageActor(CHECK_ID);
        mCheck.touchable = false;
        mCheck.setDesiredSize(CHECK_SIZE, CHECK_SIZE);
        // Starts with code 3, the same value setChecked uses for unchecked, so it matches
        // mIsChecked being false.
        mCheck.setVisibility(3);
        mCheck.setImageResource(R.drawable.check_mark_thin_icon);
        
        reorderActors();
    }
    
    /**
     * clear removes every child before the title and the check are added again in the chosen
     * order. With mShowCheck false the check is not added at all, though setChecked still updates
     * it.
     */
    private void reorderActors() {
        clear();
        if (mCheckOnLeft) {
            if (mShowCheck)
                addActor(mCheck);
            addActor(mTitle);
        } else {
            addActor(mTitle);
            if (mShowCheck)
                addActor(mCheck);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Does something only when the state changes. Checked maps to visibility 1 and unchecked to 3.
     */
    public void setChecked(boolean isChecked) {
        if (mIsChecked != isChecked) {
            mIsChecked = isChecked;
            mCheck.setVisibility(mIsChecked ? 1 : 3);
            mCheck.requestLayout();
        }
    }
    
    public void setBold(boolean bold) {
        if (mIsBold != bold) {
            mIsBold = bold;
            mTitle.setFontStyle(mIsBold ? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
            // Swaps to the thick check mark for bold text and the thin one otherwise, so the
            // weight of the check matches the title.
            mCheck.setImageResource((mIsBold ? R.drawable.check_mark_icon : R.drawable.check_mark_thin_icon));
        }
    }
    
    public void setText(String title) {
        mTitle.setText(title);
    }

    public boolean isCheckOnLeft() {
        return mCheckOnLeft;
    }

    public void setCheckOnLeft(boolean checkOnLeft) {
        if (mCheckOnLeft != checkOnLeft) {
            mCheckOnLeft = checkOnLeft;
            reorderActors();
        }
    }
    
    public void setColor(Color color) {
        mTitle.setColor(color);
        // The title takes the colour through its setter, while the check's own colour object is
        // overwritten in place.
        mCheck.color.set(color);
    }
    
    /**
     * Unlike setCheckOnLeft, this rebuilds the children even when the value does not change.
     */
    public void setShowCheck(boolean showCheck) {
        mShowCheck = showCheck;
        reorderActors();
    }

    public void setTextSizeRes(int sizeSizeRes) {
        mTitle.setResourceFontSize(sizeSizeRes);
    }
}
