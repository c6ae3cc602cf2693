package tv.privara.frontstagesdk.tabs;

/**
 * A page of a tabbed screen, told when it becomes the shown page and when it stops being it.
 */
public interface Tab {

    void onTabShown();

    void onTabHide();
}
