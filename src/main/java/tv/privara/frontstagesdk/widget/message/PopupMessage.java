/*
 * Holds the settings of one popup: texts, tag, GLOBAL or SCREEN type, timeout, background flags
 * and listeners, all filled in through the nested Builder. PopupMessageStack reads the tag and
 * type to replace or remove entries, and it writes the package-private order index when it pushes
 * a message. The package-private notify methods let the code showing the popup ask the click
 * listener for a decision and tell the hide listener that hiding has begun.
 */
package tv.privara.frontstagesdk.widget.message;

public class PopupMessage {
    public static final long NO_TIMEOUT = 0;
    public static long DEFAULT_TIMEOUT_MS = 5 * 1000;

    private String mHeaderText;
    private String mBodyText;
    private boolean mFullScreen;
    private String mTag;
    private PopupType mPopupType = PopupType.GLOBAL;
    /**
     * Stays NO_TIMEOUT (0) unless the builder sets it, and DEFAULT_TIMEOUT_MS is not applied here.
     */
    private long mTimeoutMs = NO_TIMEOUT;
    private MessageClickListener mMessageClickListener;
    private MessageKeyListener mMessageKeyListener;
    private MessageHideListener mMessageHideListener;
    private boolean mHasBackground = true;
    private boolean mBackgroundTransparent = true;
    private boolean mHideByAnyTap = false;
    /**
     * Stays -1 until PopupMessageStack pushes the message, which sets it to the previous top's
     * index plus one, e.g. 0 on an empty stack.
     */
    private long mOrderIndex = PopupMessageStack.UNDEFINED_ORDER_INDEX;

    /**
     * Prefixes the tag with the class's simple name, e.g. a class named Home and the tag Error
     * give HomeError.
     */
    public static String makeTag(Class parent, String popupTag) {
        return parent.getSimpleName() + popupTag;
    }

    public static PopupMessage.Builder getBuilder() {
        return new PopupMessage.Builder();
    }

    public enum PopupType {GLOBAL, SCREEN}

    public String getHeaderText() {
        return mHeaderText;
    }

    public String getBodyText() {
        return mBodyText;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public String getTag() {
        return mTag;
    }

    public PopupType getPopupType() {
        return mPopupType;
    }

    public long getTimeoutMs() {
        return mTimeoutMs;
    }

    public boolean hasBackground() {
        return mHasBackground;
    }

    public boolean isBackgroundTransparent() {
        return mBackgroundTransparent;
    }

    public boolean isHideByAnyTap() {
        return mHideByAnyTap;
    }

    long getOrderIndex() {
        return mOrderIndex;
    }

    void setOrderIndex(long orderIndex) {
        mOrderIndex = orderIndex;
    }

    boolean notifyClicked(boolean byTap) {
        // With no listener set this returns true, and otherwise it returns the listener's answer.
        return mMessageClickListener == null || mMessageClickListener.onMessageClick(byTap, this);
    }

    MessageKeyListener getMessageKeyListener() {
        return mMessageKeyListener;
    }

    void notifyHide() {
        if (mMessageHideListener != null) {
            mMessageHideListener.onMessageStartHide(this);
        }
    }

    public interface MessageClickListener {
        boolean onMessageClick(boolean tapped, PopupMessage message);
    }

    public interface MessageKeyListener {
        boolean onMessageKeyPressed(int keyCode, PopupMessage message);
    }

    public interface MessageHideListener {
        void onMessageStartHide(PopupMessage message);
    }

    public static class Builder {
        /**
         * build returns this same instance, so setters called after build still change the built
         * message.
         */
        private PopupMessage mPopupMessage = new PopupMessage();

        public Builder setHeaderText(String headerText) {
            // Stored upper-cased, and a null header throws NullPointerException.
            mPopupMessage.mHeaderText = headerText.toUpperCase();
            return this;
        }

        public Builder setBodyText(String bodyText) {
            // Same as the header: it is upper-cased and must not be null.
            mPopupMessage.mBodyText = bodyText.toUpperCase();
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            mPopupMessage.mFullScreen = fullScreen;
            return this;
        }

        public Builder setTimeoutMs(long timeout) {
            mPopupMessage.mTimeoutMs = timeout;
            return this;
        }

        public Builder setTag(String tag) {
            // PopupMessageStack never matches a null tag, so an untagged message is never replaced
            // by putMessage or removed by removeByTags.
            mPopupMessage.mTag = tag;
            return this;
        }

        public Builder setPopupType(PopupType popupType) {
            mPopupMessage.mPopupType = popupType;
            return this;
        }

        public Builder setClickListener(MessageClickListener messageClickListener) {
            mPopupMessage.mMessageClickListener = messageClickListener;
            return this;
        }

        public Builder setHideListener(MessageHideListener hideListener) {
            mPopupMessage.mMessageHideListener = hideListener;
            return this;
        }

        public Builder setHasBackground(boolean hasBackground) {
            mPopupMessage.mHasBackground = hasBackground;
            return this;
        }

        public Builder setTransparentBackground(boolean transparent) {
            mPopupMessage.mBackgroundTransparent = transparent;
            return this;
        }

        public Builder hideByClick(boolean hideByClick) {
            return hideByClick(hideByClick, false);
        }

        /**
         * This replaces any listener from setClickListener, and the reverse holds too, so the
         * later call wins. Examples: (true, false) answers true only for taps, (true, true) always
         * answers true, and (false, any) always answers false.
         */
        public Builder hideByClick(final boolean hideByClick, final boolean hideByAnyTap) {
            mPopupMessage.mMessageClickListener = new MessageClickListener() {
                @Override
                public boolean onMessageClick(boolean byTap, PopupMessage message) {
                    return hideByClick && (byTap || hideByAnyTap);
                }
            };
            return this;
        }

        public Builder setKeyListener(MessageKeyListener messageKeyListener) {
            mPopupMessage.mMessageKeyListener = messageKeyListener;
            return this;
        }

        public PopupMessage build() {
            return mPopupMessage;
        }
    }
}
