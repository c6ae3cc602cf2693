// Stand-in for libGDX's AndroidApplication (the fork's Android backend): an Activity that runs the listener on a render thread of its own, without GL.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * initializeForView sets Gdx's statics, returns a GLSurfaceView that starts no GL, and starts the
 * render thread. Once the activity is resumed that thread calls create (the first time) or resume,
 * then resize, then renders about 30 frames a second while the activity stays resumed, running
 * due posted runnables and the view's touches before each frame. onPause waits for pause() and
 * onDestroy for dispose(). Keys are not delivered: the app's activity forwards them to the stage
 * itself (dispatchKeyEvent).
 */
public class AndroidApplication extends Activity implements Application {
	private static final long FRAME_NANOS = 1000000000L / 30;
	/** How long onPause and onDestroy wait for the render thread. */
	private static final long WAIT_MS = 3000;

	private static final class Task {
		final Runnable runnable;
		final long atNanos;

		Task(Runnable runnable, long atNanos) {
			this.runnable = runnable;
			this.atNanos = atNanos;
		}
	}

	private final Object lock = new Object();
	/** Guarded by lock, as are the three flags. */
	private final List<Task> tasks = new ArrayList<>();
	private boolean resumed, destroyed, rendering;

	private ApplicationListener listener;
	private GLSurfaceView view;
	private Thread renderThread;
	private volatile InputProcessor inputProcessor;
	private volatile int width, height, framesPerSecond;
	private volatile float deltaTime;

	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		view = new GLSurfaceView(this);
		view.setOnTouchListener(this::onTouch);
		Gdx.app = this;
		Gdx.graphics = new Graphics() {
			public int getWidth() { return width; }
			public int getHeight() { return height; }
			public float getDeltaTime() { return deltaTime; }
			public int getFramesPerSecond() { return framesPerSecond; }
		};
		Gdx.input = processor -> inputProcessor = processor;
		Gdx.files = path -> new FileHandle(getAssets(), path);
		Gdx.gl20 = new GL20() {
			public void glClearColor(float red, float green, float blue, float alpha) {}
			public void glClear(int mask) {}
			public void glEnable(int cap) {}
			public void glBlendFunc(int sfactor, int dfactor) {}
			public void glFinish() {}
		};
		renderThread = new Thread(this::renderLoop, "GLThread");
		// A daemon, so an activity a test leaves resumed does not keep the JVM alive.
		renderThread.setDaemon(true);
		renderThread.start();
		return view;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		postRunnable(runnable, 0);
	}

	@Override
	public void postRunnable(Runnable runnable, long delayMs) {
		synchronized (lock) {
			tasks.add(new Task(runnable, System.nanoTime() + delayMs * 1000000L));
		}
	}

	@Override
	public void removeRunnable(Runnable runnable) {
		synchronized (lock) {
			for (Iterator<Task> it = tasks.iterator(); it.hasNext(); )
				if (it.next().runnable == runnable)
					it.remove();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (lock) {
			resumed = true;
			lock.notifyAll();
		}
	}

	@Override
	protected void onPause() {
		synchronized (lock) {
			resumed = false;
			lock.notifyAll();
			long deadline = System.currentTimeMillis() + WAIT_MS;
			try {
				for (long left = WAIT_MS; rendering && renderThread.isAlive() && left > 0; left = deadline - System.currentTimeMillis())
					lock.wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		synchronized (lock) {
			destroyed = true;
			lock.notifyAll();
		}
		if (renderThread != null) {
			try {
				renderThread.join(WAIT_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.onDestroy();
	}

	private void renderLoop() {
		boolean created = false;
		try {
			while (true) {
				synchronized (lock) {
					while (!resumed && !destroyed)
						lock.wait();
					if (destroyed)
						break;
					rendering = true;
				}
				updateSize();
				if (created) {
					listener.resume();
				} else {
					listener.create();
					created = true;
				}
				listener.resize(width, height);
				long lastFrame = System.nanoTime(), fpsStart = lastFrame;
				int frames = 0;
				while (true) {
					synchronized (lock) {
						if (!resumed || destroyed)
							break;
					}
					long now = System.nanoTime();
					deltaTime = (now - lastFrame) / 1e9f;
					lastFrame = now;
					if (updateSize())
						listener.resize(width, height);
					runDueTasks(now);
					listener.render();
					BitmapFont.endFrame();
					frames++;
					if (now - fpsStart >= 1000000000L) {
						framesPerSecond = frames;
						frames = 0;
						fpsStart = now;
					}
					synchronized (lock) {
						long waitMs = (now + FRAME_NANOS - System.nanoTime()) / 1000000L;
						if (waitMs > 0 && resumed && !destroyed)
							lock.wait(waitMs);
					}
				}
				listener.pause();
				synchronized (lock) {
					rendering = false;
					lock.notifyAll();
				}
			}
		} catch (InterruptedException e) {
			return;
		}
		if (created)
			listener.dispose();
	}

	/** The view's size once laid out, else the display's; true if it changed. */
	private boolean updateSize() {
		int w = view.getWidth(), h = view.getHeight();
		if (w <= 0 || h <= 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			w = metrics.widthPixels;
			h = metrics.heightPixels;
		}
		boolean changed = w != width || h != height;
		width = w;
		height = h;
		return changed;
	}

	/** Runs, in posting order, the runnables due at the frame's start; later posts wait a frame. */
	private void runDueTasks(long now) {
		List<Runnable> due = new ArrayList<>();
		synchronized (lock) {
			for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
				Task task = it.next();
				if (task.atNanos - now <= 0) {
					due.add(task.runnable);
					it.remove();
				}
			}
		}
		for (Runnable runnable : due)
			runnable.run();
	}

	/** Hands the touches to the input processor on the render thread, in view pixels with y down. */
	private boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			final int x = (int) event.getX(i), y = (int) event.getY(i), pointer = event.getPointerId(i);
			final int type;
			if (action == MotionEvent.ACTION_MOVE)
				type = MotionEvent.ACTION_MOVE;
			else if (action == MotionEvent.ACTION_CANCEL)
				type = MotionEvent.ACTION_UP;
			else if (i != event.getActionIndex())
				continue;
			else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				type = MotionEvent.ACTION_DOWN;
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
				type = MotionEvent.ACTION_UP;
			else
				continue;
			postRunnable(() -> {
				InputProcessor processor = inputProcessor;
				if (processor == null)
					return;
				if (type == MotionEvent.ACTION_DOWN)
					processor.touchDown(x, y, pointer, 0);
				else if (type == MotionEvent.ACTION_UP)
					processor.touchUp(x, y, pointer, 0);
				else
					processor.touchDragged(x, y, pointer);
			});
		}
		return true;
	}
}
