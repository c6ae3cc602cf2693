/*
 * Holds a single search edit field. Submitting the editor starts a search after
 * START_SEARCH_DELAY, using the field's text at that moment. setSearchText fills the field and
 * then marks it submitted after SUBMIT_DELAY. That pending submit, held in mSubmitRunnable, is
 * cancelled when the field's focus changes, when the tab hides, and before each new setSearchText.
 */
package tv.privara.frontstagesdk.search.tabs;

import android.support.annotation.NonNull;
import android.view.Gravity;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.search.SearchScreen;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;

public class SearchTab extends SearchScreen.Tab {

    /**
     * Delays passed to GdxHelper.runOnGdxThread: SUBMIT_DELAY for the deferred submit after
     * setSearchText, START_SEARCH_DELAY between an editor submit and the search.
     */
    private static final int SUBMIT_DELAY = 1500;
    private static final int START_SEARCH_DELAY = 200;
    private static final int FIELD_MARGIN = MiscHelper.getPixelDimen(R.dimen.search_tab_margin);

    private EditTextActor mSearchEditText;

    /**
     * Kept as one shared instance so removeRunnable can cancel the exact runnable that
     * setSearchText scheduled.
     */
    private Runnable mSubmitRunnable = new Runnable() {
        @Override
        public void run() {
            mSearchEditText.setSubmitted();
        }
    };

    public SearchTab(@NonNull SearchScreen screen) {
        super(screen);

        mSearchEditText = new EditTextActor(null) ;

        mSearchEditText.setDesiredSize(-1, -2);
        mSearchEditText.setMargin(FIELD_MARGIN, FIELD_MARGIN, 0, 0);
        mSearchEditText.setGravity(Gravity.CENTER);
        mSearchEditText.setAlignment(TextActor.VAlignment.CENTER);
        mSearchEditText.setResourceFontSize(R.dimen.edittext_font_size);
        mSearchEditText.setEditorSubmitListener(new EditTextActor.EditorSubmitListener() {
            @Override
            public void onEditorSubmit(final EditTextActor editText) {
                // Start the search after a short delay
                GdxHelper.runOnGdxThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is read when the delayed runnable runs, not when submit fired,
                        // so edits made during the delay are included.
                        mSearchScreen.search(editText.getText(), true);
                    }
                }, START_SEARCH_DELAY);
            }
        });
        mSearchEditText.setCanPasteFromClipboard(true);
        mSearchEditText.setChangeColorOnFocusChange(true);
        mSearchEditText.setForSearch(true);
        mSearchEditText.setFocusListener(new EditTextActor.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Any focus change, whether gained or lost, cancels a pending deferred submit.
                GdxHelper.removeRunnable(mSubmitRunnable);
            }
        });

        addActor(mSearchEditText);
    }

    @Override
    public void onTabShown() {
        // nothing to do
    }

    @Override
    public void onTabHide() {
        GdxHelper.removeRunnable(mSubmitRunnable);
        InputManager.getInstance().clearFocus();
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        return mSearchEditText.keyDown(keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return mSearchEditText.keyUp(keycode) || super.keyUp(keycode);
    }

    public void setSearchText(String text) {
        // Cancelling first restarts the delay, so calling again within SUBMIT_DELAY moves
        // setSubmitted to SUBMIT_DELAY after the latest call.
        GdxHelper.removeRunnable(mSubmitRunnable);
        mSearchEditText.setText(text);
        GdxHelper.runOnGdxThread(mSubmitRunnable, SUBMIT_DELAY);
    }
}
