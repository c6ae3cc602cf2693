/*
 * Presents a SearchResults object, passed in through ScreenConfigurator, as a vertical expandable
 * list of categories: channels, TV programs, movies and series. fill adds a category only when its
 * result list is not empty. The adapter builds each category's expanded content on demand,
 * choosing a result group by category id and feeding it that category's items. Key events reach
 * the list first and go to the base screen only when the list does not handle them.
 */
package tv.privara.frontstagesdk.search.results;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.search.SearchResults;
import tv.privara.frontstagesdk.search.tabs.AbstractSearchResultExpandedGroup;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;

public class SearchResultScreen extends AbstractScreen {

    /**
     * Category ids are stored in CategoryItem and switched on in getExpandedActor; MOVIES and
     * SERIALS share one group type.
     */
    private static final int CHANNELS = 0;
    private static final int PROGRAMS = 1;
    private static final int MOVIES = 2;
    private static final int SERIALS = 3;

    /**
     * Returns a fresh configurator; callers attach results to it with setSearchResults.
     */
    public static ScreenConfigurator getConfigurator() {
        return new ScreenConfigurator();
    }

    private VerticalExpandableList mCategoriesList;
    private SearchResults mSearchResults;


    public SearchResultScreen(GLListener listener) {
        super(listener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
        // Results must already be set on the configurator, because fill reads their lists
        // directly.
        mSearchResults = getScreenConfiguration().getSearchResults();

        mCategoriesList = new VerticalExpandableList(null);
        mCategoriesList.setDesiredSize(-1, -1);
        mCategoriesList.setGravity(Gravity.CENTER);
        addActor(mCategoriesList);

        fill();
    }

    private void fill(){
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        // The order of these checks sets the row order. For example, results holding only programs
        // and series give two rows, programs first.
        if(!mSearchResults.getChannelSearchResults().isEmpty()){
            items.add(new CategoryItem(
                    TextHelper.upperCaseString(TextHelper.getString(R.string.search_result_channel_title)),
                    CHANNELS, mSearchResults.getChannelSearchResults()));
        }
        if(!mSearchResults.getProgramSearchResults().isEmpty()){
            items.add(new CategoryItem(
                    TextHelper.upperCaseString(TextHelper.getString(R.string.search_result_tv_title)),
                    PROGRAMS, mSearchResults.getProgramSearchResults()));
        }
        if(!mSearchResults.getVodSearchResults().isEmpty()){
            items.add(new CategoryItem(
                    TextHelper.upperCaseString(TextHelper.getString(R.string.search_method_movie)),
                    MOVIES, mSearchResults.getVodSearchResults()));
        }
        if(!mSearchResults.getSVodSearchResults().isEmpty()){
            items.add(new CategoryItem(
                    TextHelper.upperCaseString(TextHelper.getString(R.string.search_method_series)),
                    SERIALS, mSearchResults.getSVodSearchResults()));
        }

        final SimpleTextLoupeListAdapter<CategoryItem> adapter = new SimpleTextLoupeListAdapter<CategoryItem>(items) {
            @Override
            protected String getText(int index) {
                return getItem(index).name;
            }

            @Override
            public Actor getExpandedActor(int index, Actor oldActor) {
                // Content is built once per row; a non-null oldActor is returned unchanged.
                if (oldActor == null) {
                    final CategoryItem categoryItem = getItem(index);
                    AbstractSearchResultExpandedGroup group = null;
                    // An id that matches no case leaves the group null, so a null oldActor is
                    // returned.
                    switch (categoryItem.id) {
                    case CHANNELS:
                        group = new ChannelResultGroup(getGlListener());
                        break;
                    case PROGRAMS:
                        group = new ProgramResultGroup(getGlListener());
                        break;
                    case MOVIES:
                    case SERIALS:
                        group = new VodSvodResultGroup(getGlListener());
                        break;
                    }
                    if (group != null) {
                        group.setDesiredSize(-1, -2);
                        // The list comes from the raw CategoryItem, and each group's setItems
                        // chooses its own poster size.
                        group.setItems(categoryItem.items);
                        oldActor = group;
                    }
                }
                return oldActor;
            }

            @Override
            public boolean isExpandable(int index) {
                // Every row made by fill has a non-empty list, so each row is expandable; super is
                // consulted only when items is null.
                return getItem(index).items != null || super.isExpandable(index);
            }
        };
        mCategoriesList.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // The cast holds only if the screen was started with this class's ScreenConfigurator.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public boolean keyDown(int keyCode, int count) {
        // The list sees the key first; super.keyDown runs only when the list returns false.
        return GdxHelper.keyDown(mCategoriesList, keyCode, count) || super.keyDown(keyCode, count);
    }
    
    @Override
    public boolean keyUp(int keyCode) {
        // Same order as keyDown: the list first, then the base screen.
        return GdxHelper.keyUp(mCategoriesList, keyCode) || super.keyUp(keyCode);
    }

    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator{
        /**
         * Null until setSearchResults is called.
         */
        private SearchResults mSearchResults;

        public SearchResults getSearchResults() {
            return mSearchResults;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public ScreenConfigurator setSearchResults(SearchResults searchResults) {
            mSearchResults = searchResults;
            return this;
        }
    }

    /**
     * fill creates these without a type argument, so items is read as a raw List.
     */
    private static class CategoryItem<T>{
        public String name;
        public int id;
        public List<T> items;

        public CategoryItem(String name, int id, List<T> items) {
            this.name = name;
            this.id = id;
            this.items = items;
        }
    }
}
