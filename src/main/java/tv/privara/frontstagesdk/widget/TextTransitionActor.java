/*
 * Shows a string that changes by fading or instantly swapping between two centered text actors,
 * always writing the new text into the one not currently shown. The style setters apply each value
 * to both actors, so the text keeps its look whichever one is visible. setText flips `mCurrent`,
 * fills the newly current actor and passes both to the base `doTransition`, which fades or toggles
 * visibility depending on the animated flag set just before.
 */
package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * TextTransitionActor shows Text changes with transition
 *
 */
public class TextTransitionActor extends TransitionActor {
    private TextActor mText1;
    private TextActor mText2;
    private Actor mCurrent;

    public TextTransitionActor(String name) {
        super(name);
        setShouldBeInLayoutProcess(true);
        mText1 = new TextActor(null);
        mText1.setAlignment(BitmapFont.HAlignment.CENTER);
        mText1.setDesiredSize(-1, -1);
        addActor(mText1);

        mText2 = new TextActor(null);
        mText2.setAlignment(BitmapFont.HAlignment.CENTER);
        mText2.setDesiredSize(-1, -1);
        addActor(mText2);

        // Starting at `mText2` means the first `setText` writes into `mText1` and transitions from
        // `mText2` to `mText1`.
        mCurrent = mText2;
    }

    /**
     * Called from the `TransitionActor` constructor during `super(name)`, so it runs before this
     * class's constructor body.
     */
    @Override
    protected Actor createFirst() {
        mText1 = new TextActor(null);
        mText1.setAlignment(BitmapFont.HAlignment.CENTER);
        mText1.setDesiredSize(-1, -1);
        return mText1;
    }

    @Override
    protected Actor createSecond() {
        mText2 = new TextActor(null);
        mText2.setAlignment(BitmapFont.HAlignment.CENTER);
        mText2.setDesiredSize(-1, -1);
        return mText2;
    }

    /**
     * Both actors get the same size so the swap does not change the text's appearance.
     */
    public void setFontSize(int fontSize) {
        mText1.setFontSize(fontSize);
        mText2.setFontSize(fontSize);
    }

    public void setResourceFontSize(int fontSize) {
        mText1.setResourceFontSize(fontSize);
        mText2.setResourceFontSize(fontSize);
    }

    public void setFontStyle(TextActor.FontStyle fontStyle) {
        mText1.setFontStyle(fontStyle);
        mText2.setFontStyle(fontStyle);
    }

    public void setSingleLine(boolean singleLine) {
        mText1.setSingleLine(singleLine);
        mText2.setSingleLine(singleLine);
    }

    public void setScrollHorizontal(boolean scrollHorizontal) {
        mText1.setScrollHorizontal(scrollHorizontal);
        mText2.setScrollHorizontal(scrollHorizontal);
    }

    /**
     * Calls alternate between the two actors: with `mCurrent` at `mText2`, call one fills `mText1`
     * and shows it, and call two fills `mText2`. `setAnimated` has to come first because
     * `doTransition` reads that flag.
     */
    public void setText(String text, boolean animated) {
        setAnimated(animated);
        if (mCurrent == mText1) {
            mCurrent = mText2;
            mText2.setText(text);
            doTransition(mText1, mText2);
        }
        else {
            mCurrent = mText1;
            mText1.setText(text);
            doTransition(mText2, mText1);
        }
    }
}
