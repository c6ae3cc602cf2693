/*
 * A screen with no content of its own: onCreate enables the hub and quick-channel buttons, the
 * other lifecycle overrides only call the superclass, and onLayout does nothing.
 */
package tv.privara.frontstagesdk.account;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;

/**
 * Screen for payment methods.
 */
public class PaymentMethodsScreen extends AbstractScreen {

    public PaymentMethodsScreen(GLListener glContext) {
        super(glContext);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        setHubButton(true);
        setQuickChannelButton(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShowView() {
        super.onShowView();
    }

    @Override
    public void onHideView() {
        super.onHideView();
    }

    @Override
    public void onLayout(int width, int height) {

    }
}
