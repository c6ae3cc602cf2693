/*
 * Screen that shows a ChannelsList driven by the Configurator given as its screen configuration,
 * which also supplies PIN and first-time-hint settings. On each show it either opens the PIN
 * popup, when the PIN configurator asks for it, or goes straight to the hint step. The popup
 * closes only after a PIN that resolves to the main member, and the hint step follows. Each
 * configurator interface has a STUB that turns its step off.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.Member;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

public class ChannelsListScreen extends AbstractScreen {

    /**
     * The screen configuration must implement this, because getScreenConfiguration casts to it. It
     * acts both as the list adapter and as the source of the PIN and hint settings.
     */
    public interface Configurator extends ScreenConfigurator, ChannelsList.Adapter {

        PinConfigurator getPinConfigurator();

        FirstTimeHintConfigurator getFirstTimeHintConfigurator();
    }

    public interface PinConfigurator {

        boolean shouldShowPin();

        String getHintHeader();

        String getHintBody();

        /**
         * Turns the PIN prompt off, with null header and body.
         */
        public static final PinConfigurator STUB = new PinConfigurator() {

            @Override
            public boolean shouldShowPin() {
                return false;
            }

            @Override
            public String getHintHeader() {
                return null;
            }

            @Override
            public String getHintBody() {
                return null;
            }
        };
    }

    public interface FirstTimeHintConfigurator {

        boolean shouldShowHint();

        void onHintShown();

        String getHintHeader();

        String getHintBody();

        /**
         * Never asks for a hint, and onHintShown does nothing.
         */
        public static final FirstTimeHintConfigurator STUB = new FirstTimeHintConfigurator() {

            @Override
            public boolean shouldShowHint() {
                return false;
            }

            @Override
            public void onHintShown() {
                // do nothing
            }

            @Override
            public String getHintHeader() {
                return null;
            }

            @Override
            public String getHintBody() {
                return null;
            }
        };
    }

    private Actor mChannelsList;
    private PinPopup mPinPopup;

    public ChannelsListScreen(GLListener glListener) {
        super(glListener);
    }

    @Override
    protected Configurator getScreenConfiguration() {
        return (Configurator) super.getScreenConfiguration();
    }

    @Override
    public void onCreate(GLIntent starter) {
        super.onCreate(starter);

        setHubButton(true);
        setQuickChannelButton(true);

        // The configurator itself is the list's adapter, so its channel source and click handling
        // drive the list.
        mChannelsList = ChannelsList.create(getScreenConfiguration());
        addActor(mChannelsList);
        addKeyable(mChannelsList);


        PinConfigurator pinConfigurator = getScreenConfiguration().getPinConfigurator();
        // The popup is built once per onCreate and reused on each onShowView.
        mPinPopup = new PinPopup();
        // With dismissing and cancelling both off, the popup closes only through the dismiss call
        // after a verified PIN.
        mPinPopup.setDismissable(false);
        mPinPopup.setCancelable(false);
        mPinPopup.setHintMessage(pinConfigurator.getHintHeader(), pinConfigurator.getHintBody());
        mPinPopup.setPinEnteredCallback(new PinPopup.PinEnteredCallback() {
            @Override
            public void onPinEntered(Member member) {
                // A PIN counts as verified only when it yields a member and that member is the
                // main one. A valid PIN of another member still gets the error message, and
                // analytics records the outcome either way.
                boolean pinVerified = member != null && member.isMain();
                AnalyticsManager.pinVerifyEvent(pinVerified);
                if (pinVerified) {
                    mPinPopup.dismiss();
                    showFirstTimeHintIfNeeded();
                } else {
                    mPinPopup.showErrorMessage();
                }
            }
        });
    }

    /**
     * Shows the hint as a screen-type popup tagged with this class's simple name, then calls
     * onHintShown so the configurator can turn the hint off for later visits.
     */
    private void showFirstTimeHintIfNeeded() {
        FirstTimeHintConfigurator firstTimeHintConfigurator = getScreenConfiguration().getFirstTimeHintConfigurator();
        if (firstTimeHintConfigurator.shouldShowHint()) {
            PopupMessagesController.show(firstTimeHintConfigurator.getHintHeader(), firstTimeHintConfigurator.getHintBody(), ChannelsListScreen.class.getSimpleName(), PopupMessage.PopupType.SCREEN, true, 0, null, null);
            firstTimeHintConfigurator.onHintShown();
        }
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // The check runs on every show, so a configurator that always asks for a PIN prompts each
        // time the view reappears. In that case the hint follows only a verified PIN.
        if (getScreenConfiguration().getPinConfigurator().shouldShowPin()) {
            mPinPopup.show();
        } else {
            showFirstTimeHintIfNeeded();
        }
    }
}
