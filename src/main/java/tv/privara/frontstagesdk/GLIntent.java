package tv.privara.frontstagesdk;

/**
 * Intent point to the group of game screens, that can be started with GLStackPages.
 * 
 */
public class GLIntent {

    /**
     * True by default. GLStackPages also builds a new instance when clearTop is set, even if this
     * flag is false.
     */
    private boolean mFullRecreate;

    /**
     * False by default. It only has an effect when the screen already sits in the stack; the stack
     * is popped down to and including it.
     */
    private boolean mClearTop;

    /**
     * False by default. It takes precedence over clearTop and removeFromStack: every screen is
     * closed and a new instance is always created.
     */
    private boolean mClearAll;

    private boolean mRemoveFromStack;

    private Class<? extends AbstractScreen> mScreen;

    /**
     * Stays null unless set here or through the configurator constructor.
     */
    private AbstractScreen.ScreenConfigurator mScreenConfigurator = null;

    /**
     * Constructor.
     * 
     * @param screen
     *            Class of screen or null.
     * @param fullRecreate
     *            If true (it is default), full recreate (destroy and create) screen will performed.
     * @param removeFromStack
     *            If true the target screen will be removed from the stack when it is started.
     */
    public GLIntent(Class<? extends AbstractScreen> screen, boolean fullRecreate, boolean removeFromStack) {
        this.mScreen = screen;
        this.mFullRecreate = fullRecreate;
        this.mRemoveFromStack = removeFromStack;
    }

    /**
     * Constructor, using default "full recreate" and "removeFromStack" params (they are true).
     * 
     * @param screen
     *            Class of screen or null.
     */
    public GLIntent(Class<? extends AbstractScreen> screen) {
        this(screen, true, true);
    }

    /**
     * Configured intent to special screen type.
     * 
     * @param screen
     * @param screenConfigurator
     */
    public GLIntent(Class<? extends AbstractScreen> screen, AbstractScreen.ScreenConfigurator screenConfigurator) {
        // Delegates to the single-class form, so fullRecreate and removeFromStack are true here as
        // well.
        this(screen, true, true);
        setScreenConfigurator(screenConfigurator);
    }

    public void setScreen(Class<? extends AbstractScreen> screen) {
        this.mScreen = screen;
    }

    /**
     * Gets screen class.
     * 
     * @return Screen class or null.
     */
    public Class<? extends AbstractScreen> getScreen() {
        return mScreen;
    }

    /**
     * Full recreate flag. When true, a target screen will be recreated, when false (used screen retrieved by intent class from cache, if
     * this object not destroyed). Default is true.
     * 
     * @return Full recreate flag.
     */
    public boolean isFullRecreate() {
        return mFullRecreate;
    }

    /**
     * Remove from stack flag. When true, the target screen is removed from the screen stack before it is started. Default is true.
     * 
     * @return Remove from stack flag.
     */
    public boolean isRemoveFromStack() {
        return mRemoveFromStack;
    }

    public void setRemoveFromStack(boolean removeFromStack) {
        this.mRemoveFromStack = removeFromStack;
    }

    /**
     * Sets full recreate flag.
     * 
     * @param fullRecreate
     *            Full recreate flag.
     */
    public void setFullRecreate(boolean fullRecreate) {
        this.mFullRecreate = fullRecreate;
    }

    /**
     * Gets clear top flag (destroy others screen instances between).
     * 
     * @return Flag.
     */
    public boolean isClearTop() {
        return mClearTop;
    }

    /**
     * Sets clear top flag (destroy others screen instances between).
     * 
     * @param clearTop
     *            Flag.
     */
    public void setClearTop(boolean clearTop) {
        this.mClearTop = clearTop;
    }

    /**
     * Gets clear all flag. When true all other screens will be closed.
     * 
     * @return Flag.
     */
    public boolean isClearAll() {
        return mClearAll;
    }

    /**
     * Sets clear all flag.
     * 
     * @param clearAll
     *            Flag.
     */
    public void setClearAll(boolean clearAll) {
        this.mClearAll = clearAll;
    }

    /**
     * Sets a screen configurator.
     * 
     * @param screenConfigurator
     *            Configurator.
     */
    public void setScreenConfigurator(AbstractScreen.ScreenConfigurator screenConfigurator) {
        this.mScreenConfigurator = screenConfigurator;
    }

    /**
     * Gets screen configurator.
     * 
     * @return Screen configurator.
     */
    public AbstractScreen.ScreenConfigurator getScreenConfigurator() {
        return mScreenConfigurator;
    }

    @Override
    public String toString() {
        // Only the class and two flags are printed. clearTop, clearAll and the configurator are
        // left out.
        final StringBuilder sb = new StringBuilder();
        sb.append("GLIntent");
        if (mScreen != null) {
            sb.append(", class=");
            sb.append(mScreen);
        }
        sb.append(", fullCreate=");
        sb.append(mFullRecreate);
        sb.append(", removeFromStack=");
        sb.append(mRemoveFromStack);
        return sb.toString();
    }
}
