/*
 * Builds a fixed set of tabs for an AbstractTabScreen from (id, name) pairs added through chained
 * newTab calls. The inner TabAdapter reads mTabs for titles and count and asks the TabCreator for
 * each page's actor. When there is no creator, or it returns null, the adapter reuses the recycled
 * view or creates an empty full-size FrameGroup. fill installs the adapter opened at the start
 * tab; clear empties the list and reinstalls the adapter.
 */
package tv.privara.frontstagesdk.tabs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;

public class StaticTabScreenHelper {
    public interface TabCreator {
        /**
         * Receives the position, the tab id given to newTab and the recycled actor, which may be
         * null; returning null selects the placeholder.
         */
        Actor getTab(int position, int id, Actor actor);
    }

    private static class Tab {
        public int id;
        public String name;

        public Tab(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private AbstractTabScreen mTabScreen;
    private int mStartTab = 0;
    private ArrayList<Tab> mTabs = new ArrayList<>();
    private TabCreator mTabCreator;
    /**
     * Reads mTabs directly, so titles and count follow the list's current contents.
     */
    private AbstractTabScreen.TabAdapter mAdapter = new AbstractTabScreen.TabAdapter() {
        @Override
        public String getPageTitle(int position) {
            return mTabs.get(position).name;
        }

        @Override
        public Actor getActor(int position, Actor convertView) {
            if (mTabCreator != null) {
                Actor tab = mTabCreator.getTab(position, mTabs.get(position).id, convertView);

                if (tab != null)
                    return tab;
            }

            // The placeholder is created only when nothing is recycled; a recycled view is
            // returned as is.
            if (convertView == null) {
                FrameGroup group = new FrameGroup(null);
                convertView = group;
                group.setDesiredSize(-1, -1);
            }

            return convertView;
        }

        @Override
        public int getItemCount() {
            return mTabs.size();
        }
    };

    public StaticTabScreenHelper(AbstractTabScreen tabScreen, TabCreator tabCreator, int startTab) {
        mTabScreen = tabScreen;
        mStartTab = startTab;
        mTabCreator = tabCreator;
    }

    /**
     * Appends in call order, which becomes the tab position; duplicate ids are not checked.
     */
    public StaticTabScreenHelper newTab(int tabId, String tabName) {
        mTabs.add(new Tab(tabId, tabName));
        return this;
    }

    /**
     * Reinstalls the adapter without a start tab, so the screen sees the emptied list.
     */
    public void clear() {
        mTabs.clear();
        mTabScreen.setAdapter(mAdapter);
    }

    /**
     * Call after the newTab calls to hand the tabs to the screen, opened on the start tab.
     */
    public void fill() {
        mTabScreen.setAdapter(mAdapter, mStartTab);
    }
}
