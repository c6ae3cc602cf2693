/*
 * Popup for a program reminder, offering to watch the program or, when it does not start within
 * five minutes, to record it. The constructor lays out an optional poster at the left and a
 * vertical group holding the title and an optional description. When IS_STB is true, that group
 * also holds a row of key-navigated text buttons; otherwise a play or record icon sits over the
 * poster and a close icon at the top right. Whether the action is offered depends on a
 * ChannelsCache lookup at construction, and onClicked repeats the lookup to decide what the action
 * does.
 */
package tv.privara.frontstagesdk.widget.notify.popups;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.controller.notify.notifications.RemindNotification;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.RecordHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TextButton;
import tv.privara.frontstagesdk.widget.WebImage;

public class ReminderPopup extends AbstractNotificationPopup<RemindNotification> {
    private static final int DESC_LINE_COUNT = 3;

    private static final int TITLE_LINE_COUNT = 4;

    /**
     * Read once when the class loads, so every ReminderPopup lays out for the same device kind.
     */
    private static final boolean IS_STB = TheApplication.isStb();

    private static final int POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.frame_poster_width);
    private static final int POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.frame_poster_height);
    private static final int ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.notification_button_icon_size);

    private WebImage mPoster;
    private ImageActor mPosterIcon;
    private ImageActor mDismissButton;

    private LinearGroup mMainGroup;
    private LinearGroup mTextGroup;
    private TextActor mTitle;
    private TextActor mDescription;
    private LinearGroup mButtonsGroup;
    private TextButton mActionBtn;
    private TextButton mDismissTextBtn;

    public ReminderPopup(GLListener listener, RemindNotification reminderNotification) {
        super(listener, reminderNotification);

        // The poster actor exists only for a URL that MiscHelper.isValidImageUrl accepts; later
        // steps check mPoster for null to choose the margins and the icon overlay.
        String posterUrl = getNotification().getPosterUrl();
        if (MiscHelper.isValidImageUrl(posterUrl)) {
            mPoster = new WebImage(null);
            mPoster.touchable = false;
            mPoster.setDesiredSize(POSTER_WIDTH, POSTER_HEIGHT);
            mPoster.setMargin(MiscHelper.getDefaultMargin(), 0, MiscHelper.getDefaultMargin(), MiscHelper.getDefaultMargin());
            mPoster.setGravity(Gravity.TOP);
            addActor(mPoster);
            // Loading starts here and fills mPoster later, with the image scaled to fit inside the
            // poster size.
            TheApplication.getPicasso()
                    .loadWithServer(posterUrl)
                    .resize(POSTER_WIDTH, POSTER_HEIGHT)
                    .centerInside()
                    .inBitmap(true)
                    .into(mPoster);
        }

        // Both flags are fixed for the popup's lifetime. A recording reminder on a channel that is
        // unknown or has PVR disabled gets neither a play/record icon nor an action button.
        boolean isRecNotification = isRecNotification();
        boolean isPvrEnabled = getChannelIfValidForRec() != null;

        if (!IS_STB) {
            // The icon needs a poster to sit on; it is the record icon for recording reminders and
            // the play icon otherwise.
            if (mPoster != null && (!isRecNotification || isPvrEnabled)) {
                mPosterIcon = new ImageActor(null);
                mPosterIcon.touchable = false;
                mPosterIcon.setDesiredSize(ICON_SIZE, ICON_SIZE);
                mPosterIcon.setScaleType(ImageActor.ScaleType.CENTER_INSIDE);
                mPosterIcon.setImageResource(isRecNotification ? R.drawable.poster_rec_icon : R.drawable.large_poster_play_icon);
                MiscHelper.setColorFrom(mPosterIcon.color, R.color.active_color);
                addActor(mPosterIcon);
            }

            // Tapping this close icon hides the popup through dismissClickListener without running
            // onClicked.
            mDismissButton = new ImageActor(null);
            mDismissButton.setDesiredSize(ICON_SIZE, ICON_SIZE);
            mDismissButton.setImageResource(R.drawable.common_close_button);
            mDismissButton.setGravity(Gravity.RIGHT | Gravity.TOP);
            mDismissButton.setMargin(0, MiscHelper.getDefaultMargin(), 0, MiscHelper.getDefaultMargin());
            mDismissButton.setChangeAlphaOnTouch(true);
            mDismissButton.setActorClickListener(dismissClickListener);
            addActor(mDismissButton);
        }

        mMainGroup = new LinearGroup(null);
        mMainGroup.setDesiredSize(-1, -2);
        mMainGroup.setGravity(Gravity.TOP);
        // The left margin clears the poster plus a margin on each side, e.g. a poster width of 100
        // and a margin of 8 give 116; with no poster it is one margin. The right margin leaves
        // room for the close icon, which exists only when IS_STB is false.
        mMainGroup.setMargin(
                mPoster != null ? POSTER_WIDTH + 2 * MiscHelper.getDefaultMargin() : MiscHelper.getDefaultMargin(),
                IS_STB ? 0 : ICON_SIZE + MiscHelper.getDefaultMargin(),
                0,
                MiscHelper.getDefaultMargin()
        );
        mMainGroup.setOrientation(1);
        mMainGroup.setDividerSize(MiscHelper.getDefaultMargin());
        addActor(mMainGroup);

        mTextGroup = new LinearGroup(null);
        mTextGroup.touchable = false;
        mTextGroup.setDesiredSize(-1, -2);
        mTextGroup.setOrientation(1);
        mTextGroup.setDividerSize(MiscHelper.getDefaultMargin());
        mMainGroup.addActor(mTextGroup);

        mTitle = new TextActor(null);
        mTitle.setDesiredSize(-1, -2);
        mTitle.setFontStyle(TextActor.FontStyle.BOLD);
        mTitle.setText(TextHelper.upperCaseString(mNotification.getText(true)));
        mTitle.setResourceFontSize(R.dimen.notification_text_font_size);
        mTitle.setLineCount(1, TITLE_LINE_COUNT);
        mTitle.setEllipsis(true);
        mTextGroup.addActor(mTitle);

        // The description is added only when the show_program_description_in_notification boolean
        // resource is true.
        if (MiscHelper.getBoolean(R.bool.show_program_description_in_notification)) {
            mDescription = new TextActor(null);
            mDescription.setDesiredSize(-1, -2);
            mDescription.setLineCount(1, DESC_LINE_COUNT);
            mDescription.setText(getNotification().getDescription());
            mDescription.setResourceFontSize(R.dimen.notification_text_font_size);
            mDescription.setEllipsis(true);
            mTextGroup.addActor(mDescription);
        }

        if (IS_STB) {
            mButtonsGroup = new LinearGroup(null);
            mButtonsGroup.setDesiredSize(-2, -2);
            mButtonsGroup.setDividerSize(2 * MiscHelper.getDefaultMargin());
            mMainGroup.addActor(mButtonsGroup);

            // Same condition as the poster icon; the label reads record or watch to match the
            // reminder kind.
            if (!isRecNotification || isPvrEnabled) {
                mActionBtn = new TextButton(null);
                mActionBtn.setDesiredSize(-2, -2);
                mActionBtn.setDrawBorder(false);
                mActionBtn.setText(TextHelper.getString(isRecNotification ? R.string.notify_program_starts_rec : R.string.notify_program_starts_watch));
                mActionBtn.setFocus(true);
                mActionBtn.setResourceFontSize(R.dimen.notification_text_font_size);
                mActionBtn.setActorClickListener(new Actor.ActorClickListener() {
                    @Override
                    public void onActorClicked(Actor actor) {
                        click();
                    }
                });
                mButtonsGroup.addActor(mActionBtn);
            }

            mDismissTextBtn = new TextButton(null);
            mDismissTextBtn.setDesiredSize(-2, -2);
            mDismissTextBtn.setDrawBorder(false);
            mDismissTextBtn.setText(TextHelper.getString(R.string.notify_program_starts_close));
            // Focus starts on the action button when it exists and otherwise on the close button,
            // so exactly one of the two starts focused.
            mDismissTextBtn.setFocus(mActionBtn != null ? false : true);
            mDismissTextBtn.setResourceFontSize(R.dimen.notification_text_font_size);
            mDismissTextBtn.setActorClickListener(dismissClickListener);
            mButtonsGroup.addActor(mDismissTextBtn);
        }
    }

    // programs not starting within five minutes are offered for recording instead of watching
    private boolean isRecNotification() {
        return !getNotification().isStartDuringFiveMin();
    }

    /**
     * A field initializer runs after super returns and before the constructor body, so this is set
     * by the time the constructor attaches it. It calls hide directly and so skips click and
     * onClicked.
     */
    private Actor.ActorClickListener dismissClickListener = new Actor.ActorClickListener() {
        @Override
        public void onActorClicked(Actor actor) {
            hide();
        }
    };

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);

        // Runs after the base layout so the icon is placed against the poster's final bounds.
        if (!IS_STB && mPoster != null && mPosterIcon != null) {
            getLayouter(mPosterIcon).alignExternalCenter(mPoster);
        }
    }

    private ChannelModel getChannel() {
        long cid = getNotification().getCid();
        ChannelModel channel = ChannelsCache.getInstance().getChannel(cid);
        // Logs an error for an unknown cid and returns null; a null result means not recordable at
        // construction and no action on click.
        Log.eIf(Log.UI, channel == null, "Channel not found for cid: ", cid);
        return channel;
    }

    private ChannelModel getChannelIfValidForRec() {
        ChannelModel channel = getChannel();
        if (channel != null) {
            // Logs a warning for a known channel with PVR disabled; the channel is returned only
            // when PVR is enabled.
            Log.wIf(Log.UI, !channel.isPvrEnabled(), "Channel PVR is disabled, cid:", channel.id);
            if (channel.isPvrEnabled())
                return channel;
        }
        return null;
    }

    @Override
    protected void onClicked(GLListener listener) {
        super.onClicked(listener);

        // The channel is looked up again at click time. For an unknown cid nothing happens, but
        // the popup still hides. A subscribed channel either records the program by pid when PVR
        // is enabled or switches to the channel. Otherwise the subscription screen opens.
        ChannelModel channel = getChannel();
        if (channel != null) {
            if (channel.isSubscribed()) {
                if (isRecNotification()) {
                    if (channel.isPvrEnabled())
                        RecordHelper.justRecord(mGLListener, getNotification().getPid(), null);
                } else
                    listener.switchToRemindedChannel(channel);
            } else {
                mGLListener.startScreen(GLListener.getScreenFactory().createChannelSubscriptionScreenIntent(channel));
            }
        }
    }

    @Override
    public boolean keyDown(int keycode, int keyAction) {
        // Left/right navigation swaps focus between the action and close buttons and is consumed.
        // With no action button the close button keeps focus and the key goes to the base
        // handling.
        if (IS_STB && !mIsAnimating && mActionBtn != null) {
            boolean isFocused = mActionBtn.isFocused();
            if (Keys.isHorzNav(keycode)) {
                mActionBtn.setFocus(!isFocused);
                mDismissTextBtn.setFocus(isFocused);
                return true;
            }
        }
        return super.keyDown(keycode, keyAction);
    }

    @Override
    public boolean keyUp(int keycode) {
        // When IS_STB is true, enter clicks the action button if it has focus and the close button
        // otherwise, instead of the base click. When IS_STB is false, the base keyUp handles
        // enter, and back falls through to it in both cases.
        if (IS_STB && !mIsAnimating && Keys.likeEnter(keycode)) {
            if (mActionBtn != null && mActionBtn.isFocused())
                mActionBtn.click();
            else
                mDismissTextBtn.click();
            return true;
        }
        return super.keyUp(keycode);
    }
}
