// Stand-in for libGDX's Stage (the fork's scene2d): the root group, the layout pass, input in screen pixels.
package com.badlogic.gdx.scenes.scene2d;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor.ActorMeasureSpec;

/**
 * The viewport fills the screen, so a screen pixel is a stage unit; stage y grows up from the
 * bottom, screen y down from the top.
 */
public class Stage implements InputProcessor {
	protected final Group root = new Group("root");
	protected final Camera camera;
	private final SpriteBatch batch = new SpriteBatch();
	private float width, height;

	public Stage(float width, float height, boolean keepAspectRatio) {
		root.stage = this;
		camera = new OrthographicCamera(width, height);
		setViewport(width, height, keepAspectRatio);
	}

	/** Resizes the stage and root; the root's children are laid out again. */
	public void setViewport(float width, float height, boolean keepAspectRatio) {
		this.width = width;
		this.height = height;
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		camera.position.set(width / 2, height / 2);
		root.setSize((int) width, (int) height);
		for (Actor actor : root.children)
			actor.requestLayout();
	}

	public float width() {
		return width;
	}

	public float height() {
		return height;
	}

	public Camera getCamera() {
		return camera;
	}

	public SpriteBatch getSpriteBatch() {
		return batch;
	}

	public void addActor(Actor actor) {
		root.addActor(actor);
	}

	/** Acts the tree, then lays out what asked for it, so the next draw sees the new layout. */
	public void act(float delta) {
		root.act(delta);
		layout();
	}

	/**
	 * Each child of the root in the layout process that requested layout is measured exactly at
	 * the stage size and laid out, its descendants with it. Deeper actors are laid out by their
	 * parents (screens by their own hosts).
	 */
	private void layout() {
		int w = ActorMeasureSpec.makeMeasureSpec((int) width, ActorMeasureSpec.EXACTLY);
		int h = ActorMeasureSpec.makeMeasureSpec((int) height, ActorMeasureSpec.EXACTLY);
		for (int i = 0; i < root.children.size(); i++) {
			Actor actor = root.children.get(i);
			if (actor.isShouldBeInLayoutProcess() && actor.isMeasureProcessRequested()) {
				actor.measure(w, h);
				actor.layoutingMeasured();
			}
		}
	}

	public void draw() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		root.draw(batch, 1);
		batch.end();
	}

	public void dispose() {
		batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode, int repeatCount) {
		return root.keyDown(keycode, repeatCount);
	}

	@Override
	public boolean keyUp(int keycode) {
		return root.keyUp(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return root.touchDown(screenX, height - screenY, pointer);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		root.touchDragged(screenX, height - screenY, pointer);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		root.touchUp(screenX, height - screenY, pointer);
		return true;
	}
}
