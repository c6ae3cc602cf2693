package tv.privara.frontstagesdk.widget.pager;

/**
 * Pager with its pages side by side. Drags, flings and the left and right keys turn the pages.
 */
public class HorizontalActorPager extends ActorPager {

    public HorizontalActorPager(final String name) {
        super(name);
        setOrientation(Orientation.HORIZONTAL);
    }
}
