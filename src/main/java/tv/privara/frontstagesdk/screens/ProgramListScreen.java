package tv.privara.frontstagesdk.screens;

import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.FadeOut;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.cache.epg.EpgCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.AbsListCircularAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.programlist.ProgramDataTracker;
import tv.privara.frontstagesdk.widget.programlist.ProgramList;

/**
 * This screen represents a List of TV programs for the current or selected channel. 
 * If the user is watching the TV, the list of programs by the current channel will be displayed. 
 * A list of all favorite channels is scrolled horizontally in the top bar. 
 * The list of programs will be updated according to the selected channel. 
 * There is also a title of the channel, its number and favorite icon if the channel is in favorites.
 */
public class ProgramListScreen extends AbstractScreen {
    
    /** time of fadeIn/fadeOut */
    private static final float FADE_DURATION = 0.25f;
    
    private static final int DEFAULT_MARGIN = MiscHelper.getPixelDimen(R.dimen.default_components_margin);
    private static final int LOGO_WIDTH = MiscHelper.getPixelDimen(R.dimen.channel_logo_width);
    private static final int LOGO_HEIGHT = MiscHelper.getPixelDimen(R.dimen.channel_logo_height);
    
    /** favorite channels list */
    private List<ChannelModel> mChannelList;
    /** scrollable list with channels */
    private HorizontalList mChannels;
    /** list of programs for a specific channel */
    private ProgramList mProgramList;
    /** displays active channel number */
    private TextActor mChannelNumber;
    /** displays active channel name */
    private TextActor mChannelName;
    /** displays favorite icon if channel is in favorites */
    private ImageActor mFavoriteIcon;
    /** tracks program data for the program list */
    private ProgramDataTracker mProgramDataTracker;
    
    public ProgramListScreen(GLListener context) {
        super(context);
    }
    
    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);
        setHubButton(true);
        setQuickChannelButton(true);
        
        // favorite channels
        mChannelList = ChannelsCache.getInstance().getFavoriteChannels();
        // Every actor is created only when there are favourites. Otherwise the fields stay null,
        // which is why onLayout and onShowView repeat this check.
        if (mChannelList != null && mChannelList.size() > 0) {
            // channel that should display this activity
            ChannelModel channel = getCurrentContent().getChannel();
            if (channel == null) {
                channel = ChannelsCache.getInstance().getFirstChannel();
            }
            int index = mChannelList.indexOf(channel);
            if (index < 0) {
                // the channel is hidden, so the first channel of the list is shown instead
                index = 0;
                channel = mChannelList.get(0);
            }
            final int activeIndex = index;
            // adapter for channel logo list
            final AbstractPosterAdapter<ChannelModel> adapter = new AbstractPosterAdapter<ChannelModel>(mChannelList, LOGO_WIDTH, LOGO_HEIGHT, activeIndex, 0) {
                @Override
                protected String getSrcImageFile(ChannelModel item) {
                    return item.srcImgFile;
                }               
            };
            adapter.setInBitmap(true);
            adapter.setResize(false);
            
            // channels list
            mChannels = new HorizontalList(null);
            mChannels.setDesiredSize(-1, LOGO_HEIGHT);
            final AbsListCircularAdapter circularWrapper = new AbsListCircularAdapter(adapter, true);
            mChannels.setAdapter(circularWrapper);
            mChannels.setMargin(0, 0, 0, getActionBarHeight() + DEFAULT_MARGIN);
            // top | left
            mChannels.setGravity(Gravity.TOP | Gravity.LEFT);
            mChannels.setActorRecyclerListener(new WebImage.Recycler());
            mChannels.setDividerSize(DEFAULT_MARGIN);
            mChannels.setActiveIndex(activeIndex);
            // During scrolling, only the number, name and favourite icon follow the active logo.
            // The program list changes once scrolling stops.
            mChannels.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
                @Override
                public void onActiveItemChanged(AbsList list, ListAdapter<?> adapter, int prevIndex, Actor prev, int nextIndex, Actor next) {
                    // The circular adapter exposes indices beyond the favourites count, so they
                    // are mapped back before indexing mChannelList.
                    nextIndex = circularWrapper.getRealIndex(nextIndex);
                    if (nextIndex < mChannelList.size()) {
                        ChannelModel ch = mChannelList.get(nextIndex);
                        if (ch != null) {
                            // update texts
                            mChannelNumber.setText(String.valueOf(ch.number));
                            mChannelName.setText(ch.getName());
                            updateFavIcon(ch);
                        }
                    }
                }
            });
            
            // A non-idle state fades the schedule out. The idle state loads the channel under the
            // cursor and fades back in, so passing channels are never loaded.
            mChannels.setScrollStateChangeListener(new AbsList.ScrollStateChangeListener() {
                @Override
                public void onScrollStateChanged(int scrollState) {
                    if (scrollState != AbsList.IDLE_SCROLL_STATE) {
                        // hide program data while user scrolling active channels
                        fadeOutContent();
                    } else {
                        // change channel and schedule new data on program list
                        mProgramList.setChannel(mChannelList.get(circularWrapper.getRealIndex(mChannels.getActiveIndex())));
                        // The tracker is re-pointed at the list after the channel changes, so it
                        // follows the new channel's programs.
                        mProgramDataTracker.setProgram(mProgramList);
                        // display new data
                        fadeInContent();
                    }
                }
            });
            addActor(mChannels);
            
            mChannelNumber = new TextActor(null);
            mChannelNumber.setDesiredSize(-2, -2);
            mChannelNumber.setResourceFontSize(R.dimen.default_font_size_medium);
            mChannelNumber.setGravity(Gravity.CENTER_HORIZONTAL);
            mChannelNumber.setText(String.valueOf(channel.number));
            addActor(mChannelNumber);
            
            mChannelName = new TextActor(null);
            mChannelName.setDesiredSize(-2, -2);
            mChannelName.setResourceFontSize(R.dimen.default_font_size_medium);
            mChannelName.setGravity(Gravity.CENTER_HORIZONTAL);
            mChannelName.setText(channel.getName());
            addActor(mChannelName);
            
            mFavoriteIcon = new ImageActor(null);
            // The icon height equals the name's font size, and horizontal aspect keeping derives
            // its width, so it lines up with the text.
            mFavoriteIcon.setDesiredSize(-2, (int) mChannelName.getFontSize());
            mFavoriteIcon.setKeepAspect(ImageActor.KeepAspect.Horizontal);
            mFavoriteIcon.setMargin(MiscHelper.getDefaultMargin(), 0, 0, 0);
            mFavoriteIcon.setImageResource(R.drawable.favorite_icon);
            updateFavIcon(channel);
            mFavoriteIcon.setVisibility(channel.isFavorite() ? 1 : 3);
            addActor(mFavoriteIcon);
            
            mProgramList = new ProgramList(null, getGlListener());
            // The program list takes the screen height left after the channel strip and its
            // margin.
            mProgramList.setDesiredSize(-1, getHeight() - mChannels.getDesiredHeight() - mChannels.getTopMargin());
            mProgramList.setChannel(channel);
            mProgramList.setMargin(0, 0, 0, DEFAULT_MARGIN);
            mProgramList.setMarkFuturePrograms(false);
            addActor(mProgramList);
            
            mProgramDataTracker = new ProgramDataTracker(this);
            mProgramDataTracker.setProgram(mProgramList);
        }
    }
    
    @Override
    public void onLayout(int changed, int screenHeight) {
        if (mChannelList != null && mChannelList.size() > 0) {
            // channel number and name
            getLayouter(mChannelName).aboveWithMargins(mChannels);
            // The name is laid out before the number because the number is placed above the name.
            // The icon then aligns to the number.
            getLayouter(mChannelNumber).aboveWithMargins(mChannelName);
            // favorite icon 
            getLayouter(mFavoriteIcon).alignExternalCenter(mChannelNumber).toRightOf(mChannelNumber);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reset previous exception
        EpgCache.getInstance().setTrimExceptionChannelId(-1L);
    }
    
    @Override
    public void onShowView() {
        super.onShowView();
        // update all expanded items
        if (mProgramList != null) {
            // mProgramList is null when there were no favourites at creation.
            mProgramList.updateExpanded();
        }
    }
    
    /**
     * Update favorite icon for retrieved channel
     * @param channel
     */
    private void updateFavIcon(ChannelModel channel) {
        mFavoriteIcon.setVisibility(channel.isFavorite() ? 1 : 3);
    }
    
    /**
     * Hide active channel program data
     */
    private void fadeOutContent() {
        // Running fades are cleared first, so a quick scroll stop and start does not leave two
        // opposite fades acting together.
        mProgramList.clearActions();
        mProgramList.action(FadeOut.$(FADE_DURATION));
        mProgramDataTracker.setHide(true);
    }

    /**
     * Show active channel program data
     */
    private void fadeInContent() {
        mProgramList.clearActions();
        mProgramList.action(FadeIn.$(FADE_DURATION));
        mProgramDataTracker.setHide(false);
    }
    
    @Override
    public boolean keyDown(int keycode, int character) {
        // first process left/right navigation on the channels list
        if (Keys.isHorzNav(keycode) && GdxHelper.keyDown(mChannels, keycode, character))
            return true;
        // then process any navigation
        if (GdxHelper.keyDown(mProgramList, keycode, character))
            return true;
        
        return super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Key-ups follow the same routing as key-downs, so the widget that took a press also
        // receives its release.
        if (Keys.isHorzNav(keycode) && GdxHelper.keyUp(mChannels, keycode))
            return true;
        if (GdxHelper.keyUp(mProgramList, keycode))
            return true;
        
        return super.keyUp(keycode);
    }

}
