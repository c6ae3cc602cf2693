package tv.privara.frontstagesdk.screens;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ListHeader;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.pager.ActorPager;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;
import tv.privara.frontstagesdk.widget.pager.ActorPagerHeader;
import tv.privara.frontstagesdk.widget.pager.HorizontalActorPager;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SpinnerPopup;

/**
 * This screen represents a Card Screen.
 * The main component of this screen is HorizontalActorPager on which a few cards with information can be placed.
 * The cards are navigated with the arrow keys. A titles header is shown above the pager.
 */
public class PagerScreen extends AbstractScreen implements 
    ActorPager.ActorChanged, 
    AbsList.ActorRecyclerListener {
    
    /* constants */
    public static final float DEFAULT_HEIGHT_COEFFICIENT = (float) MiscHelper.getInt(R.integer.default_pager_percentage_of_screen_height) / 100;
    /**
     * The percentage resource is cast to float before dividing by 100, so a value of 60 gives 0.6
     * rather than the integer result 0.
     */
    public static final float EXTRA_TOP_SPACE_PAGER_HEIGHT_KOEF = (float) MiscHelper.getInt(R.integer.extra_top_space_pager_percentage_of_screen_height) / 100;
    
    /** card screen title height */
    public static final int HEADER_HEIGHT = ListHeader.VISIBLE_HEIGHT;
    
    /**
     * Default height of the pager. Should be smaller than the screen height (taking into account
     * the action bar and card screen title). Otherwise it will be automatically reduced to fit
     */
    public static int calculateDefaultPagerHeight(AbstractScreen screen) {
        // The result is the smaller of the coefficient share of the screen and the height left
        // after the action bar, default margin and header. For example, with height 720,
        // coefficient 0.6, action bar 80, margin 20 and header 60, that is min(432, 560) = 432.
        return Math.min(Math.round(screen.getHeight() * DEFAULT_HEIGHT_COEFFICIENT), screen.getHeight() - (screen.getActionBarHeight() + MiscHelper.getDefaultMargin() + HEADER_HEIGHT));
    }

    public static int calculateTopSpaceHeight(AbstractScreen screen, int screenUsedHeight) {
        // The space left above the header. For example, 720 - 432 - 60 = 228. It is negative when
        // the used height plus the header exceeds the screen height.
        return screen.getHeight() - screenUsedHeight - HEADER_HEIGHT;
    }
    
    public static int calculateExtraTopSpaceHeight(AbstractScreen screen) {
        // This truncates the same way as addExtraTopSpace, so the result matches the top space
        // once that pager height is applied.
        return calculateTopSpaceHeight(screen, (int)(screen.getHeight() * EXTRA_TOP_SPACE_PAGER_HEIGHT_KOEF));
    }

    /* fields */
    private Spinner mProgressBar;
    
    private SpinnerPopup mSpinnerPopup = new SpinnerPopup();
    /**
     * This runs after the spinner delay. The loading callbacks remove it, so the spinner appears
     * only when loading outlasts the delay.
     */
    private Runnable mShowProgressBar = new Runnable() {
        @Override
        public void run() {
            // visible
            mProgressBar.setVisibility(1);
        }
    };
    
    /** pager to scroll thought the cards */
    private HorizontalActorPager mPager;
    /** card titles view */
    protected ActorPagerHeader mTitlesHeader;
    
    public PagerScreen(GLListener context) {
        super(context);
        setLayoutWithGravity(false);
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        mProgressBar = new Spinner(null);
        mProgressBar.setDesiredSize(-2, -2);
        mProgressBar.setSpinnerStyle(Spinner.SpinnerStyle.LARGE);
        // hidden
        mProgressBar.setVisibility(3);
        addActor(mProgressBar);
        
        // create pager for scrolling through cards
        mPager = new HorizontalActorPager(null);
        // This calls the overridable height method. A subclass override runs here, before the
        // subclass's own onCreate body after its super call.
        mPager.setDesiredSize(-1, calculateDefaultPagerHeight());
        mPager.setActorChanged(this);
        mPager.setActorRecyclerListener(this);
        mPager.setUserNotifyFirstActiveChangedForce(true);
        addActor(mPager);
        
        // title header for cards
        mTitlesHeader = new ActorPagerHeader(null);
        addActor(mTitlesHeader);
    }
    
    /**
     * The top margin goes in the third margin argument. onLayout lays the pager out with its
     * margins, so both values apply from the next layout.
     */
    protected void setPagerPositionAndHeight(int topMargin, int height) {
        mPager.setDesiredSize(-1, height);
        mPager.setMargin(0, 0, topMargin, 0);
    }
    
    /**
     * Only the height changes here. getTopSpaceHeight then equals calculateExtraTopSpaceHeight for
     * this screen.
     */
    protected void addExtraTopSpace() {
        mPager.setDesiredSize(-1, (int)(getHeight() * EXTRA_TOP_SPACE_PAGER_HEIGHT_KOEF));
    }
    
    protected int calculateDefaultPagerHeight() {
        return calculateDefaultPagerHeight(this);        
    }
    
    /**
     * This uses the pager's current desired height, so it reflects the last
     * setPagerPositionAndHeight or addExtraTopSpace call.
     */
    public int getTopSpaceHeight() {
        return calculateTopSpaceHeight(this, mPager.getDesiredHeight());
    }
    
    /**
     * Set cancelability of the spinner popup.
     * @param cancelable true if the popup should be dismissed by the user cancel feature, false otherwise
     */
    protected void setSpinnerPopupCancelable(boolean cancelable) {
        mSpinnerPopup.setCancelable(cancelable);
    }
    
    @Override
    public void onHideView() {
        super.onHideView();
        // The popup is dismissed on hide so it does not stay up after this screen leaves view.
        mSpinnerPopup.dismiss();
    }
    
    /**
     * Called before the content of the screen is loading 
     */
    protected void onLoadingStarted() {
        // hide content and title
        mPager.setVisibility(3);
        mTitlesHeader.setVisibility(3);
        // show progress after short delay (give content some time to be loaded)
        GdxHelper.runOnGdxThread(mShowProgressBar, MiscHelper.getSpinnerShowDelay());
    }
    
    /**
     * Called when loading of the screen content is successful
     */
    protected void onLoadingCompleted() {
        // hide progress (if visible), show title and content        
        GdxHelper.removeRunnable(mShowProgressBar);
        // The pending show task is removed first. Otherwise it could still fire afterwards and
        // show the spinner over the loaded content.
        mProgressBar.setVisibility(3);
        mPager.setVisibility(1);
        mTitlesHeader.setVisibility(1);
    }
    
    /**
     * Called when loading of the screen content is failed
     */
    protected void onLoadingError() {
        // hide progress, title and content
        GdxHelper.removeRunnable(mShowProgressBar);
        // The pending task is removed for the same reason, so the spinner cannot appear after the
        // error.
        mProgressBar.setVisibility(3);
        mPager.setVisibility(3);
        mTitlesHeader.setVisibility(3);
    }
    
    /**
     * Show custom spinner popup
     * @see #setSpinnerPopupCancelable(boolean)
     */
    public void showSpinnerPopup() {
        mSpinnerPopup.show();
    }
    
    /**
     * Dismiss custom spinner popup
     */
    public void dismissSpinnerPopup() {
        mSpinnerPopup.dismiss();
    }
    
    /**
     * Titles adapter for card screen
     */
    protected void setTitlesAdapter(ListHeader.TitlesAdapter adapter) {
        mTitlesHeader.setAdapter(adapter);
    }
    
    /**
     * Update card titles
     */
    protected void updateTitles() {
        mTitlesHeader.updateTitles();
    }
    
    /**
     * Set pager adapter for card screen
     */
    public void setPagerAdapter(ActorPagerAdapter adapter, int activePage) {
        mPager.setAdapter(adapter);
        // This must follow setAdapter, because setActivePage checks the index against the new
        // adapter's item count. The header is attached last so it sees both.
        setActivePage(activePage);
        mTitlesHeader.setActorPager(mPager);
    }
    
    /**
     * Smoothly scroll pager to specified index {@link ActorPager#smoothScrollToIndex(int)}
     */
    protected void smoothScrollToIndex(int index) {
        mPager.smoothScrollToIndex(index);
    }
    
    /**
     * Set active page in the pager (index will be checked)
     */
    protected void setActivePage(int index) {
        ListAdapter adapter = mPager.getAdapter();
        // An index with no adapter or out of range is ignored silently, and the pager keeps its
        // current active index.
        if (adapter != null && index >= 0 && index < adapter.getItemCount()) {
            mPager.setActiveIndex(index);
        }        
    }
    
    /**
     * @return active page index in the pager
     */
    protected int getActivePageIndex() {
        return mPager.getActiveIndex();
    }
    
    /**
     * @return active page in the pager
     */
    protected Actor getActivePage() {
        return mPager.getActiveActor();
    }
    
    @Override
    public void onActorChanged(int position, int activeIndex, Actor prevActor, Actor currActor) {
        // nothing
    }
    
    @Override
    public void onActorRecycled(AbsList list, Actor item) {
        // nothing
    }
    
    @Override
    public void onLayout(int width, int height) {
        getLayouter(mPager).withMargins().layout();
        // The header is placed relative to the pager, so the pager must be laid out first.
        getLayouter(mTitlesHeader).aboveWithMargins(mPager);
        getLayouter(mProgressBar).centerIn(getScreenGroup());
    }
    
    @Override
    public boolean keyDown(int keycode, int character) {
        // The active card gets every key first. Vertical navigation is then swallowed even if
        // unhandled. Horizontal navigation reaches the pager only when the card declines it.
        if (GdxHelper.keyDown(getActivePage(), keycode, character))
            return true;
        
        if (Keys.isVertNav(keycode))
            return true;
        if (Keys.isHorzNav(keycode) && GdxHelper.keyDown(mPager, keycode, character))
            return true;
        
        return super.keyDown(keycode, character);
    }
    
    @Override
    public boolean keyUp(int keycode) {
        // Key-ups go only to the active card, never to the pager, before falling back to the
        // screen.
        if (GdxHelper.keyUp(getActivePage(), keycode))
            return true;
        
        return super.keyUp(keycode);
    }
    
}
