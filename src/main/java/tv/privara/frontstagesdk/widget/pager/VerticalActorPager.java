package tv.privara.frontstagesdk.widget.pager;

/**
 * Pager with its pages one above the other, the next page below. Drags, flings and the up and
 * down keys turn the pages.
 */
public class VerticalActorPager extends ActorPager {

    public VerticalActorPager(final String name) {
        super(name);
        setOrientation(Orientation.VERTICAL);
    }

    /**
     * Stops a running scroll, a big range one included, where it is. The pages stay as they are
     * until the next layout.
     */
    public void forceStopScrolling() {
        mScroller.forceFinished(true);
        abortBigRangeScrolling();
    }
}
