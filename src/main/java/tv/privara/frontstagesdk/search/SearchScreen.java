/*
 * Builds a two-tab search screen, with an all-results search tab and a history tab, through a
 * StaticTabScreenHelper that calls back into getTab to create each tab's content. A tab calls
 * search, which starts a request with this screen as listener once the query is long enough and
 * otherwise shows a popup. onRequestFinished then opens the result screen with the returned
 * SearchResults or shows a not-found popup, and onRequestError shows the error. Both popups carry
 * tags, so they can be closed when the screen hides or the active tab changes.
 */
package tv.privara.frontstagesdk.search;

import android.support.annotation.NonNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.SearchHistoryCache;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.model.search.SearchResults;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.BaseRequest;
import tv.privara.frontstagesdk.search.tabs.HistoryTab;
import tv.privara.frontstagesdk.search.tabs.SearchTab;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;
import tv.privara.frontstagesdk.tabs.StaticTabScreenHelper;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class SearchScreen extends AbstractTabScreen implements StaticTabScreenHelper.TabCreator {
	
    /* Search tabs */
    public static final int TYPE_HISTORY = -1;
    /**
     * Tab ids passed to newTab and switched on in getTab; only TYPE_ALL and TYPE_HISTORY are
     * registered as tabs in onCreate.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_CHANNEL = 1;
    public static final int TYPE_TV = 2;
    public static final int TYPE_MOVIE = 3;
    public static final int TYPE_SERIES = 4;

    /**
     * A two-character query shows the short-query popup; three or more characters are sent to the
     * server.
     */
    private static final int MIN_SEARCH_LENGTH = 3;

    /**
     * Each tag names one popup so that hideAllTags can close exactly these two messages.
     */
    private static final String SHORT_MSG = PopupMessage.makeTag(SearchScreen.class, "SHORT_MSG");
    private static final String NO_FOUND_MSG = PopupMessage.makeTag(SearchScreen.class, "NO_FOUND_MSG");

    public static GLIntent createIntent() {
        return new GLIntent(SearchScreen.class);
    }

    private StaticTabScreenHelper mTabScreenHelper;

    public SearchScreen(GLListener listener) {
        super(listener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);

        // The helper must exist before tabs are added; fill at the end of the chain builds the
        // tabs in the order ALL then HISTORY, asking getTab for each one's content.
        mTabScreenHelper = new StaticTabScreenHelper(this, this, 0);
        mTabScreenHelper
                   .newTab(TYPE_ALL, TextHelper.getUpperCaseString(R.string.search_method_all))
                   .newTab(TYPE_HISTORY, TextHelper.getUpperCaseString(R.string.search_method_last))
                   .fill();
    }

    @Override
    public Actor getTab(int pageIndex, int tabId, Actor originalTab) {
        // Content is created only when the helper passes no existing tab; in any other case, or
        // for an unknown tabId, null is returned.
        if (originalTab == null) {
            switch (tabId) {
            case TYPE_ALL:
                return new SearchTab(this);
            case TYPE_HISTORY:
                return new HistoryTab(this);
            }
        }
        return null;
    }

    /**
     * Request for search results. Result will returned in the {@link #onRequestFinished(BaseRequest, String, Object,long, int)} method of this screen.
     * @param query search query
     * @param updateHistory if true query will be added to search history
     */
    public void search(String query, boolean updateHistory) {
        if (query != null) {
            if (query.length() >= MIN_SEARCH_LENGTH) {
                // Loading starts before the request; onLoadingCompleted or onLoadingError in the
                // callbacks below ends it.
                onLoadingStarted();
                // This screen is passed as listener, so failures arrive in onRequestError as well
                // as successes in onRequestFinished.
                RequestManager.search(TYPE_ALL, query, updateHistory, getResultReceiver(), this);
                AnalyticsManager.searchEvent(query);
                // The history cache is reset only when this query is meant to be stored in
                // history.
                if (updateHistory) {
                    SearchHistoryCache.getInstance().reset();
                }
            } else {
                // Queries shorter than MIN_SEARCH_LENGTH never reach the server; a null query does
                // nothing at all, not even a popup.
                PopupMessagesController.show(TextHelper.getUpperCaseString(R.string.search_error),
                        TextHelper.getUpperCaseString(R.string.search_error_short), SHORT_MSG);
            }
        }
    }

    @Override
    public void onRequestFinished(BaseRequest<?> request, String requestTag, Object data, long httpCode,
            int requestId) {
        super.onRequestFinished(request, requestTag, data, httpCode, requestId);
        onLoadingCompleted();
        // The data is cast to SearchResults, and a null result is handled the same way as an empty
        // one: both show the not-found popup.
        final SearchResults result = (SearchResults) data;
        if (result != null && !result.isEmpty()) {
            // Non-empty results leave this screen for a result screen built by the screen factory
            // from those results.
            startScreen(GLListener.getScreenFactory().createSearchResultScreenIntent(result));
        } else {
            PopupMessagesController.show(TextHelper.getUpperCaseString(R.string.search_error),
                    TextHelper.getUpperCaseString(R.string.search_error_not_found), NO_FOUND_MSG);
        }
    }

    @Override
    public void onRequestError(BaseRequest<?> request, String requestTag, ExceptionWithErrorCode e, long httpCode,
            int requestId) {
        super.onRequestError(request, requestTag, e, httpCode, requestId);
        onLoadingError();
        // The popup is built from the exception itself; the loading state was already ended by
        // onLoadingError.
        PopupMessagesController.show(e, PopupMessage.PopupType.SCREEN);
    }

    @Override
    public void onHideView() {
        super.onHideView();
        // Hiding the screen closes only the two popups tagged by this class.
        PopupMessagesController.hideAllTags(SHORT_MSG, NO_FOUND_MSG);
    }

    @Override
    public void onActorChanged(int oldPageIndex, int newPageIndex, Actor oldTab, Actor newTab) {
        super.onActorChanged(oldPageIndex, newPageIndex, oldTab, newTab);
        // Switching tabs closes the same popups, so a message raised on one tab does not stay over
        // the next.
        PopupMessagesController.hideAllTags(SHORT_MSG, NO_FOUND_MSG);
    }

    public void showSearchTab() {
        // Passes TYPE_ALL, which is 0, to setActivePage; the search tab is the first tab added in
        // onCreate.
        setActivePage(TYPE_ALL);
    }

    public void setSearchQuery(String searchQuery){
        // Only a SearchTab can take the text; on the history tab the query is dropped and an error
        // is logged.
        if (getCurrentTab() instanceof SearchTab) {
            ((SearchTab) getCurrentTab()).setSearchText(searchQuery);
        } else {
            Log.e(Log.APP,"search query can be set only on search tab");
        }
    }

    /**
     * Base class for search screen tab
     */
    public static abstract class Tab extends FrameGroup implements tv.privara.frontstagesdk.tabs.Tab {

        /**
         * Owning screen, available to subclasses through this protected field.
         */
        protected SearchScreen mSearchScreen;

        public Tab(@NonNull SearchScreen screen) {
            super(null);
            mSearchScreen = screen;
            setDesiredSize(-1, -1);
            setLayoutWithGravity(true);
        }
    }
}
