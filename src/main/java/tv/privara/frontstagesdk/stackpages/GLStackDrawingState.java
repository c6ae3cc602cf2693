package tv.privara.frontstagesdk.stackpages;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import tv.privara.frontstagesdk.GLStackPages;

/**
 * Base class for the states of a state pattern
 * 
 */
public abstract class GLStackDrawingState {

	/**
	 * Stack of pages
	 */
	protected GLStackPages mStack;
	
	/**
	 * Creates a state for the given stack
	 */
	public GLStackDrawingState(GLStackPages stack) {
		mStack = stack;
	}
	
	/**
	 * Gives a "[ClassName@hash]" label for the state trace log; the hash only tells instances
	 * apart.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(16);
		builder.append('[');
		builder.append(this.getClass().getSimpleName());
		builder.append('@');
		builder.append(Integer.toHexString(this.hashCode()));
		builder.append(']');
		return builder.toString();
	}
	
	/**
	 * Launch drawing of content from state
	 * 
	 * @param batch sprite batch
	 * @param dt delta time
	 */
	public abstract void draw(SpriteBatch batch, float dt);
	
	/**
	 * @return <code>true</code> if state contains animation, <code>false</code> othervise
	 */
	public abstract boolean isAnimated();
}
