/*
 * Full-size tab that, while shown, keeps a popup message built from a Configurator's header and
 * body, and can also host an image and one content actor. onTabShown and onTabHide set mIsVisible
 * and then call setupPopupMessage, which shows a fresh message when visible and otherwise hides
 * all messages with MSG_TAG. A MutableConfigurator can veto the popup through shouldShowPopup and
 * reports changes through a callback that rebuilds the message. With a timeout, the start of
 * hiding calls commited and re-evaluates. Key events go to the content actor first and then to the
 * group.
 */
package tv.privara.frontstagesdk.tabs;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class PopupTab extends FrameGroup implements Tab {

    /**
     * Static, so every PopupTab instance shares one tag and hideMessage removes popups shown by
     * any of them.
     */
    private static final String MSG_TAG = PopupMessage.makeTag(PopupTab.class, "MSG_TAG");

    private Configurator mConfigurator;
    private Actor mContentActor;
    private PopupMessage mPopupMessage;
    /**
     * Set only by onTabShown and onTabHide; setupPopupMessage shows nothing while it is false.
     */
    private boolean mIsVisible;

    public interface Configurator {
        String getHeader();

        String getBody();

        void onMessageClick();
    }

    /**
     * A Configurator passed to the constructor that also implements this interface gets an image
     * actor added.
     */
    public interface ImageConfigurator {
        int getImageResourceId();

        int getImageHeight();

        void onImageClick();
    }

    /**
     * For popups whose content or visibility changes while the tab is shown; setCallback receives
     * the hook that rebuilds the message.
     */
    public interface MutableConfigurator extends Configurator {
        boolean hasPopupTimeout();

        boolean shouldShowPopup();

        void commited();

        void setCallback(Callback callback);

        interface Callback {
            void onChanged();
        }
    }

    /**
     * conf may be null, as VideoScalingTab does before calling setConfigurator; both instanceof
     * checks are then false.
     */
    public PopupTab(Configurator conf) {
        super(null);
        setDesiredSize(-1, -1);
        setMargin(0, 0, PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT, 0);

        mConfigurator = conf;

        if (conf instanceof ImageConfigurator) {
            setImageConfigurator((ImageConfigurator)conf);
        }

        setupConfiguratorCallback();
    }

    private void onConfiguratorChanged() {
        setupPopupMessage();
    }

    /**
     * Swapping the configurator does not rebuild a shown message; the next show, hide or change
     * callback does.
     */
    protected void setConfigurator(Configurator conf) {
        mConfigurator = conf;
        setupConfiguratorCallback();
    }

    protected void setImageConfigurator(final ImageConfigurator conf) {
        setLayoutWithGravity(true);

        ImageActor imageActor = new ImageActor(null);

        int imageHeight = conf.getImageHeight();
        // Any height below -2 is clamped to -2, for example -5 becomes -2; -2 and larger values
        // pass unchanged.
        if (imageHeight < -2)
            imageHeight = -2;

        imageActor.setDesiredSize(-2, imageHeight);
        imageActor.setGravity(Gravity.CENTER);
        imageActor.setKeepAspect(ImageActor.KeepAspect.Horizontal);
        imageActor.setImageResource(conf.getImageResourceId());
        imageActor.setMargin(MiscHelper.getIntPixelDimen(R.dimen.help_tab_top_offset));
        imageActor.setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                conf.onImageClick();
            }
        });

        // Each call adds another image actor; earlier ones stay in the group.
        addActor(imageActor);
    }

    protected void setContentActor(Actor contentActor) {
        setLayoutWithGravity(true);

        // Only the latest actor is kept for key routing and show/hide forwarding, though earlier
        // ones stay added.
        mContentActor = contentActor;
        addActor(mContentActor);
    }

    @Override
    public void onTabShown() {
        // The flag is set before setupPopupMessage so the message is actually shown.
        mIsVisible = true;
        setupPopupMessage();

        if (mContentActor instanceof Tab) {
            ((Tab)mContentActor).onTabShown();
        }
    }

    @Override
    public void onTabHide() {
        if (mContentActor instanceof Tab) {
            ((Tab)mContentActor).onTabHide();
        }

        // The flag is cleared before setupPopupMessage so that call takes the hiding branch.
        mIsVisible = false;
        setupPopupMessage();
    }

    private void setupConfiguratorCallback() {
        if (mConfigurator instanceof MutableConfigurator) {
            ((MutableConfigurator)mConfigurator).setCallback(new MutableConfigurator.Callback() {
                @Override
                public void onChanged() {
                    onConfiguratorChanged();
                }
            });
        }
    }

    protected void setupPopupMessage() {
        // Shows only when visible, and for a MutableConfigurator only when shouldShowPopup is
        // true; a plain Configurator always qualifies.
        if (mIsVisible && (!(mConfigurator instanceof MutableConfigurator) || ((MutableConfigurator)mConfigurator).shouldShowPopup())) {
            PopupMessage.Builder b = PopupMessage.getBuilder();
            b.setHeaderText(mConfigurator.getHeader());
            b.setBodyText(mConfigurator.getBody());
            b.setTag(MSG_TAG);
            b.setClickListener(new PopupMessage.MessageClickListener() {
                @Override
                public boolean onMessageClick(boolean isOkClicked, PopupMessage msg) {
                    // Only the OK action reaches the configurator; other clicks are ignored.
                    if (isOkClicked) {
                        mConfigurator.onMessageClick();
                    }
    
                    return false;
                }
            });

            if (mConfigurator instanceof MutableConfigurator) {
                final MutableConfigurator conf = (MutableConfigurator)mConfigurator;
                // A timeout is set only for a MutableConfigurator that asks for one; otherwise the
                // message stays until hidden.
                if (conf.hasPopupTimeout()) {
                    b.setTimeoutMs(PopupMessage.DEFAULT_TIMEOUT_MS);
                    b.setHideListener(new PopupMessage.MessageHideListener() {
                        @Override
                        public void onMessageStartHide(PopupMessage msg) {
                            conf.commited();
                            // After commited the state is re-read: if shouldShowPopup is now false
                            // the message is hidden, otherwise a new one is built and shown.
                            setupPopupMessage();
                        }
                    });
                }
            }

            // Any earlier message with the tag is removed first, so repeated calls leave at most
            // one tagged popup.
            hideMessage();

            mPopupMessage = b.build();
            PopupMessagesController.show(mPopupMessage);
        } else {
            hideMessage();
        }
    }

    private void hideMessage() {
        PopupMessagesController.hideAllTags(MSG_TAG);
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // The content actor gets the key first; the group handles it only if the content actor did
        // not consume it.
        return GdxHelper.keyDown(mContentActor, keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return GdxHelper.keyUp(mContentActor, keycode) || super.keyUp(keycode);
    }
}
