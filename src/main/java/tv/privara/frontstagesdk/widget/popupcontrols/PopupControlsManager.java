/*
 * Process-wide eagerly created singleton that gives access to the single PopupControlsHost. The
 * host registers itself here when it is constructed. isShowingPopup, hasInputPopup and dismissAll
 * dereference that host directly, so they need a host to exist first, while getHost may return
 * null.
 */
package tv.privara.frontstagesdk.widget.popupcontrols;

public class PopupControlsManager {

    private static PopupControlsManager ourInstance = new PopupControlsManager();

    public static PopupControlsManager getInstance() {
        return ourInstance;
    }

    private PopupControlsHost mPopupControlsHost;

    private PopupControlsManager() {
    }

    void setHost(PopupControlsHost popupControlsHost) {
        mPopupControlsHost = popupControlsHost;
    }

    public PopupControlsHost getHost() {
        return mPopupControlsHost;
    }

    public boolean isShowingPopup() {
        return mPopupControlsHost.hasPopup();
    }

    public boolean hasInputPopup() {
        return mPopupControlsHost.hasInputPopup();
    }

    public void dismissAll() {
        mPopupControlsHost.dismissAll();
    }
}
