/*
 * Header item that shows one of two versions of the same content, a thin one and a bold one, which
 * a subclass builds through createGroup. It uses TransitionActor's first and second actors for
 * them. setStyle picks which one is shown by animating from one to the other.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.pager.ActorPagerHeaderItem;

public abstract class AbstractListHeaderItem extends TransitionActor {
    
    public enum Style {
        
        NONACTIVE,
        
        ACTIVE;
    }
    
    /**
     * Starts as null, so the first setStyle call always runs a transition, even to NONACTIVE.
     */
    private Style mCurrentStyle = null;

    public AbstractListHeaderItem(String name) {
        super(name);
    }

    @Override
    protected Actor createFirst() {
        return createGroup(false);
    }

    protected Actor getThin() {
        return getFirst();
    }
    
    @Override
    protected Actor createSecond() {
        return createGroup(true);
    }
    
    protected Actor getBold() {
        return getSecond();
    }

    protected abstract Actor createGroup(boolean bold);
    
    public Style getStyle() {
        return mCurrentStyle;
    }

    public void setStyle(Style style) {
        if (mCurrentStyle != style) {
            mCurrentStyle = style;
            // NONACTIVE moves from bold to thin; ACTIVE, and any other value, moves from thin to
            // bold.
            if (mCurrentStyle == Style.NONACTIVE)
                doTransition(getBold(), getThin());
            else
                doTransition(getThin(), getBold());
        }
    }
    
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        
        // The width stays as measured. The height stays as measured only when the pager header's
        // visible height is above the minimum touch size; otherwise it is forced up to that
        // minimum touch size.
        setSize(getMeasuredWidth(), ActorPagerHeaderItem.VISIBLE_HEIGHT > MiscHelper.getTouchMinSize() ? getMeasuredHeight(): MiscHelper.getTouchMinSize());
    }
}
