/*
 * Builds the loupe list rows from EditTextList.Item entries, wrapping each item's own editor and
 * name in an EditTextListItem. Collapsed rows keep their text actors in a map keyed by index. Text
 * typed into an editor is copied into that index's collapsed row, and password input types are
 * shown masked. Every editor gets the shared submit listener, and only the last one hides the
 * input method when submitted.
 */
package tv.privara.frontstagesdk.widget.edittextlist;

import android.support.annotation.NonNull;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.List;

import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;

public class EditTextListAdapter extends LoupeListAdapter {
    private List<EditTextList.Item> mItems;
    private EditTextActor.EditorSubmitListener mEditorSubmitListener;
    /**
     * Maps an item index to the text actor of the most recently created collapsed row for that
     * index. Entries are replaced and never removed.
     */
    private HashMap<Integer, TextActor> mTextActors;

    /**
     * @param items list of items, must not be null
     * @param editorSubmitListener notified when an item's EditText is submitted
     */
    public EditTextListAdapter(@NonNull List<EditTextList.Item> items, EditTextActor.EditorSubmitListener editorSubmitListener) {
        super();

        mItems = items;
        mEditorSubmitListener = editorSubmitListener;
        mTextActors = new HashMap<>();
    }

    @Override
    public Actor onActorCreate(final int index, boolean expanded) {
        final EditTextList.Item item = mItems.get(index);
        final EditTextActor editText = item.getEditText();
        // The expanded and collapsed rows for an index share one editor object, but only the
        // expanded row adds it as a child.
        final EditTextListItem textListItem = new EditTextListItem(item.getName(), expanded, editText);
        if (!expanded) {
            mTextActors.put(index, textListItem.getTextItem());
        }

        // This runs on every row creation and replaces any listener set earlier on the same
        // editor.
        editText.setEditorSubmitListener(mEditorSubmitListener);

        // should hide keyboard on last item submit
        editText.setHideInputMethodOnSubmit(index == getItemCount() - 1);

        // Each creation installs a new text listener, which captures this index.
        editText.setTextListener(new EditTextActor.TextListener() {
            @Override
            public void onBeforeTextChanged(String text) {
            }

            @Override
            public void onAfterTextChanged(String text) {
                // Before any collapsed row exists for this index there is nothing to update.
                TextActor textActor = mTextActors.get(index);
                if (textActor != null) {
                    String resultString = "";
                    // A password editor shows one hidden symbol per typed character. A null
                    // inputted text leaves the shown value empty.
                    if (editText.getInputType().isPasswordType()) {
                        String inputtedText = editText.getInputtedText();
                        if (inputtedText != null) {
                            resultString = TextHelper.buildHiddenString(inputtedText.length());
                        }
                    } else {
                        resultString = editText.getText();
                    }
                    textActor.setText(resultString);
                }
            }
        });

        return textListItem;
    }

    @Override
    public void onActorBind(int position, Actor actor, boolean expanded) {
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
