package com.badlogic.gdx.scenes.scene2d.layouts;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

// Nothing here reaches Android at run time (Gravity's constants are compiled in), so no Robolectric.
public class FrameGroupTest {

	private final Stage stage = new Stage(800, 480, false);

	private static Actor child(FrameGroup parent, int width, int height, int gravity) {
		Actor child = new Actor(null);
		child.setDesiredSize(width, height);
		child.setGravity(gravity);
		parent.addActor(child);
		return child;
	}

	private static void assertBounds(Actor actor, float x, float y, float width, float height) {
		assertEquals(x, actor.x, 0);
		assertEquals(y, actor.y, 0);
		assertEquals(width, actor.width, 0);
		assertEquals(height, actor.height, 0);
	}

	@Test
	public void theStagesNextActLaysChildrenOutByDesiredSizeMarginsAndGravity() {
		FrameGroup frame = new FrameGroup(null);
		frame.setLayoutWithGravity(true);
		stage.addActor(frame);
		Actor topRight = child(frame, 100, 50, Gravity.RIGHT | Gravity.TOP);
		topRight.setMargin(0, 10, 0, 20);
		Actor bottomBar = child(frame, Actor.MATCH_PARENT, 40, Gravity.BOTTOM);
		bottomBar.setMargin(5, 15, 8, 0);
		Actor column = child(frame, 120, Actor.MATCH_PARENT, Gravity.CENTER);
		column.setMargin(10, 0, 0, 0);

		stage.act(0);

		assertBounds(frame, 0, 0, 800, 480);
		assertBounds(topRight, 690, 410, 100, 50);
		assertBounds(bottomBar, 5, 8, 780, 40);
		assertBounds(column, 350, 0, 120, 480);

		// An actor added later is laid out by the next act, before anything is drawn.
		Actor added = child(frame, 30, 30, -1);
		stage.act(0);
		assertBounds(added, 0, 0, 30, 30);
	}

	@Test
	public void aTapClicksTheChildWhileADragIsTakenByTheInterceptingParent() {
		FrameGroup parent = new FrameGroup(null) {
			private float downX;

			@Override
			public boolean onInterceptTouchEvent(TouchEvent event) {
				if (event.type == 0)
					downX = event.x;
				return event.type == 2 && Math.abs(event.x - downX) >= 20;
			}
		};
		parent.setInterceptable(true);
		parent.setLayoutWithGravity(true);
		stage.addActor(parent);
		final StringBuilder events = new StringBuilder();
		Actor button = new Actor(null) {
			@Override
			public void onTouchEvent(TouchEvent event) {
				events.append(event.type);
				super.onTouchEvent(event);
			}
		};
		button.setDesiredSize(100, 50);
		button.setGravity(Gravity.CENTER);
		parent.addActor(button);
		final int[] clicks = new int[1];
		button.setActorClickListener(new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor actor) {
				clicks[0]++;
			}
		});
		stage.act(0);

		// The button spans x 350..450 and y 215..265 from the bottom, so screen y 240 is inside.
		stage.touchDown(400, 240, 0, 0);
		stage.touchDragged(405, 240, 0);
		stage.touchUp(405, 240, 0, 0);
		assertEquals(1, clicks[0]);

		// Moving 40 px lets the parent take the gesture: the button gets a cancel and no click.
		stage.touchDown(400, 240, 0, 0);
		stage.touchDragged(440, 240, 0);
		stage.touchUp(440, 240, 0, 0);
		assertEquals(1, clicks[0]);
		assertEquals("021" + "03", events.toString());
	}
}
