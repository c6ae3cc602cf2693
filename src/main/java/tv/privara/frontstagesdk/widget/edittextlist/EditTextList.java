/*
 * Shows a vertical expandable list of named editors inside a frame, with the list's height worked
 * out from the first item's measured editor. The constructor builds the list and wires its click
 * and active-item listeners, then gives the items to an EditTextListAdapter whose shared submit
 * listener either finishes the whole form or scrolls on to the next editor. When an item's editor
 * is submitted and the form is complete, the caller's done listener receives that editor. Key
 * events go first to the active loupe actor, then to the list, then to this frame.
 */
package tv.privara.frontstagesdk.widget.edittextlist;

import android.view.Gravity;
import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.EditTextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class EditTextList extends FrameGroup {
    public static class Item {
        private String mName;
        private EditTextActor mEditText;

        public Item(String name, EditTextActor editText) {
            mName = name;
            mEditText = editText;
        }

        public String getName() {
            return mName;
        }

        public EditTextActor getEditText() {
            return mEditText;
        }
    }

    private VerticalExpandableList mList;
    private EditTextActor.EditorSubmitListener mDoneSubmitListener;

    private List<Item> mItems;

    /**
     * Applies the same setup that expanded rows use to the first item's editor, then measures it,
     * so the list height matches a real row. The items list must not be empty, because get(0)
     * throws otherwise. The result is one row more than the item count plus the default margin.
     * For example, with 3 items, a row height of 40 and a margin of 10, the height is 4 * 40 + 10
     * = 170.
     */
    private static int calcHeight(List<Item> items) {
        // use getEditText from first item
        EditTextActor editText = items.get(0).getEditText();
        EditTextListItem.setupEditText(editText);
        editText.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0),
                         Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));

        return (items.size() + 1) * editText.getMeasuredHeight() + MiscHelper.getDefaultMargin();
    }

    public EditTextList(List<Item> items) {
        super(null);

        setLayoutWithGravity(true);

        mList = new VerticalExpandableList(null);
        // calcHeight runs here, before setItems, so an empty items list fails at this point.
        mList.setDesiredSize(ViewGroup.LayoutParams.MATCH_PARENT, calcHeight(items));
        mList.setGravity(Gravity.CENTER);
        mList.setDividerSize(MiscHelper.getDefaultMargin());
        // A click on an expanded row presses center on its editor, so activating an item goes
        // straight into editing. The cast holds because EditTextListAdapter creates
        // EditTextListItem rows.
        mList.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
            @Override
            public boolean onExpandableItemClickListener(AbsList list,
                                                         ExpandableLoupeListAdapter adapter,
                                                         boolean expandedView,
                                                         int position,
                                                         Actor view,
                                                         Actor item) {
                // After the activation of an item, press center key on editor
                if (expandedView) {
                    ((EditTextListItem)item).getEditText().performCenterPressed();
                }
                return false;
            }
        });
        // Focus is moved only while some editor already holds input focus, so scrolling the list
        // never opens input by itself. The input method is not requested here.
        mList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
            @Override
            public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int position, Actor view, int direction, Actor toView) {
                if (InputManager.getInstance().hasFocus()) {
                    // move input focus to the newly active item
                    updateFocus(null, false);
                }
            }
        });
        addActor(mList);

        // mNextSubmitListener is a field initializer, so it is already set when the constructor
        // body reaches this call.
        setItems(items);
    }
    
    public void setDrawDefaultLoupeDecorator(boolean drawDecorator) {
        mList.setDrawDefaultLoupeDecorator(drawDecorator);
    }

    /**
     * Requests input focus for the editor of the given item, or of the active loupe item when null.
     */
    private void updateFocus(EditTextListItem item, boolean showInputMethod) {
        // With no item given, the loupe's active actor is used. If that is also null, nothing is
        // focused.
        if (item == null) {
            item = (EditTextListItem)mList.getLoupeActiveActor();
        }

        if (item != null) {
            EditTextActor editText = item.getEditText();
            InputManager.getInstance().requestFocus(editText, showInputMethod);
        }

    }

    /**
     * Called once from the constructor
     */
    private void setItems(final List<Item> items) {
        mItems = items;
        // Every editor in the list reports its submits to mNextSubmitListener. The adapter holds
        // the same list object as mItems.
        mList.setAdapter(new EditTextListAdapter(mItems, mNextSubmitListener));
    }

    /**
     * Decides what a submit means. If every editor already counts as complete, the form finishes
     * at once. Otherwise the list scrolls to the editor after the submitted one, and the form
     * finishes on the last editor.
     */
    private EditTextActor.EditorSubmitListener mNextSubmitListener = new EditTextActor.EditorSubmitListener() {
        @Override
        public void onEditorSubmit(EditTextActor editText) {
            // mItems is null only before setItems has run.
            if (mItems == null) {
                return;
            }

            if (canBeDone()) {
                done(editText);
            } else {
                handleSubmit(editText);
            }
        }

        // Returns true only when every item's editor reports direct digit input. It stops at the
        // first editor that does not.
        private boolean canBeDone() {
            for (Item item: mItems) {
                if (!item.getEditText().isDirectDigitInputted()) {
                    return false;
                }
            }
            return true;
        }

        private void handleSubmit(EditTextActor editText) {
            // find index of the submitted editor
            int activeIndex = -1;
            // Matches editors by identity (==), not by equals, so each item must hold its own
            // editor object.
            for (int i = 0, size = mItems.size(); i < size; i++) {
                if (mItems.get(i).getEditText() == editText) {
                    activeIndex = i;
                    break;
                }
            }
            // A submit from an editor that is not in the list is ignored.
            if (activeIndex < 0) {
                return;
            }
            // For example, with 3 items, a submit at index 0 scrolls to index 1, and a submit at
            // index 2 calls done.
            if (activeIndex < mItems.size() - 1) {
                mList.smoothScrollToIndex(activeIndex + 1);
            } else {
                // on last item just submit
                done(editText);
            }
        }

        private void done(EditTextActor editText) {
            // Without a done listener, the final submit is simply dropped.
            if (mDoneSubmitListener != null) {
                mDoneSubmitListener.onEditorSubmit(editText);
            }
        }
    };

    public void setDoneSubmitListener(EditTextActor.EditorSubmitListener doneSubmitListener) {
        mDoneSubmitListener = doneSubmitListener;
    }

    @Override
    public boolean keyDown(int keycode, int action) {
        // The || chain stops at the first handler that consumes the key, so the active row's
        // editor gets the first chance before the list scrolls.
        return  GdxHelper.keyDown(mList.getLoupeActiveActor(), keycode, action) ||
                GdxHelper.keyDown(mList, keycode, action) ||
                super.keyDown(keycode, action);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Key-up events follow the same order as keyDown, so a key is released by the same
        // receiver that took it.
        return  GdxHelper.keyUp(mList.getLoupeActiveActor(), keycode) ||
                GdxHelper.keyUp(mList, keycode) ||
                super.keyUp(keycode);
    }
}
