package tv.privara.frontstagesdk.widget.message;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Stack;

/**
 * Messages ordered bottom to top; each put gives the new message an order index one above the one
 * it is placed over.
 */
public class PopupMessageStack {

    private Stack<PopupMessage> mMessageStack = new Stack<PopupMessage>();
    private StackChangedListener mStackChangedListener;

    static final int UNDEFINED_ORDER_INDEX = -1;

    public PopupMessageStack(StackChangedListener stackChangedListener) {
        mStackChangedListener = stackChangedListener;
    }

    /**
     * Puts a message to the stack. If the message has no specified order then it will be put on top.
     * If there's a message in stack with the tag of the coming message then it will update (replace with the new one)
     * and notify after that
     *
     * @param popupMessage - the message that needs to be deployed
     */
    public void putMessage(PopupMessage popupMessage) {
        putMessage(popupMessage, UNDEFINED_ORDER_INDEX);
    }

    /**
     * The same as method putMessage with one arg but for specifying the order
     *
     * @param popupMessage - the message that needs to be deployed
     * @param order - the order index the coming message is placed right above,
     *              or UNDEFINED_ORDER_INDEX to place it above the top message
     */
    public void putMessage(PopupMessage popupMessage, long order) {
        if (!mMessageStack.isEmpty()) {
            // Messages with a null tag never match, so they are always pushed as new entries.
            PopupMessage foundMessagePopup = getMessageByTag(popupMessage.getTag());
            PopupMessage topStackMessage = mMessageStack.peek();
            // Same tag already on top: swap in place, keep its order index, and report it as a
            // replace.
            if (topStackMessage == foundMessagePopup) {
                popupMessage.setOrderIndex(topStackMessage.getOrderIndex());
                mMessageStack.set(lastIndex(), popupMessage);
                notifyChanged(true);
                return;
            } else if (foundMessagePopup != null) {
                // A same-tagged message lower down is dropped so the new one moves to the top;
                // only the final push notifies.
                mMessageStack.remove(foundMessagePopup);
            }
        }
        // An empty stack yields -1, so the first message gets index 0. An explicit order still
        // pushes on top of the stack; only the index reflects the requested position. For example,
        // order 2 gives index 3 even above a message with index 7.
        long messageOrder = order == UNDEFINED_ORDER_INDEX ? getTopOrderIndex() : order;
        popupMessage.setOrderIndex(messageOrder + 1);
        mMessageStack.push(popupMessage);
        notifyChanged(false);
    }

    /**
     * return the order of the top message or -1 if stack has no messages
     *
     * @return the order of a message
     */
    public long getTopOrderIndex() {
        if (!mMessageStack.isEmpty()) {
            return mMessageStack.peek().getOrderIndex();
        }
        return UNDEFINED_ORDER_INDEX;
    }

    /**
     * Get message on the top of the stack
     *
     * @return message or null if there's no one
     */
    public PopupMessage getTopPopupMessage() {
        return mMessageStack.isEmpty() ? null : mMessageStack.peek();
    }

    /**
     * The listener from the constructor must not be null; every change calls it.
     */
    private void notifyChanged(boolean replace) {
        mStackChangedListener.onChanged(replace);
    }

    private PopupMessage getMessageByTag(String tag) {
        // Iterates bottom to top, so the lowest match is returned.
        for (PopupMessage popupMessage : mMessageStack) {
            if (tagsEquals(popupMessage.getTag(), tag)) {
                return popupMessage;
            }
        }
        return null;
    }

    private PopupMessage getMessageByType(PopupMessage.PopupType type) {
        for (PopupMessage popupMessage : mMessageStack) {
            if (popupMessage.getPopupType() == type) {
                return popupMessage;
            }
        }
        return null;
    }

    private boolean tagsEquals(String tag1, String tag2) {
        // Two null tags are not equal, so untagged messages are never matched by tag.
        return tag1 != null && tag2 != null && TextUtils.equals(tag1, tag2);
    }

    private boolean containsTagInTags(String tag, String... tags) {
        for (String tagElem : tags) {
            if (tagsEquals(tag, tagElem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether exist any tag of the specified tags
     *
     * @param onlyTop - if false then it will check all tags in the stack
     * @param tags - tags of popups that need to be check
     * @return true if any of specified tags exist
     */
    public boolean hasTags(boolean onlyTop, String... tags) {
        // An empty tags list always returns false.
        if (!mMessageStack.isEmpty()) {
            if (onlyTop) {
                return containsTagInTags(getTopPopupMessage().getTag(), tags);
            } else {
                for (PopupMessage popupMessage : mMessageStack) {
                    if (containsTagInTags(popupMessage.getTag(), tags)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the only specified message regardless of its filled attributes like tag e.t.c.
     *
     * @param specificPopupMessage - the message instance to remove
     */
    public void removeSpecific(final PopupMessage specificPopupMessage) {
        removeByCondition(new RemoveCondition() {
            @Override
            public boolean shouldRemove(PopupMessage messageInStack) {
                return specificPopupMessage == messageInStack;
            }
        });
    }

    /**
     * Removes the messages which have the same tags as specified
     *
     * @param tags - tags of the popups that needed to be delete
     */
    public void removeByTags(final String... tags) {
        removeByCondition(new RemoveCondition() {
            @Override
            public boolean shouldRemove(PopupMessage popupMessage) {
                return containsTagInTags(popupMessage.getTag(), tags);
            }
        });
    }

    /**
     * Removes the messages which have the same type as specified
     *
     * @param type - type of the popups that needed to be delete
     */
    public void removeByType(final PopupMessage.PopupType type) {
        removeByCondition(new RemoveCondition() {
            @Override
            public boolean shouldRemove(PopupMessage popupMessage) {
                return popupMessage.getPopupType() == type;
            }
        });
    }

    /**
     * Removes every match, yet notifies at most once and only if something was removed.
     */
    private void removeByCondition(RemoveCondition condition) {
        if (!mMessageStack.isEmpty()) {
            boolean removed = false;

            for (Iterator<PopupMessage> iterator = mMessageStack.iterator(); iterator.hasNext(); ) {
                PopupMessage popupMessage = iterator.next();
                if (condition.shouldRemove(popupMessage)) {
                    iterator.remove();
                    removed = true;
                }
            }

            if (removed) {
                notifyChanged(false);
            }
        }
    }

    /**
     * Removes all screen popups
     */
    public void removeScreenType() {
        removeByType(PopupMessage.PopupType.SCREEN);
    }

    /**
     * Clears all message by clearing the stack
     */
    public void clear() {
        // Does not notify when the stack is already empty.
        if (!mMessageStack.isEmpty()) {
            mMessageStack.clear();
            notifyChanged(false);
        }
    }

    /**
     * @return a size of the stack
     */
    public int getSize() {
        return mMessageStack.size();
    }

    private int lastIndex() {
        return mMessageStack.size() - 1;
    }

    public interface StackChangedListener {
        void onChanged(boolean replace);
    }

    private interface RemoveCondition {
        boolean shouldRemove(PopupMessage popupMessage);
    }
}
