/*
 * Hosts the loading view for whatever video content is being prepared and keeps a screen buttons
 * bar on top of it. startPreparing asks a small factory for the view that matches the content kind
 * and attaches it in place of any previous one. Show, hide, prepared, error, pin-swipe, key and
 * visitor calls are then forwarded to that view. The view reports its own visibility back through
 * a listener, which drives the bar, the host's drawing and the system UI. When the host is shown
 * with no view attached, it shows a "content not found" popup instead, and it hides that popup on
 * hide, on idle and when a view is attached.
 */
package tv.privara.frontstagesdk.watching;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.errorwrapper.ErrorWrapper;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.tvcontent.AbstractTvContent;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.AbstractVodContent;
import tv.privara.frontstagesdk.watching.ui.BaseLoadingActor;
import tv.privara.frontstagesdk.watching.ui.ChannelLoadingView;
import tv.privara.frontstagesdk.watching.ui.VodLoadingView;
import tv.privara.frontstagesdk.widget.ScreenButtonsBar;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.PinPopup;

/**
 * Wrapper on the BaseLoadingActor.
 */
public class WatchingHost extends FrameGroup {
    /**
     * The tag is scoped to this class, so updateNoContentError can hide exactly the popup it
     * showed and leave other popups alone.
     */
    private static final String NO_CONTENT_ERROR = PopupMessage.makeTag(WatchingHost.class, "NO_CONTENT_ERROR");

    /**
     * The view currently attached, or null before the first startPreparing and after onIdle; null
     * is what makes onShow and onHide fall back to the no-content popup.
     */
    private BaseLoadingActor mLoadingActor;
    /**
     * Caches one view per content kind, so consecutive contents of the same kind reuse one view
     * instance until onIdle clears it.
     */
    private LoadingActorFactory mLoadingActorFactory = new LoadingActorFactory();
    private WatchingControllerImpl mWatchingController;
    private GLListener mGLListener;
    /**
     * Set only through setVisible, and so driven by the loading view's visibility listener; it
     * gates draw and isUiVisible separately from the group's own visibility value.
     */
    private boolean mIsVisible = true;
    private ScreenButtonsBar mVirtualActionBar;

    public WatchingHost(GLListener glListener) {
        super(null);
        mGLListener = glListener;
        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        // The bar is created inside this group, and setLoadingActor later inserts each loading
        // view ahead of the bar's view in child order.
        mVirtualActionBar = ScreenButtonsBar.inside(mGLListener, this);
        // Quick channel and hub buttons are shown only on non-STB devices
        mVirtualActionBar.setQuickChannelButton(!TheApplication.isStb(), null);
        mVirtualActionBar.setHubButton(!TheApplication.isStb(), null);
    }

    /** Needed to be set as a reference to the WatchingController */
    public void setWatchingController(WatchingControllerImpl watchingController) {
        // Must be set before the first startPreparing, because the factory passes this reference
        // into each view it creates, and a view created earlier receives null.
        mWatchingController = watchingController;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only landscape is measured, using the screen size on both axes; for example, 1920x1080
        // is measured, while 1080x1920 or a square screen is logged and super.onMeasure is never
        // called.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            super.onMeasure(
                    Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getWidth(), 1073741824),
                    Actor.ActorMeasureSpec.makeMeasureSpec(Gdx.graphics.getHeight(), 1073741824));
        } else {
            Log.e(Log.GL, "layouting in portrait mode, declined");
        }
    }

    public void onShow() {
        // isUiVisible compares against this same value, so a shown host reports visible UI only
        // while mIsVisible is also true.
        setVisibility(1);
        mVirtualActionBar.onShowView();
        if (mLoadingActor != null) {
            mLoadingActor.onShow();
        } else {
            updateNoContentError(true);
        }
    }

    /**
     * With shouldBeRemoved false, the group's visibility is left unchanged, but the bar and the
     * loading view are still told to hide.
     */
    public void onHide(boolean shouldBeRemoved) {
        if (shouldBeRemoved) {
            setVisibility(3);
        }
        mVirtualActionBar.onHideView();
        if (mLoadingActor != null) {
            mLoadingActor.onHide();
        } else {
            updateNoContentError(false);
        }
    }

    private void updateNoContentError(boolean show) {
        if (show) {
            PopupMessagesController.show(
                    TextHelper.getUpperCaseString(R.string.content_not_found), "",
                    NO_CONTENT_ERROR, false);
        } else {
            PopupMessagesController.hideAllTags(NO_CONTENT_ERROR);
        }
    }

    /** Start preparing content */
    public void startPreparing(AbstractVideoContent content, boolean withOverlay) {
        // The factory may return the view that is already attached; setLoadingActor removes it
        // first and then re-adds it, so it is never added twice.
        BaseLoadingActor loadingActor = mLoadingActorFactory.make(content);
        setLoadingActor(loadingActor);
        // Preparing starts only after the view is attached and its visibility listener is set, so
        // any visibility change during preparation reaches the bar.
        loadingActor.startPreparing();
        if (withOverlay) {
            // The watching layer is brought forward only on request and only after preparation has
            // begun.
            mGLListener.bringToFront(GLListener.LayerType.WATCHING, false);
        }
    }

    public void onIdle() {
        if (mLoadingActor != null) {
            mLoadingActor.onIdle();
            // The view is told it is idle before it is detached; after clear() the next
            // startPreparing builds fresh views.
            removeActor(mLoadingActor);
        }
        mLoadingActorFactory.clear();
        mLoadingActor = null;
        updateNoContentError(false);
    }

    public void onPrepared() {
        if (mLoadingActor != null) {
            mLoadingActor.onPrepared();
        }
    }

    public void onError(ErrorWrapper error) {
        if (mLoadingActor != null) {
            mLoadingActor.onError(error);
        }
    }

    public boolean onPinSwiped(PinPopup.SwipeListener.Direction direction) {
        if (mLoadingActor != null) {
            return mLoadingActor.onPinSwiped(direction);
        }
        // With no view attached, a swipe is reported as unhandled.
        return false;
    }

    private void setLoadingActor(BaseLoadingActor loadingActor) {
        // Each new view starts visible and without the no-content popup, whatever state the
        // previous view left behind.
        setVisible(true);
        updateNoContentError(false);
        if (mLoadingActor != null) {
            removeActor(mLoadingActor);
        }
        mLoadingActor = loadingActor;
        addActorBefore(mVirtualActionBar.getView(), mLoadingActor);
        // This replaces any listener the reused view had, so only this host reacts to its
        // visibility changes.
        mLoadingActor.setVisibilityListener(new BaseLoadingActor.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                setVisible(visible);
            }
        });
    }

    private void setVisible(boolean visible) {
        mIsVisible = visible;
        // The bar's view takes the same two visibility values the host uses for itself, and the
        // system UI is refreshed on every change.
        mVirtualActionBar.getView().setVisibility(mIsVisible ? 1 : 3);
        mGLListener.updateSystemUiVisibility();
    }

    public boolean isUiVisible() {
        return super.getVisibility() == 1 && mIsVisible;
    }

    public void stopLoading() {
        if (mLoadingActor != null) {
            mLoadingActor.setLoading(false);
        }
    }

    public void applyVisitor(BaseLoadingActor.Visitor visitor) {
        if (mLoadingActor != null) {
            mLoadingActor.applyVisitor(visitor);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // When the loading view has hidden itself, nothing in the group is drawn, including the
        // bar.
        if (mIsVisible) {
            // Virtual action bar should follow the internal loading actor alpha channel.
            mVirtualActionBar.getView().color.a = (mLoadingActor != null)
                    ? mLoadingActor.color.a
                    : 1f;
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // The loading view gets the key first; the group sees it only if the view is absent or
        // returns false, because || stops at the first true.
        return (mLoadingActor != null && mLoadingActor.keyDown(keycode, character))
                || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return (mLoadingActor != null && mLoadingActor.keyUp(keycode))
                || super.keyUp(keycode);
    }

    private class LoadingActorFactory {
        private ChannelLoadingView mChannelLoadingView;
        private VodLoadingView mVodLoadingView;

        /** Creates appropriated loading actor depend from video type */
        public BaseLoadingActor make(AbstractVideoContent content) {
            // The content's video type picks the view; the casts below throw ClassCastException if
            // a TV-typed content is not an AbstractTvContent, or if any other content is not an
            // AbstractVodContent.
            if (content.getVideoType().isTvType()) {
                if (mChannelLoadingView == null) {
                    mChannelLoadingView = new ChannelLoadingView(mGLListener, mWatchingController);
                    // Desired size is set once, at creation; reused views keep it.
                    mChannelLoadingView.setDesiredSize(-1, -1);
                }
                mChannelLoadingView.setType((AbstractTvContent) content);
                return mChannelLoadingView;
            } else {
                if (mVodLoadingView == null) {
                    mVodLoadingView = new VodLoadingView(mGLListener, mWatchingController);
                    mVodLoadingView.setDesiredSize(-1, -1);
                }
                mVodLoadingView.setType((AbstractVodContent) content);
                return mVodLoadingView;
            }
        }

        /**
         * Drops both cached views so the next make call constructs new ones with the current
         * watching controller.
         */
        public void clear() {
            mChannelLoadingView = null;
            mVodLoadingView = null;
        }
    }
}
