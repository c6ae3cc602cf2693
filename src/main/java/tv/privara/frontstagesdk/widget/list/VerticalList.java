/*
 * Lays out a list along the y axis. measureChild gives every child the list's measured width less
 * its left and right margins, and a height spec taken from its desired height.
 */
package tv.privara.frontstagesdk.widget.list;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class VerticalList extends AbsList {

	public VerticalList(String name) {
		super(name);
		
		setOrientation(Orientation.VERTICAL);
	}

	@Override
	protected void measureChild(Actor child) {
		int widthMeasureSpec = Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredWidth() - (child.getLeftMargin() + child.getRightMargin()), 1073741824);
		
		int desiredHeight = child.getDesiredHeight();
		// -1 takes the full list height without subtracting margins. Other negative values get a
		// (0, 0) spec, and zero or more is used as given.
		int heightMeasureSpec = desiredHeight >= 0 ? 
				Actor.ActorMeasureSpec.makeMeasureSpec(child.getDesiredHeight(), 1073741824) :
				(desiredHeight == -1 ? 
						Actor.ActorMeasureSpec.makeMeasureSpec(getMeasuredHeight(), 1073741824) : 
						Actor.ActorMeasureSpec.makeMeasureSpec(0, 0));
		
		child.measure(widthMeasureSpec, heightMeasureSpec);
		
		child.layoutingMeasured();
	}
}
