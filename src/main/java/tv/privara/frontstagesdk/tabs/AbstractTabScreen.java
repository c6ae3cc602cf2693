/*
 * A pager screen whose pages are tabs, which tells each Tab page when it becomes visible or
 * hidden. Showing or hiding the screen forwards to the current tab. A page change hides the old
 * page, shows the new one and then calls the onTabChanged hook. Replacing the adapter hides the
 * current tab before the new pages are installed.
 */
package tv.privara.frontstagesdk.tabs;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.screens.PagerScreen;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;

public abstract class AbstractTabScreen extends PagerScreen {
	public static abstract class TabAdapter extends ActorPagerAdapter {}
	protected TabAdapter mTabAdapter;

	public AbstractTabScreen(GLListener listener) {
		super(listener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
	}

	/**
	 * Passed to setPagerAdapter by the one-argument setAdapter. Subclasses override it to open on
	 * a chosen tab.
	 */
	protected int getStartTabIndex() {
		return -1;
	}

    public Actor getCurrentTab() {
		// Returns null before any adapter is set, or when the active index is past the adapter's
		// item count.
		if (mTabAdapter == null || getActivePageIndex() >= mTabAdapter.getItemCount())
			return null;

    	return getActivePage();
    }
	
    public void setAdapter(TabAdapter adapter) {
		setAdapter(adapter, getStartTabIndex());
    }

	public void setAdapter(TabAdapter adapter, int startIndex) {
		// The outgoing tab is told it is hidden before its adapter is replaced.
		Actor currentTab = getCurrentTab();
		if (currentTab instanceof Tab)
			((Tab) currentTab).onTabHide();

		mTabAdapter = adapter;
		setPagerAdapter(mTabAdapter, startIndex);
    }

    @Override
    public void onShowView() {
        super.onShowView();
        Actor currentTab = getCurrentTab();
        if (currentTab instanceof Tab)
            ((Tab) currentTab).onTabShown();
    }

    @Override
    public void onHideView() {
        super.onHideView();
        Actor currentTab = getCurrentTab();
        if (currentTab instanceof Tab)
            ((Tab) currentTab).onTabHide();
    }

    protected void onTabChanged(int oldActiveLandingIndex, int newActiveLandingIndex) {}

	@Override
	public void onActorChanged(int previouslyActiveActorIndex, int newActorIndex, Actor previouslyActiveActor, Actor newActiveActor) {
		// Page changes are ignored until an adapter has been set, so onTabChanged only fires for
		// tab pages.
		if (mTabAdapter != null) {
			if (previouslyActiveActor instanceof Tab)
				((Tab) previouslyActiveActor).onTabHide();

			if (newActiveActor instanceof Tab)
				((Tab) newActiveActor).onTabShown();

			onTabChanged(previouslyActiveActorIndex, newActorIndex);
		}
	}

}
