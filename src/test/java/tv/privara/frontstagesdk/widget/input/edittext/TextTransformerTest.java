/*
 * Builds phone and amount edit fields from EditTextFactory under Robolectric and types into them.
 * It checks that getText returns the formatted display while getInputtedText keeps only the
 * characters typed.
 */
package tv.privara.frontstagesdk.widget.input.edittext;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.Household;
import tv.privara.frontstagesdk.util.BitmapFonts;
import tv.privara.frontstagesdk.widget.factrories.EditTextFactory;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.paste.GLClipboardManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextTransformerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Every path asked of Gdx.files resolves to a FileHandle over the app's assets; this is
        // set before the fonts are loaded.
        Gdx.files = path -> new FileHandle(app.getAssets(), path);
        BitmapFonts.getInstance().load(app.getResources());
        InputManager.init(null);
        GLClipboardManager.init((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    /** Types the text one character at a time, as the keyboard hands it to the field. */
    private static void type(EditTextActor editText, String text) {
        // Each call passes the whole text so far, one character longer than the last; for "250"
        // the field gets "2", "25", then "250".
        for (int i = 1; i <= text.length(); i++)
            editText.setInputtedText(text.substring(0, i));
    }

    @Test
    public void aPhoneFieldShowsTheDigitsGroupedAndKeepsThemPlain() {
        EditTextActor phone = EditTextFactory.getPhoneEditText(null);

        type(phone, "9001");
        assertEquals("(900) 1", phone.getText());
        // Typing starts over with twelve digits, but the assertions show only the first ten are
        // kept, shown as (900) 123-45-67.
        type(phone, "900123456789");

        assertEquals("(900) 123-45-67", phone.getText());
        assertEquals("9001234567", phone.getInputtedText());
    }

    @Test
    public void anAmountFieldShowsTheUsersCurrencyAfterTheNumber() {
        // The household's currency is set before the field is created; USD then shows as "$" after
        // the number.
        TheApplication.getAuthManager().setUser(Household.fromJsonString("{\"id\":1,\"currency\":\"USD\"}"));
        EditTextActor amount = EditTextFactory.getAmountEditText(null);

        type(amount, "250");

        assertEquals("250 $", amount.getText());
        assertEquals("250", amount.getInputtedText());
    }
}
