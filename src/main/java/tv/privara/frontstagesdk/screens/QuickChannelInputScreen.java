/*
 * Screen for typing a channel number: an edit field passes its submitted text to handleInput,
 * which parses it, asks the channel cache for that number or the nearest one, and then plays the
 * channel, opens its subscription screen or opens a zapping screen. Text carried by the
 * ScreenConfigurator is put into the field during onCreate, so the configurator must be set before
 * the screen is created. Key presses go to the field first and fall back to the base screen.
 */
package tv.privara.frontstagesdk.screens;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;

/**
 * This screen represents a numeric input for entering the channel number. 
 * After the number is submitted, the channel is played or the zapping or subscription screen is opened.
 */
public class QuickChannelInputScreen extends AbstractScreen {
    
    /**
     * Each call returns a new configurator whose channel text stays null until setChannel is
     * called.
     */
    public static ScreenConfigurator getConfigurator() {
        return new ScreenConfigurator();
    }
    
    /** title text */
    private TextActor mTitle;
    /** text field to type the channel number */
    private EditTextActor mChannelNumber;
    
    public QuickChannelInputScreen(GLListener context) {
        super(context);
    }
    
    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // The cast expects the configuration given to this screen to be this class's
        // ScreenConfigurator; any other type throws ClassCastException.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        // Pressing the quick-channel button while this screen is shown closes it instead of
        // opening another input.
        setQuickChannelButton(true, new ClickListener() {
            @Override
            public void click(Actor actor) {
                close();
            }
        });
        
        // add title
        mTitle = new TextActor(null);
        mTitle.setDesiredSize(-2, -2);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle.setMargin(0, 0, MiscHelper.getPixelDimen(R.dimen.default_double_components_margin), 0);
        mTitle.setResourceFontSize(R.dimen.quick_input_screen_title_font_size);
        mTitle.setFontStyle(TextActor.FontStyle.ExLt);
        mTitle.setText(R.string.quick_input_screen_title);
        addActor(mTitle);
        
        // create channel number text field
        mChannelNumber = EditTextFactory.getChannelNumberEditText(new EditTextActor.EditorSubmitListener() {
            @Override
            public void onEditorSubmit(EditTextActor editText) {
                handleInput(editText.getText());
            }            
        });
        // all inputted digits will be inserted at the center
        mChannelNumber.setGravity(Gravity.CENTER);
        // check if some pre-inputted text was passed in screen configurator
        String preInputtedText = getScreenConfiguration().getChannel();
        // Only non-null text is applied, so without a configured channel the field keeps the state
        // the factory gave it.
        if (preInputtedText != null) {
            mChannelNumber.setInputtedText(preInputtedText);
            mChannelNumber.setHasDirectPreInputtedText();
        }
        addActor(mChannelNumber);
    }
    
    @Override
    public void onLayout(int left, int top) {
        // put text above channel number
        getLayouter(mTitle).aboveWithMargins(mChannelNumber);
    }
    
    private void handleInput(String inputText) {
        try {
            // Integer.valueOf throws NumberFormatException for empty or non-digit text and for
            // values beyond the int range; the catch below only traces it.
            int number = Integer.valueOf(inputText);
            ChannelsCache cache = ChannelsCache.getInstance();
            ChannelModel channel = cache.getChannelByNumberOrNearest(number);
            if (channel != null) {
                // A differing number means the cache returned a nearest channel; for example,
                // typing 7 when only 5 and 9 exist opens the zapping screen on the returned
                // channel's id instead of playing anything.
                if (channel.number != number) {
                    startScreen(GLListener.getScreenFactory().createZappingScreenIntent(getGlListener(), channel.id));
                } else {
                    // On an exact match, a subscribed channel plays at once and any other opens
                    // its subscription screen.
                    if (channel.isSubscribed()) {
                        getGlListener().getWatchingController().playChannel(channel, true);
                    } else
                        startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(channel));
                }
            } else {
                // With no channel returned, the input is only logged and the screen stays open.
                Log.w(Log.GL, "Channels not found");
            }
        } catch (NumberFormatException e) {
            Log.trace(Log.GL,"Bad channel number input");
        }
    }
    
    @Override
    public boolean canBePushedOnStack() {
        return false;
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // The edit field gets every key first, so digits and submit are consumed there and only
        // unhandled keys reach the base screen.
        if (mChannelNumber.keyDown(keycode, character)) return true;
        return super.keyDown(keycode, character);
    }
    
    @Override
    public boolean keyUp(int keycode) {
        if (mChannelNumber.keyUp(keycode)) return true;
        return super.keyUp(keycode);
    }
    
    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {
        /**
         * Null means no pre-inputted text; onCreate checks for it.
         */
        private String mChannel = null;
        
        public String getChannel() {
            return mChannel;
        }
        /**
         * Arabic number that will be used as the initial text of input box.
         */
        public ScreenConfigurator setChannel(String channel) {
            // Returning this lets the setter be chained onto getConfigurator().
            mChannel = channel;
            return this;
        }
        
    }
    
}
