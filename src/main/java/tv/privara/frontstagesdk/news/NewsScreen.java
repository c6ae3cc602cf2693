/*
 * Shows all news in a pager with one page per sender, each page being an expandable list of that
 * sender's items. onCreate subscribes to NewsCache on the GDX thread, and onShowView starts the
 * loading indicator when updateIfEmpty returns true. Each onNext rebuilds the pager adapter from
 * the new SenderGrouppedNews and opens the page of the sender given to createIntent, while onError
 * ends loading and shows a popup. Clicking an item opens NewsDescriptionScreen for it.
 */
package tv.privara.frontstagesdk.news;

import android.support.annotation.Nullable;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Arrays;
import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.NewsCache;
import tv.privara.frontstagesdk.cache.ResponseCache;
import tv.privara.frontstagesdk.model.News;
import tv.privara.frontstagesdk.model.SenderGrouppedNews;
import tv.privara.frontstagesdk.screens.PagerScreen;
import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.DateListItem;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.pager.ActorPagerAdapter;

/**
 * All news, grouped by sender, at the Pager.
 */
public class NewsScreen extends PagerScreen implements ResponseCache.Observer<SenderGrouppedNews>{

    /**
     * Carries the sender whose page opens first; a null sender opens the first page.
     */
    private static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {

        // can be null
        private String mSender;

        ScreenConfigurator setSender(String sender) {
            mSender = sender;
            return this;
        }

        @Nullable
        String getSender() {
            return mSender;
        }
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        return (ScreenConfigurator)super.getScreenConfiguration();
    }

    public static GLIntent createIntent(){
        return createIntent(null);
    }

    public static GLIntent createIntent(String sender){
        GLIntent intent = new GLIntent(NewsScreen.class);
        intent.setScreenConfigurator(new ScreenConfigurator().setSender(sender));
        return intent;
    }

    public NewsScreen(GLListener listener) {
        super(listener);
    }

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
        NewsCache.INSTANCE.observeOnGdxThread(this);
    }

    /// Observer
    @Override
    public void onNext(final SenderGrouppedNews allNews) {
        // The start page is the sender's position in getSenders. For senders A, B, C and sender B
        // the index is 1, and with no sender it is 0. A sender missing from the array gives -1,
        // which is passed on unchanged.
        final int sendersStartIndex = getScreenConfiguration().getSender() != null ?
                Arrays.asList(allNews.getSenders()).indexOf(getScreenConfiguration().getSender()) : 0;

        // Every onNext replaces the whole adapter, so the pager always reflects the latest cache
        // content.
        setPagerAdapter(new ActorPagerAdapter() {
            @Override
            public int getItemCount() {
                return allNews.getSenders().length;
            }

            @Override
            public String getItem(int position) {
                return allNews.getSenderAt(position);
            }

            @Override
            public String getPageTitle(int position) {
                return TextHelper.upperCaseString(getItem(position));
            }

            @Override
            public Actor getActor(int position, Actor recycle) {
                // A recycled list is reused; otherwise one is built once. The adapter and click
                // listener are set again on every call, so a reused list never keeps another
                // sender's news.
                VerticalExpandableList list = (VerticalExpandableList) recycle;
                if(list == null){
                    list = new VerticalExpandableList(null);
                    list.setDesiredSize(-1, -1);
                    list.setAnimationListener(new DateListItem.AnimationListener(list));
                }

                final List<News> news = allNews.getNews(getItem(position));
                // When getNews returns null for this sender, the adapter is cleared so the page
                // shows an empty list.
                if(news != null){
                    list.setAdapter(new LoupeListAdapter() {
                        @Override
                        public News getItem(int position) {
                            return news.get(position);
                        }

                        @Override
                        public int getItemCount() {
                            return news.size();
                        }

                        @Override
                        public Actor onActorCreate(int position, boolean forExpanded) {
                            return new NewsListItem(forExpanded);
                        }

                        @Override
                        public void onActorBind(int position, Actor actor, boolean forExpanded) {
                            ((NewsListItem) actor).bind(getItem(position));
                        }

                        @Override
                        public boolean isExpandable(int position) {
                            return true;
                        }

                        @Override
                        public Actor getExpandedActor(int position, Actor recycle) {
                            // Each item expands to a TextActor holding its text in one to three
                            // lines, ellipsized.
                            TextActor view = (TextActor) recycle;
                            if(view == null){
                                view = new TextActor(null);
                                view.setEllipsis(true);
                                view.setResourceFontSize(R.dimen.default_font_size_large);
                                view.setLineCount(1, 3);
                                // Margins scale with the screen width; at 1920 pixels the first
                                // two are 288 and 96.
                                view.setMargin((int)(getMeasuredWidth() * 0.15f), (int)(getMeasuredWidth() * 0.05f), MiscHelper.getDefaultMargin(), 0);
                            }
                            view.setText(getItem(position).getText());
                            return view;
                        }
                    });
                } else {
                    list.setAdapter((ExpandableLoupeListAdapter)null);
                }

                list.setActiveItemTouchable(false);

                list.setExpandableItemClickListener(new VerticalExpandableList.ExpandableItemClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public boolean onExpandableItemClickListener(AbsList list, ExpandableLoupeListAdapter adapter,
                                                                 boolean isActor, int position,
                                                                 Actor actor, Actor along) {
                        // When isActor is true, the click opens the description and is consumed;
                        // otherwise false is returned and the click is left unhandled.
                        if(isActor) {
                            mListener.startScreen(NewsDescriptionScreen.createIntent((News)adapter.getItem(position)));
                            return true;
                        }
                        return false;
                    }
                });

                return list;
            }
        }, sendersStartIndex);
        // Ends the loading state only after the new adapter is in place.
        onLoadingCompleted();
    }

    @Override
    public void onError(ExceptionWithErrorCode error) {
        onLoadingError();
        PopupMessagesController.show(error, PopupMessage.PopupType.SCREEN);
    }
    /// Observer

    @Override
    public void onShowView() {
        super.onShowView();
        // The loading indicator is shown only when updateIfEmpty returns true, so returning to the
        // screen with cached news shows no indicator.
        if(NewsCache.INSTANCE.updateIfEmpty()){
            onLoadingStarted();
        }
    }
}
