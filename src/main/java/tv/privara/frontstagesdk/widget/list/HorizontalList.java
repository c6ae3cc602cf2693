/*
 * Lays out a list along the x axis. With an adapter, onMeasure sizes the list from the actor at
 * the active index, measured with (0, 0) specs, together with the minimum width and height.
 * measureChild turns each child's desired size into specs against the list's measured size.
 * drawBackground paints the background only across the span from the start-most actor to the
 * end-most actor.
 */
package tv.privara.frontstagesdk.widget.list;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.widget.RectangleShape;

public class HorizontalList extends AbsList {

	public HorizontalList(String name) {
		super(name);
		
		setOrientation(Orientation.HORIZONTAL);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		if (checkAdapter()) {
			Actor actor = obtainActor(getActiveIndex());
			actor.measure(Actor.ActorMeasureSpec.makeMeasureSpec(0, 0), Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
			
			// Only the active item's height counts, raised to the minimum height: item 40 high
			// with minimum 60 asks for 60. Width asks only for the minimum width.
			int height = Math.max(actor.getMeasuredHeight(), getMinimumHeight());
			
			setSize(resolveSize(getMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void measureChild(Actor child) {
		int desiredHeight = child.getDesiredHeight();
		// A desired height of zero or more is used as given. -1 takes the list height less the top
		// and bottom margins, in the same mode as a fixed height. Any other negative value offers
		// that remaining height with the Integer.MIN_VALUE mode. Example: list 100 high with
		// margins 5 and 5 gives 90.
		int heightMeasureSpec = desiredHeight >= 0 ? 
				Actor.ActorMeasureSpec.makeMeasureSpec(child.getDesiredHeight(), 1073741824) :
				(desiredHeight == -1 ? 
						Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight() - (child.getBottomMargin() + child.getTopMargin()), 1073741824) : 
						Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight() - (child.getBottomMargin() + child.getTopMargin()), Integer.MIN_VALUE));
		
		int desiredWidth = child.getDesiredWidth();
		// Width follows the same choice, except that -1 takes the full list width without
		// subtracting margins, and other negative values get a (0, 0) spec.
		int widthMeasureSpec = desiredWidth >= 0 ?
				Actor.ActorMeasureSpec.makeMeasureSpec(desiredWidth, 1073741824) :
				(desiredWidth == -1 ? 
						Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredWidth(), 1073741824) :
							Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
		
		child.measure(widthMeasureSpec, heightMeasureSpec);
		
		child.layoutingMeasured();
	}

	@Override
	protected void drawBackground(SpriteBatch batch, float alpha) {
		final RectangleShape background = getBackground();
		// A fully transparent background is skipped before any bounds are worked out.
		if (background.color.a <= 0)
			return;
		
		Actor start = getMostStartActor();
		Actor end = getMostEndActor();
		if ((start != null) && (end != null)) {
			// Spans from the start actor's left edge to the end actor's right edge: start x 20,
			// end x 300, end width 50 gives 330.
			background.width = end.x + end.getMeasuredWidth() - start.x;
			background.height = getMeasuredHeight();
			
			background.x = start.x;
			background.y = y;
			
			background.draw(batch, background.color.a * alpha);
		}
	}
}
