/*
 * Tab that offers to cancel a VOD subscription. Each time the tab is shown, it looks up the item's
 * service and shows a popup tagged HINT, with the subscription price and an unsubscribe label. A
 * positive answer opens the subscription screen for that service. Hiding the tab removes every
 * popup with that tag.
 */
package tv.privara.frontstagesdk.media.tabs;

import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class VodUnsubscriptionMethod extends FrameGroup implements Tab {
    /**
     * Tag shared by show and hide, so onTabHide removes only this tab's popups.
     */
    public static String HINT = PopupMessage.makeTag(VodUnsubscriptionMethod.class, "HINT");

    private VODItemModel mVODItem;
    private GLListener mGLListener;

    public VodUnsubscriptionMethod(final VODItemModel vodItem, final GLListener glListener) {
        super(null);
        setDesiredSize(-1, -1);
        setLayoutWithGravity(true);
        mVODItem = vodItem;
        mGLListener = glListener;
    }

    @Override
    public void onTabShown() {
        // The service and price are looked up again on every show, so they follow the current
        // state rather than the state at construction.
        final AbstractVodService vodService = VodServices.getInstance().getVodService(mVODItem);
        final String priceText = TextHelper.getServiceSubscriptionPrice(vodService);

        // Parentheses are stripped from the price text, so "(9.99)" is shown as "9.99".
        PopupMessagesController.show(priceText.replace("(", "").replace(")", ""),
            TextHelper.getString(R.string.vod_unsign), HINT,
            new PopupMessage.MessageClickListener() {
            @Override
            public boolean onMessageClick(final boolean result, final PopupMessage popupMessage) {
                // Only a positive result starts the screen, passing the service looked up when the
                // popup was shown; the method returns false in both cases.
                if (result) {
                    mGLListener.startScreen(GLListener.getScreenFactory()
                        .createVodSubscriptionScreenIntent(vodService, null));
                }

                return false;
            }
        });
    }

    @Override
    public void onTabHide() {
        PopupMessagesController.hideAllTags(HINT);
    }
}
