/*
 * Shows past search requests in a vertical expandable list and reruns one when it is touched. It
 * observes the shared SearchHistoryCache on the Gdx thread. Each onNext flattens the grouped
 * history into mCombined and installs a new text adapter over that list, and onError shows a
 * tagged popup. Showing the tab asks the cache to refresh only when it is empty. Because the
 * adapter wraps mCombined itself, list positions and mCombined indices coincide, which the click
 * handler relies on.
 */
package tv.privara.frontstagesdk.search.tabs;

import android.support.annotation.NonNull;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.cache.SearchHistoryCache;
import tv.privara.frontstagesdk.model.search.SearchHistory;
import tv.privara.frontstagesdk.search.SearchScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.SimpleTextLoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;

public class HistoryTab extends SearchScreen.Tab implements ResponseCache.Observer<List<SearchHistory>> {

    private SearchHistoryCache mSearchHistoryCache = SearchHistoryCache.getInstance();

    /**
     * Holds one entry per request across all history groups, in response order; both the adapter
     * and the click handler index into it.
     */
    private List<HistoryRequest> mCombined = new ArrayList<>();
    /**
     * Tags error popups so onTabHide can remove just this tab's messages.
     */
    private String ERROR_MSG_TAG = PopupMessage.makeTag(HistoryTab.class, "ERROR_MSG_TAG");

    private VerticalExpandableList mHistoryRequests;

    /**
     * Example: group A with requests [x, y] and group B with [z] give [(A,x), (A,y), (B,z)]. A
     * null response leaves the list empty.
     */
    private void setupHistory(List<SearchHistory> response) {
        mCombined.clear();
        if (response != null) {
            for (SearchHistory item : response) {
                for (String request : item.requestArray) {
                    mCombined.add(new HistoryRequest(item.groupId, request));
                }
            }
        }
    }

    public HistoryTab(@NonNull SearchScreen screen) {
        super(screen);

        mHistoryRequests = new VerticalExpandableList(null);
        mHistoryRequests.setDesiredSize(-1, -1);
        mHistoryRequests.setActiveItemTouchable(false);
        mHistoryRequests.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
            @Override
            public boolean onExpandableItemClickListener(AbsList list, ExpandableLoupeListAdapter adapter, boolean touch, int position, Actor item, Actor expandedItem) {
                if (touch) {
                    String searchString = mCombined.get(position).request;
                    // Touch clicks rerun the stored request with false as the second argument,
                    // whereas SearchTab's submit passes true. The handler always returns false.
                    mSearchScreen.search(searchString, false);
                }
                return false;
            }
        });

        addActor(mHistoryRequests);

        // Registered last, once the list exists, since onNext sets the list's adapter.
        mSearchHistoryCache.observeOnGdxThread(this);
    }

    @Override
    public void onNext(List<SearchHistory> response) {
        setupHistory(response);
        // Creates a fresh adapter for each response, over the same mCombined list that
        // setupHistory has just refilled.
        mHistoryRequests.setAdapter(new SimpleTextLoupeListAdapter<HistoryRequest>(mCombined) {
            @Override
            protected String getText(int position) {
                return TextHelper.upperCaseString(((HistoryRequest) getItem(position)).request);
            }
        });
    }

    @Override
    public void onError(ExceptionWithErrorCode exception) {
        PopupMessagesController.show(exception, ERROR_MSG_TAG);
    }

    @Override
    public void onTabShown() {
        SearchHistoryCache.getInstance().updateIfEmpty();
    }

    @Override
    public void onTabHide() {
        PopupMessagesController.hideAllTags(ERROR_MSG_TAG);
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        return GdxHelper.keyDown(mHistoryRequests, keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return GdxHelper.keyUp(mHistoryRequests, keycode) || super.keyUp(keycode);
    }

    static class HistoryRequest {
        public int groupId;
        public String request;

        private HistoryRequest(int groupId, String request) {
            this.groupId = groupId;
            this.request = request;
        }
    }
}
