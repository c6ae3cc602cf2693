/*
 * Fallback popup for notification types without a dedicated popup: a fixed icon at the left,
 * vertically centred, with the notification text beside it. It does not override the empty base
 * onClicked, so a tap just hides the popup.
 */
package tv.privara.frontstagesdk.widget.notify.popups;

import android.view.Gravity;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.controller.notify.Notification;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.TextActor;

public class DefaultNotificationPopup<T extends Notification> extends AbstractNotificationPopup<T> {
    private static final int LINE_COUNT = 3;

    private static final int ICON_SIZE = MiscHelper.getTouchMinSize();

    private ImageActor mIcon;

    public DefaultNotificationPopup(final GLListener listener, T notification) {
        super(listener, notification);

        mIcon = new ImageActor(null);

        mIcon.setDesiredSize(ICON_SIZE, ICON_SIZE);
        mIcon.setScaleType(ImageActor.ScaleType.FIT_CENTER);
        mIcon.setGravity(Gravity.CENTER_VERTICAL);
        mIcon.setMargin(MiscHelper.getDefaultMargin(), 0, 0, 0);
        mIcon.setImageResource(R.drawable.notification_bar_icon);
        addActor(mIcon);

        TextActor txNotification = new TextActor(null);
        txNotification.touchable = false;
        txNotification.setDesiredSize(-1, -2);
        txNotification.setGravity(Gravity.CENTER_VERTICAL);
        // The text starts one margin past the icon's right edge; e.g. with a touch size of 48 and
        // a margin of 8, the icon spans 8 to 56 and the text starts at 64.
        txNotification.setMargin(ICON_SIZE + 2 * MiscHelper.getDefaultMargin(), 0, 0, 0);
        txNotification.setLineCount(1, LINE_COUNT);
        txNotification.setEllipsis(true);
        txNotification.setText(mNotification.getText(true));
        txNotification.setResourceFontSize(R.dimen.notification_text_font_size);
        addActor(txNotification);
    }
}
