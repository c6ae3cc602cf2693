/*
 * Presents channels grouped by category as pager pages, one vertical channel list per non-empty
 * category, with a label above the page titles showing the current category's channel count.
 * onCreate starts loading through the screen's own ChannelCategoriesCache. Results arrive through
 * the observer that is registered while the view is shown. onNext rebuilds the pager adapter and
 * ends the loading state, while onError asks the cache for another update.
 */
package tv.privara.frontstagesdk.channel.management;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.ChannelCategoriesCache;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.screens.PagerScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ChannelLogo;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;

public class ChannelCategoriesScreen extends PagerScreen implements ResponseCache.Observer {

    private TextActor mChannelCountLabel;

    /**
     * Snapshot of the non-empty categories, taken on each update. The pager adapter and
     * onActorChanged both index into it, so it is replaced before the new adapter is set.
     */
    List<CategoryModel> mCategories;

    private ChannelCategoriesCache mCache;

    public ChannelCategoriesScreen(GLListener glListener) {
        super(glListener);
        mCache = new ChannelCategoriesCache();
    }

    @Override
    public void onCreate(GLIntent starter) {
        super.onCreate(starter);
        setHubButton(true);
        setQuickChannelButton(true);
        mChannelCountLabel = new TextActor(null);
        mChannelCountLabel.setFontSize(ChannelLogo.LOUPE_FONT_SIZE);
        mChannelCountLabel.setMargin(0, 0, MiscHelper.getDefaultMargin(), 0);
        addActor(mChannelCountLabel);
        // Starts the category fetch and puts the screen into its loading state until onNext calls
        // onLoadingCompleted.
        mCache.update();
        onLoadingStarted();
    }

    @Override
    public void onShowView() {
        super.onShowView();
        // Callbacks are requested on the Gdx thread, which is where update() rebuilds widgets. The
        // observer is removed again in onHideView.
        mCache.observeOnGdxThread(this);
    }

    @Override
    public void onHideView() {
        mCache.removeObserver(this);
        super.onHideView();
    }

    /**
     * Takes a fresh snapshot and installs a new pager adapter built on it each time the cache
     * delivers a response.
     */
    void update() {
        mCategories = mCache.getNotEmptyCategories();
        setPagerAdapter(new ActorPagerAdapter() {
            @Override
            public int getItemCount() {
                return mCategories.size();
            }

            @Override
            public CategoryModel getItem(int index) {
                return mCategories.get(index);
            }

            @Override
            public String getPageTitle(int index) {
                return getItem(index).name.toUpperCase();
            }

            @Override
            public Actor getActor(final int index, Actor discardedActor) {
                // A discarded page actor is returned unchanged, and a new list is built only when
                // none is offered. Each new list's adapter reads the channels of the category at
                // the captured index.
                return discardedActor == null ? ChannelsList.create(new ZappingAdapter(getGlListener()) {
                    @Override
                    protected List<ChannelModel> getChannels() {
                        return mCache.getChannelsByCategory(getItem(index).id);
                    }
                }) : discardedActor;
            }
        }, 0);
    }

    @Override
    public void onActorChanged(int prevActorIndex, int curActorIndex, Actor prevActor, Actor curActor) {
        // The count is read from the cache on each page change. For example, a category with 12
        // channels shows "(12)".
        CategoryModel curCategory = mCategories.get(curActorIndex);
        int categoryChannelsCount = mCache.getChannelsByCategory(curCategory.id).size();
        mChannelCountLabel.setText("(" + categoryChannelsCount + ")");
    }

    @Override
    public void onNext(Object response) {
        update();
        onLoadingCompleted();
    }

    @Override
    public void onError(ExceptionWithErrorCode exc) {
        // An error triggers another update, and the loading state stays on until a response
        // arrives through onNext.
        mCache.update();
    }

    @Override
    public void onLayout(int width, int height) {
        super.onLayout(width, height);
        getLayouter(mChannelCountLabel).
                aboveWithMargins(mTitlesHeader).
                centerHorizontalWithMargins(this);
        // After placing the label above the titles header, its y is reduced by the header's shift
        // to its visible top, so the label lines up with the visible part of the header.
        mChannelCountLabel.y -= mTitlesHeader.getShiftToVisibleTop();
    }
}
