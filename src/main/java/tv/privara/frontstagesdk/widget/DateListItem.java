/*
 * List row with three texts: the date, right-aligned in a left column that is a fixed fraction of
 * the row width, then the title, then the cost. onMeasure gives the title whatever width the date,
 * the cost, the margins and a right-hand gap leave over, and onLayout chains them from left to
 * right. The nested AnimationListener switches title scrolling on the list's loupe-active row when
 * an expand or collapse animation ends.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.factrories.TextFactory;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;

public class DateListItem extends FrameGroup {
    
    /**
     * Fraction of the row width given to the date column.
     */
    public static final float LEFT_OFFSET_COEFF = 0.15f;
    
    /**
     * Fraction of the row width left empty on the right, outside the three texts.
     */
    public static final float RIGHT_OFFSET_COEFF = 0.05f;
    
    public static final int COMPONENTS_MARGIN = MiscHelper.getDefaultMargin();

    protected TextActor mDate;
    
    protected TextActor mTitle;

    protected TextActor mCost;
    
    public DateListItem(boolean isTextResizable) {
        super(null);
        setDesiredSize(-1, MiscHelper.getPixelDimen(R.dimen.default_list_item_height));
        
        mDate = TextFactory.createListStyleText(isTextResizable);
        mDate.setAlignment(BitmapFont.HAlignment.RIGHT);
        
        mTitle = TextFactory.createListStyleText(isTextResizable);
        mTitle.setAlignment(BitmapFont.HAlignment.LEFT);
        mTitle.setMargin(COMPONENTS_MARGIN, 0, 0, 0);
        
        mCost = TextFactory.createListStyleText(isTextResizable);
        mCost.setAlignment(BitmapFont.HAlignment.RIGHT);
        mCost.setMargin(COMPONENTS_MARGIN, 0, 0, 0);
        
        addActor(mDate);
        addActor(mTitle);
        addActor(mCost);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Actor.ActorMeasureSpec.getSize(widthMeasureSpec);
        
        // For example, a width of 1000 gives the date column 150.
        mDate.setDesiredSize((int) (width * LEFT_OFFSET_COEFF), -1);
        mCost.setDesiredSize(-2, -1);

        // The row is measured first so that the date and cost measured widths exist before the
        // spare width is worked out.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // With width 1000, date 150, cost 80 and margin 10, this gives 1000 − 150 − 80 − 20 − 50 =
        // 700 for the title.
        int spareSpace = width - mDate.getMeasuredWidth() - mCost.getMeasuredWidth() - 2 * COMPONENTS_MARGIN - (int) (width * RIGHT_OFFSET_COEFF);
        
        // Measures the title again with the spare width and the row's measured height, replacing
        // the size that the super.onMeasure call gave it.
        mTitle.measure(Actor.ActorMeasureSpec.makeMeasureSpec(spareSpace, 1073741824), Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight(), 1073741824));
    }
    
    @Override
    public void onLayout(int l, int b) {
        // The gaps between the columns come from the left margins set on the title and the cost in
        // the constructor.
        getLayouter(mDate).alignLeft(this);
        getLayouter(mTitle).toRightOf(mDate);
        getLayouter(mCost).toRightOf(mTitle);
    }
    
    /**
     * Turning scrolling on restarts it from the beginning, and turning it off resets the title to
     * its start.
     */
    public void setTitleScrolling(boolean scroling) {
        mTitle.setScrollHorizontal(scroling);
        if (scroling)
            mTitle.restartScroll();
        else
            mTitle.resetScroll();
    }

    public static class AnimationListener implements VerticalExpandableList.AnimationListener {

        private final VerticalExpandableList mList;
        
        public AnimationListener(VerticalExpandableList list) {
            mList = list;
        }
        
        @Override
        public void onAnimation(float animationProgress, int direction) {
        }
        
        @Override
        public void onAnimationFinished(boolean forward) {
            ((DateListItem) mList.getLoupeActiveActor()).setTitleScrolling(forward);
        }
        
    }
}
