/*
 * A tab holding a centred, single-line edit field with a placeholder text drawn over it. The tab
 * is set up from a Configurator that supplies the text, input type, length limit, transformer,
 * enabled state and listeners. The configurator also directly receives text, submit and focus
 * events. setConfigurator can run again after construction and reapplies every setting. Hints
 * appear as tagged popup messages that are removed when the tab hides. All keys are offered to the
 * edit field before the frame group.
 */
package tv.privara.frontstagesdk.tabs;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.Textable;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.InputType;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.input.edittext.TextTransformer;
import tv.privara.frontstagesdk.widget.input.edittext.TextTransformerFactory;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class EditTextTab extends FrameGroup implements Tab {
    public static interface Configurator extends EditTextActor.TextListener, EditTextActor.EditorSubmitListener,
            EditTextActor.FocusListener {
        /**
         * No-op defaults. isEnabled is false, so a tab built with Stub gets a fitted, disabled
         * field with null text and null placeholder.
         */
        public static class Stub implements Configurator {
            @Override
            public boolean hasAutoSubmit() {
                return false;
            }

            @Override
            public void onEditorSubmit(EditTextActor editText) {}

            @Override
            public void onAfterTextChanged(String text) {}

            @Override
            public void onBeforeTextChanged(String text) {}

            @Override
            public void onFocusChanged(boolean hasFocus) {}

            @Override
            public String getPlaceholderText() {
                return null;
            }

            @Override
            public int getMaxCount() {
                return 0;
            }

            @Override
            public String getCalculateWidthText(EditTextActor editText) {
                return null;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public InputType getInputType() {
                return null;
            }

            @Override
            public String getText() {
                return null;
            }

            @Override
            public TextTransformer getTextTransformer() {
                return null;
            }
        }

        String getCalculateWidthText(EditTextActor editText);
        int getMaxCount();
        String getPlaceholderText();
        InputType getInputType();
        String getText();
        boolean isEnabled();
        TextTransformer getTextTransformer();
        boolean hasAutoSubmit();
    }

    private static final float FADE_ANIMATION_DURATION = 0.1f;

    /**
     * The tag is static, so every instance shares it, and hideHint removes hints carrying it.
     */
    private static final String HINT_TAG = PopupMessage.makeTag(EditTextTab.class, "HINT");
    private static final int FIELD_MARGIN = MiscHelper.getPixelDimen(R.dimen.search_tab_margin);
    
    /**
     * Cached from the configurator for onLayout, which only realigns the placeholder for enabled
     * fields.
     */
    private boolean mEnabled;
	protected TextActor mPlaceHolderText;
    protected EditTextActor mEditText;
    
    public EditTextTab(Configurator configurator) {
        super(null);

        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);
        // A bottom margin of the popup message's minimum height is reserved.
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0); // Statically make place for Popup message

        mEditText = new EditTextActor(null);
        mEditText.setGravity(Gravity.CENTER);
        addActor(mEditText);
        mPlaceHolderText = new TextActor(null);
        mPlaceHolderText.setGravity(Gravity.CENTER);
		// The placeholder is added after the field, so it is drawn over it. Disabling touch lets
		// touches reach the field underneath.
		mPlaceHolderText.touchable = false;
		addActor(mPlaceHolderText);

        // With a null configurator the field stays unconfigured until setConfigurator is called.
        if (configurator != null)
            setConfigurator(configurator);
    }

	private void style(Textable v, boolean canHasUpperCase) {
        v.setResourceFontSize(R.dimen.edittext_font_size);
        v.setAlignment(TextActor.VAlignment.DOWN);
        // Callers pass isEnabled, so text is bold only in enabled fields.
        if (canHasUpperCase)
			v.setFontStyle(TextActor.FontStyle.BOLD);
	}

    @Override
    public void onLayout(int desiredWidth, int desiredHeight) {
        super.onLayout(desiredWidth, desiredHeight);

        if (mEnabled) {
            // After the normal layout, an enabled field's placeholder is moved to the field's left
            // edge. A disabled field keeps its placeholder centred.
            getLayouter(mPlaceHolderText).alignLeft(mEditText);
        }
    }

    public void setConfigurator(final Configurator configurator) {
        mEnabled = configurator.isEnabled();

		style(mEditText, configurator.isEnabled());

        // If text field is disabled, we must calculate size to fit its text
        int width;
        // Disabled fields get -2 as their desired width. Enabled fields get the measured width of
        // getCalculateWidthText, or -1 when that returns null.
        if (!configurator.isEnabled()) {
            width = -2;
        } else {
            String calculateWidthText = configurator.getCalculateWidthText(mEditText);
            width = calculateWidthText == null ? // if null, then don't calculate width
                    -1
                    : mEditText.calcTextWidth(calculateWidthText);
        }
        mEditText.setDesiredSize(width, -2);
        mEditText.setMargin(FIELD_MARGIN, FIELD_MARGIN, 0, 0);
        mEditText.setSingleLine(true);
        mEditText.setFocusListener(new EditTextActor.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                configurator.onFocusChanged(hasFocus);
            }
        });
        // Fields with PIN input keep their colour when focus changes.
        mEditText.setChangeColorOnFocusChange(configurator.getInputType() != InputType.PIN);

        final TextTransformer popularTransformer = configurator.getTextTransformer();
        if (popularTransformer != null) {
            // The factory ignores its arguments and always returns the same transformer. When the
            // configurator gives null, the field's existing factory stays in place.
            mEditText.setTextTransformerFactory(new TextTransformerFactory() {
                @Override
                public TextTransformer getTextTranformer(EditTextActor editText, InputType inputType) {
                    return popularTransformer;
                }
            });
        }

        mEditText.setInputType(configurator.getInputType());
		mEditText.setMaxCount(configurator.getMaxCount());
        mEditText.setTextListener(configurator);
        mEditText.setEditorSubmitListener(configurator);
        mEditText.setText(configurator.getText());
        mEditText.setEnabled(configurator.isEnabled());
        mEditText.setUpperCaseInput(true);
        
        mEditText.setAutoSubmitter(configurator.hasAutoSubmit());

        style(mPlaceHolderText, configurator.isEnabled());
        mPlaceHolderText.setText(configurator.getPlaceholderText());
        mPlaceHolderText.setDesiredSize(-2, -2);

        // Passing true fades the placeholder in when the field starts empty.
        changePlaceholderVisibility(true);
    }

    protected void changePlaceholderVisibility(boolean animate) {
        // It is visible only when animate is true and no text has been entered. Passing false
        // always fades it out.
        boolean visible = animate && mEditText.getInputtedText().equals("");

        // A fade still running is dropped so it cannot override the new one.
        mPlaceHolderText.clearActions();
        mPlaceHolderText.action(
                visible? FadeIn.$(FADE_ANIMATION_DURATION)
                       : FadeOut.$(FADE_ANIMATION_DURATION)
        );

    }
    
    @Override
    public void onTabShown() {}

	@Override
	public void onTabHide() {
        // Hiding the tab clears the global input focus and removes any hint still shown.
        InputManager.getInstance().clearFocus();
        hideHint();
	}

    protected void showHint(String header, String body) {
        // Built so that a click does not hide it. It stays until hideHint or onTabHide removes its
        // tag.
        PopupMessagesController.show(
                PopupMessage.getBuilder().setHeaderText(header).setBodyText(body).setTag(HINT_TAG).hideByClick(false).build()
        );
    }

    protected void hideHint() {
        PopupMessagesController.hideAllTags(HINT_TAG);
    }

    @Override
    public boolean keyDown(int keycode, int repeat) {
        if (GdxHelper.keyDown(mEditText, keycode, repeat))
            return true;

        return super.keyDown(keycode, repeat);
    }

    @Override
    public boolean keyUp(int keycode) {
        if (GdxHelper.keyUp(mEditText, keycode))
            return true;
        
        return super.keyUp(keycode);
    }

}
