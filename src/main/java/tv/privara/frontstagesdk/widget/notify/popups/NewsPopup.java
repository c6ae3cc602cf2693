/*
 * Builds the popup for one news notification. Off set-top boxes, a close icon sits in the top
 * right corner and hides the popup on click. Below it, a text group stacks the upper-cased title,
 * up to TITLE_LINE_COUNT lines, over the message, up to TEXT_LINE_COUNT lines, both cut with an
 * ellipsis. A click on the popup runs the base handling and then asks the listener for the
 * sender's news screen.
 */
package tv.privara.frontstagesdk.widget.notify.popups;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.controller.notify.notifications.NewsNotification;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;

/**
 * News popup: the header in bold over the message. A click opens the news of the sender. Devices
 * other than set-top boxes also get a close icon.
 */
public class NewsPopup extends AbstractNotificationPopup<NewsNotification> {
    private static final int TITLE_LINE_COUNT = 2;

    private static final int TEXT_LINE_COUNT = 3;

    /**
     * Read once when the class loads, so every popup in the process lays out the same way.
     */
    private static final boolean IS_STB = TheApplication.isStb();

    /**
     * One size serves both the close icon and the room the text keeps free for it on the right.
     */
    private static final int ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.notification_button_icon_size);

    public NewsPopup(GLListener listener, NewsNotification newsNotification) {
        super(listener, newsNotification);

        if (!IS_STB) {
            ImageActor dismissButton = new ImageActor(null);
            dismissButton.setDesiredSize(ICON_SIZE, ICON_SIZE);
            dismissButton.setImageResource(R.drawable.common_close_button);
            dismissButton.setGravity(Gravity.RIGHT | Gravity.TOP);
            // Margins run left, right, bottom, top, so the icon keeps the default margin from the
            // right and top edges.
            dismissButton.setMargin(0, MiscHelper.getDefaultMargin(), 0, MiscHelper.getDefaultMargin());
            dismissButton.setChangeAlphaOnTouch(true);
            dismissButton.setActorClickListener(new Actor.ActorClickListener() {
                @Override
                public void onActorClicked(Actor actor) {
                    hide();
                }
            });
            addActor(dismissButton);
        }

        LinearGroup textGroup = new LinearGroup(null);
        // The text takes no touches, so a tap on it is left to the popup.
        textGroup.touchable = false;
        textGroup.setDesiredSize(-1, -2);
        textGroup.setGravity(Gravity.TOP);
        // When the close icon exists, the right margin is ICON_SIZE plus the default margin, so
        // the text stops short of the icon; on a set-top box it is 0.
        textGroup.setMargin(MiscHelper.getDefaultMargin(), IS_STB ? 0 : ICON_SIZE + MiscHelper.getDefaultMargin(),
                0, MiscHelper.getDefaultMargin());
        textGroup.setOrientation(1);
        textGroup.setDividerSize(MiscHelper.getDefaultMargin());
        addActor(textGroup);

        TextActor title = new TextActor(null);
        title.setDesiredSize(-1, -2);
        title.setFontStyle(TextActor.FontStyle.BOLD);
        title.setText(TextHelper.upperCaseString(getNotification().getTitle()));
        title.setResourceFontSize(R.dimen.notification_text_font_size);
        title.setLineCount(1, TITLE_LINE_COUNT);
        title.setEllipsis(true);
        textGroup.addActor(title);

        TextActor message = new TextActor(null);
        message.setDesiredSize(-1, -2);
        message.setText(getNotification().getMessage());
        message.setResourceFontSize(R.dimen.notification_text_font_size);
        message.setLineCount(1, TEXT_LINE_COUNT);
        message.setEllipsis(true);
        textGroup.addActor(message);
    }

    @Override
    protected void onClicked(GLListener listener) {
        super.onClicked(listener);
        listener.showNewsScreen(getNotification().getSender());
    }
}
