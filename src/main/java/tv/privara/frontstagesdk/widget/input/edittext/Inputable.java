/*
 * Contract for a text-input target: raw text access, focus and submit callbacks, input type and
 * length limit.
 */
package tv.privara.frontstagesdk.widget.input.edittext;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.widget.input.InputType;

public interface Inputable {
	
	/**
	 * Max count meaning no length limit.
	 */
	public static final int UNLIMITED_COUNT = -1;

	void setInputtedText(String text);
	String getInputtedText();
	void setFoсused(boolean focused);
	void setSubmitted();
	Actor getInputActor();
	
	boolean forSearch();
	
	InputType getInputType();
	int getMaxCount();
	boolean hideInputMethodOnSubmit();
}
