/*
 * Header item that shows one page title as a pair of text actors built by createGroup. The bold
 * one uses the bold font style and is coloured with the active colour, while the other uses the
 * book style. Both share the scaled title font size and always carry the same text.
 */
package tv.privara.frontstagesdk.widget.pager;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.AbstractListHeaderItem;
import tv.privara.frontstagesdk.widget.TextActor;

public class ActorPagerHeaderItem extends AbstractListHeaderItem {

    /** Will be correct only after LibGDX finish init process */
    public final static int VISIBLE_HEIGHT = calculateHeight();
    /**
     * Builds a throwaway item with a null name at class initialisation, creates its bold text
     * actor and measures it with zero specs. The resulting measured height becomes VISIBLE_HEIGHT.
     */
    private static int calculateHeight() {
        final TextActor textActor = new ActorPagerHeaderItem(null).createGroup(true);
        textActor.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
        return textActor.getMeasuredHeight();
    }
        
    public ActorPagerHeaderItem(final String name) {
        super(name);
    }

    @Override
    protected TextActor createGroup(final boolean bold) {
        final TextActor textActor = new TextActor(null);
        
        textActor.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.material_font_size_title));
        if (bold) {
            textActor.setFontStyle(TextActor.FontStyle.BOLD);
        } else {
            textActor.setFontStyle(TextActor.FontStyle.BOOK);
        }
        return textActor;
    }
    
    /**
     * Text goes to both variants, and only the bold one is recoloured.
     */
    public void setText(final String text) {
        ((TextActor) getThin()).setText(text);
        
        final TextActor textActorBold = (TextActor) getBold();
        textActorBold.setText(text);
        textActorBold.setColor(MiscHelper.colorFrom(R.color.active_color));
    }
}
