/*
 * Manages the GL screen stack: one current screen attached as a child actor, a stack of earlier
 * screens, and a map from screen class to the last instance started for it. The map lets an intent
 * reuse an existing screen. Drawing, hits and touches go through GLStackDrawingManager, which can
 * reach the plain Group behaviour through defaultDraw and invokeSuperHit. startScreen reads the
 * intent flags to clear, trim, reuse or recreate a screen. startScreenInternal then pushes or
 * destroys the outgoing screen and shows the new one. closeScreen restores the screen on top of
 * the stack, or brings the watching layer forward when the stack is empty.
 */
package tv.privara.frontstagesdk;

import android.os.Message;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import tv.privara.frontstagesdk.stackpages.GLStackDrawingManager;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.widget.input.InputManager;
import tv.privara.frontstagesdk.widget.input.edittext.Inputable;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.PopupControlsManager;

public class GLStackPages extends Group {

    /**
     * startScreenInternal removes the incoming screen from the stack, which keeps the current
     * screen separate from the stacked ones.
     */
    public AbstractScreen mCurrent = null;

    private final Stack<AbstractScreen> mStackPage = new Stack<AbstractScreen>();

    /**
     * Keyed by exact runtime class, so getScreen reaches at most one instance per class. Starting
     * a second instance of the same class replaces the first in the map, while the first may still
     * sit on the stack.
     */
    private final HashMap<Class<? extends AbstractScreen>, AbstractScreen> mStackMap = new HashMap<Class<? extends AbstractScreen>, AbstractScreen>();

    private GLStackDrawingManager mDrawingManager;

    private boolean mHidden = false;

    private final GLListener mRoot;

    /**
     * Constructor.
     * 
     * @param root
     *            root.
     */
    public GLStackPages(GLListener root) {
        setInterceptable(true);
        transform = false;
        mDrawingManager = new GLStackDrawingManager(root, this);
        mRoot = root;
    }

    public boolean isEmpty() {
        return mStackPage.isEmpty();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        mDrawingManager.resize(width, height);
    }

    public void zoomInAnimation(OnActionCompleted listener) {
        mDrawingManager.zoomInAnimation(listener);
    }

    private void pushToMap(AbstractScreen screen) {
        mStackMap.put(screen.getClass(), screen);
    }

    public AbstractScreen getScreen(Class<? extends AbstractScreen> cls) {
        return mStackMap.get(cls);
    }

    /**
     * Unlike getScreen, this also matches subclasses. It returns whichever match the HashMap
     * iteration reaches first, so when several screens match, the choice is not defined.
     */
    public AbstractScreen findScreen(Class<? extends AbstractScreen> cls) {
        for (final AbstractScreen screen : mStackMap.values()) {
            if (cls.isInstance(screen)) {
                return screen;
            }
        }
        return null;
    }

    private void setCurrent(AbstractScreen screen) {
        mCurrent = screen;
        // The drawing manager is kept in step so its draw and touch routing follows the visible
        // screen.
        mDrawingManager.setCurrent(mCurrent);
    }

    void hideAlerts() {
        Log.trace(Log.GL);
        PopupMessagesController.getInstance().hideScreenType();
        PopupControlsManager.getInstance().dismissAll();
    }

    public AbstractScreen getCurrentPage() {
        return mCurrent;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        mDrawingManager.draw(batch, parentAlpha);
    }

    public void defaultDraw(SpriteBatch batch, float parentAlpha) {
        // Calls the Group implementation directly; calling draw on this object would route back
        // into the drawing manager.
        super.draw(batch, parentAlpha);
    }

    @Override
    public boolean touchDown(float x, float y, int pointer) {
        return mDrawingManager.touchDown(x, y, pointer);
    }

    @Override
    public Actor hit(float x, float y) {
        return mDrawingManager.hit(x, y);
    }

    public Actor invokeSuperHit(float x, float y) {
        // Same as defaultDraw: this bypasses the overridden hit, which delegates to the drawing
        // manager.
        return super.hit(x, y);
    }

    @Override
    public void touchUp(float x, float y, int pointer) {
        mDrawingManager.touchUp(x, y, pointer);
    }

    @Override
    public void touchDragged(float x, float y, int pointer) {
        mDrawingManager.touchDragged(x, y, pointer);
    }

    public void propagate(Message msg) {
        if (mCurrent != null) {
            mCurrent.handleMessage(msg);
        }
        if (!mStackPage.isEmpty()) {
            // The current screen handles the message first, then each stacked screen from bottom
            // to top. The stack is copied into an array so handlers that open or close screens
            // don't disturb the loop.
            final AbstractScreen cache[] = new AbstractScreen[mStackPage.size()];
            mStackPage.toArray(cache);
            for (final AbstractScreen screen : cache) {
                screen.handleMessage(msg);
            }
        }
    }

    public boolean hasPage(AbstractScreen page) {
        return mStackPage.contains(page);
    }

    public Iterator<AbstractScreen> getScreens() {
        // Covers stacked screens only, not the current one. The Stack iterator fails if the stack
        // changes while it is in use.
        return mStackPage.iterator();
    }

    /**
     * Start top level screen.
     */
    void startTopLevelScreen() {
        final GLIntent intent = GLListener.getTopLevelScreenIntent();
        final AbstractScreen current = getScreen(intent.getScreen());
        // An existing instance is taken out of the map and the stack before closeAllScreens runs.
        // Because it is not current, closeAllScreens then leaves it undestroyed while every other
        // screen is closed.
        if (current != null) {
            Log.wIf(Log.GL, current == getCurrentPage(), "TopLevel screen is already current");
            if (current != getCurrentPage()) {
                removeScreenFromMap(current);
                removeScreenFromStack(current);
                closeAllScreens();
                final GLIntent screenIntent = current.getIntent();
                // The intent the screen last had is preferred; the top-level intent is used only
                // when there is none.
                current.onNewIntent(screenIntent == null ? intent : screenIntent);
                // closeAllScreens has already cleared the current screen, so there is no outgoing
                // screen to push or hide.
                startScreenInternal(current, intent, false);
            }
        } else {
            startScreen(intent);
        }
    }

    public void startScreen(GLIntent intent) {
        if (intent == null) {
            Log.e(Log.GL, "Invalid intent");
        } else {
            Log.trace(Log.GL, "Start screen for intent: ", intent);
            final Class<? extends AbstractScreen> screenCls = intent.getScreen();
            boolean pushCurrent = true;
            AbstractScreen screen = null;
            if (intent.isClearAll()) {
                // clearAll empties the stack and the map, so screen stays null and a new instance
                // is always created.
                closeAllScreens();
            } else {
                screen = getScreen(screenCls);
                // Example of clearTop: with the stack [A, B, C] and B found, pos=1, so the loop
                // pops and destroys C and then B, leaving A. screen becomes null so a fresh B is
                // built. pushCurrent is false, so startScreenInternal destroys the outgoing
                // current screen instead of stacking it.
                if (screen != null && hasPage(screen) && intent.isClearTop()) {
                    final int pos = mStackPage.indexOf(screen);
                    for (int i = mStackPage.size() - 1; i >= pos; i--) {
                        final AbstractScreen s = mStackPage.pop();
                        s.onDestroy();
                    }
                    screen = null;
                    pushCurrent = false;
                } else if (screen != null && intent.isRemoveFromStack()) {
                    Log.w(Log.GL, "isRemoveFromStack during start, may cause bugs");
                    removeScreenFromStack(screen);
                    // If the found instance is already current, pushCurrent is false so the screen
                    // is not pushed underneath itself.
                    pushCurrent = mCurrent != screen;
                }
            }
            // A new instance is built when none was found, or when fullRecreate or clearTop is
            // set; a found instance being replaced is destroyed first. The screen class needs a
            // public constructor taking GLListener, and any reflection failure is logged and
            // rethrown unchecked.
            if (screen == null || intent.isFullRecreate() || intent.isClearTop()) {
                try {
                    if (screen != null) {
                        screen.onDestroy();
                    }
                    screen = screenCls.getConstructor(GLListener.class).newInstance(mRoot);
                    screen.onCreate(intent);
                } catch (final Exception e) {
                    Log.e(Log.GL, e, intent);
                    throw new RuntimeException(e);
                }
            }
            // Both new and reused screens get onNewIntent; new ones get it after onCreate.
            screen.onNewIntent(intent);
            startScreenInternal(screen, intent, pushCurrent);
        }
    }

    private void startScreenInternal(AbstractScreen screen, GLIntent intent, boolean pushCurrent) {
        Log.trace(Log.GL);
        // Updating the map first makes getScreen return the incoming screen from here on.
        pushToMap(screen);
        if (mCurrent != null) {
            // The outgoing screen goes on the stack only if it allows that and the caller asked
            // for a push or passed no intent. It is always detached and hidden either way.
            if (mCurrent.canBePushedOnStack() && (pushCurrent || intent == null)) {
                mStackPage.push(mCurrent);
            }
            removeActor(mCurrent);
            mCurrent.onHideView();
            // With clearTop, the outgoing screen is destroyed after being hidden unless it was pushed.
            if (intent != null && intent.isClearTop() && !hasPage(mCurrent)) {
                mCurrent.onDestroy();
            }
        }
        setCurrent(screen);
        // inits new screen keyboard
        InputManager.getInstance().clearFocus();
        InputManager.getInstance().setInputMethodStateListener(new InputManager.InputMethodStateListener() {

            @Override
            public void onInputMethodStateChanged(Inputable source, boolean shown, int visibleHeight) {
                if (PopupControlsManager.getInstance().hasInputPopup()) {
                    PopupControlsManager.getInstance().getHost().onInputMethodStateChanged(source, shown, visibleHeight);
                } else {
                    PopupControlsManager.getInstance().getHost().resetPosition();
                    if (mCurrent != null) {
                        mCurrent.onInputMethodStateChanged(source, shown, visibleHeight);
                    }
                }
            }
        });
        if (mCurrent.isAlertsHideableDuringReopening()) {
            Log.trace(Log.GL, "Hide alerts for: ", mCurrent);
            hideAlerts();
        }
        // A screen reused with removeFromStack off can still be stacked; it is taken off here so
        // it is never both current and stacked.
        if (mStackPage.contains(mCurrent)) {
            mStackPage.remove(mCurrent);
        }
        // The screen is shown and laid out before it is added as an actor.
        mCurrent.onShowView();
        mCurrent.requestScreenLayout();
        addActor(mCurrent);
    }

    public void closeScreen(AbstractScreen screen) {
        Log.d(Log.GL, screen);
        Log.eIf(Log.GL, screen == null, "Invalid screen");
        if (screen != null) {
            // Any screen can be closed, current or not: it is removed from the stack and the map,
            // then hidden and destroyed. Only closing the current screen changes what is shown.
            removeScreenFromStack(screen);
            removeScreenFromMap(screen);
            screen.onHideView();
            screen.onDestroy();
            if (mCurrent == screen) {
                if (mStackPage != null && !mStackPage.isEmpty()) {
                    removeActor(mCurrent);
                    // Current is cleared before restarting the screen from the stack top, so the
                    // destroyed screen is neither pushed nor hidden a second time.
                    setCurrent(null);
                    startScreenInternal(mStackPage.pop(), null, true);
                } else {
                    removeActor(mCurrent);
                    setCurrent(null);
                    mRoot.bringToFront(GLListener.LayerType.WATCHING, true);
                }
            }
        }
    }

    public void closeAllScreens() {
        Log.trace(Log.GL);
        InputManager.getInstance().clearFocus();
        hideAlerts();
        if (mStackPage != null) {
            // Stacked screens are destroyed and detached without onHideView; only the current
            // screen, handled last, is hidden before it is destroyed.
            for (final AbstractScreen screen : mStackPage) {
                screen.onDestroy();
                removeActor(screen);
            }
            mStackPage.clear();
        }
        if (mStackMap != null) {
            mStackMap.clear();
        }
        if (mCurrent != null) {
            mCurrent.onHideView();
            mCurrent.onDestroy();
            removeActor(mCurrent);
            setCurrent(null);
        }
    }

    private void removeScreenFromStack(AbstractScreen screen) {
        if (mStackPage != null && mStackPage.contains(screen)) {
            mStackPage.remove(screen);
        }
    }

    private void removeScreenFromMap(AbstractScreen screen) {
        if (mStackMap != null) {
            mStackMap.remove(screen.getClass());
        }
    }

    /**
     * Gets stack size.
     * 
     * @param includeCurrent
     *            If false, current screen ignored.
     * @return Stack size.
     */
    public int size(boolean includeCurrent) {
        int size = mStackPage != null ? mStackPage.size() : 0;
        if (includeCurrent) {
            // Example: two stacked screens plus a current one give size(true)=3 and size(false)=2.
            size += mCurrent != null ? 1 : 0;
        }
        return size;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Screen stack from top:");
        sb.append("\n");
        // Walks from the last index down, so the top of the stack prints first.
        for (int i = mStackPage.size() - 1; i >= 0; i--) {
            sb.append(Log.printRef(mStackPage.get(i)));
            sb.append("\n");
        }
        return sb.toString();
    }

    public void show() {
        // This flag is only recorded; nothing in this class reads it except isHidden.
        mHidden = false;
    }

    public void hide() {
        mHidden = true;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void showMenu(boolean delayed) {
        mDrawingManager.showMenu(delayed);
    }

    public void hideMenu(boolean delayed) {
        mDrawingManager.hideMenu(delayed);
    }

    @Override
    public boolean keyDown(int keyCode, int holdCount) {
        // Key events go only to the current screen, never to stacked ones.
        return GdxHelper.keyDown(mCurrent, keyCode, holdCount);
    }

    @Override
    public boolean keyUp(int keyCode) {
        return GdxHelper.keyUp(mCurrent, keyCode);
    }
}
