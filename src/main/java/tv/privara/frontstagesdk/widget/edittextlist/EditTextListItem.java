/*
 * One list row: a name label followed either by the live editor (expanded) or by a plain text
 * actor that copies the editor's current text (collapsed). Expanded rows use a bold name in the
 * active color, and collapsed rows use book weight in the non-active color. onLayout ends the name
 * at the horizontal center and places the value to its right. setupEditText is shared with
 * EditTextList's height calculation, so measured and displayed editors look the same.
 */
package tv.privara.frontstagesdk.widget.edittextlist;

import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;

class EditTextListItem extends FrameGroup {
    /**
     * The bottom margin kept for the cursor decorator: cursor height plus line decorator height
     * plus one.
     */
    static final int CURSOR_DECORATOR_OFFSET = EditTextActor.CURSOR_DECORATOR_HEIGHT + EditTextActor.LINE_DECORATOR_HEGIHT + 1;

    private TextActor mName;
    private EditTextActor mEditText;

    /**
     * Changes the given editor in place: bold, centered, phone font size, a left margin and the
     * active color. The bottom margin is reserved only when the editor draws its decorator.
     */
    static void setupEditText(EditTextActor editText) {
        editText.setFontStyle(TextActor.FontStyle.BOLD);
        editText.setAlignment(TextActor.VAlignment.CENTER);
        editText.setResourceFontSize(R.dimen.phone_font_size);

        // leave room for the cursor decorator below the text
        editText.setMargin(MiscHelper.getDefaultMargin(),
                           0,
                           editText.isDrawDecorator() ?  CURSOR_DECORATOR_OFFSET: 0,
                           0);

        MiscHelper.setColorFrom(editText.getColor(), R.color.active_color);
    }

    public EditTextListItem(String name, final boolean expanded, EditTextActor editText) {
        super(null);

        setDesiredSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutWithGravity(true);

        mName = new TextActor(null);
        mName.touchable = false;
        mName.setDesiredSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mName.setFontStyle(expanded ? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
        mName.setResourceFontSize(R.dimen.phone_font_size);
        mName.setAlignment(TextActor.VAlignment.CENTER);
        mName.setText(name);
        MiscHelper.setColorFrom(mName.color, expanded ? R.color.active_color: R.color.non_active_color);
        addActor(mName);

        // Exactly one of mEditText and mText is set. An expanded row owns the editor, and a
        // collapsed row has only a text copy.
        if (expanded) {
            mEditText = editText;
            setupEditText(mEditText);
            addActor(mEditText);
        } else {
            mText = new TextActor(null);
            mText.touchable = false;
            mText.setDesiredSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mText.setFontStyle(TextActor.FontStyle.BOOK);
            mText.setResourceFontSize(R.dimen.phone_font_size);
            mText.setMargin(MiscHelper.getDefaultMargin(), 0, 0, 0);
            // The collapsed text is copied once here. Later changes arrive through the adapter's
            // text listener.
            mText.setText(editText.getText());
            addActor(mText);
        }
    }

    /**
     * Set only for collapsed rows, so getTextItem returns null for expanded ones. This is why the
     * adapter caches the text actor only when a row is not expanded.
     */
    private TextActor mText;

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);

        // name ends at the horizontal center of the parent
        mName.setPosition(width / 2 - mName.getMeasuredWidth(), mName.getBottom());
        if (mEditText != null) {
            EditTextActor lastItem = mEditText;
            getLayouter(lastItem).toRightOf(mName);

            // Centers the name vertically against the editor, offset by the editor's bottom
            // margin. For example, a margin of 6, an editor 40 high and a name 30 high put the
            // name at 6 + 5 = 11.
            mName.setPosition(mName.getLeft(), lastItem.getBottomMargin() + (lastItem.getMeasuredHeight() - mName.getMeasuredHeight()) / 2);
        } else {
            getLayouter(mText).toRightOf(mName);
        }
    }

    public EditTextActor getEditText() {
        return mEditText;
    }

    public TextActor getTextItem() {
        return mText;
    }

    @Override
    public boolean keyDown(int keycode, int action) {
        return  GdxHelper.keyDown(mEditText, keycode, action) ||
                super.keyDown(keycode, action);
    }

    @Override
    public boolean keyUp(int keycode) {
        return  GdxHelper.keyUp(mEditText, keycode) ||
                super.keyUp(keycode);
    }
}
