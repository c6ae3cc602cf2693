package tv.privara.frontstagesdk.widget;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

/**
 *
 * TransitionActor is a base class for two actors that should show transition described by {@link Action}
 *
 */
public abstract class TransitionActor extends FrameGroup {
    /**
     * Duration of fade in or out animation in seconds
     */
    public static final float FADE_ANIMATION_DURATION = 0.15f;
    private boolean mAnimated;
    private Actor mFirst;
    private Actor mSecond;
    
    public TransitionActor(String name) {
        super(name);
        // Base for two stacked children with a fade transition between them.
        setLayoutWithGravity(true);
        setInterceptable(true);
        touchable = true;   // in order to be able to receive touch events

        // Subclass factories run here, before subclass fields are set up. First starts visible;
        // second starts hidden at alpha 0.
        mFirst = createFirst();
        mFirst.touchable = false;
        addActor(mFirst);
        
        mSecond = createSecond();
        mSecond.touchable = false;
        mSecond.color.a = 0f;
        mSecond.setVisibility(3);
        addActor(mSecond);
    }

    /**
     * Set if next transition needs animation
     *
     * @param animated
     */
    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    protected Actor getFirst() {
        return mFirst;
    }

    protected Actor getSecond() {
        return mSecond;
    }

    /**
     * Do transition between two actors
     *
     * @param from
     * @param to
     */
    public void doTransition(Actor from, Actor to) {
        if (mAnimated) {
            // Target is shown first so both overlap during the fade.
            animate(true, to);
            animate(false, from);
        }
        else {
            to.setVisibility(1);
            // Alpha is restored because an earlier fade-out leaves it at 0.
            to.color.a = 1f;
            from.setVisibility(3);
        }
    }

    private void animate(boolean show, final Actor actor) {
        // Drops pending fades on this actor, including a fade-out's completion listener.
        actor.clearActions();

        if (show) {
            actor.setVisibility(1);
            actor.action(FadeIn.$(FADE_ANIMATION_DURATION));
        } else {
            actor.action(FadeOut.$(FADE_ANIMATION_DURATION).setCompletionListener(new OnActionCompleted() {
                @Override
                public void completed(Action action) {
                    // Visibility changes only when the fade ends, so the actor stays drawn while
                    // fading.
                    actor.setVisibility(0);
                }
            }));
        }
    }

    protected abstract Actor createFirst();

    protected abstract Actor createSecond();
}
