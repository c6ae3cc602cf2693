/*
 * A vertical group that shows a horizontal strip of posters for either VOD items or PVR
 * recordings, with a bold centered name line and a one-line description below it. A caller picks
 * the content kind through setVod or setPvr. Each of these runs init to build the children at that
 * kind's poster size, then installs the matching adapter. When the active poster changes, a
 * listener rewrites the name and description on the Gdx thread. Clicking the activated poster
 * opens an asset screen for a VOD item or plays a finished recording, and key events reach the
 * poster list before the group.
 */
package tv.privara.frontstagesdk.media.medialibrary;

import android.view.Gravity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.MediaItemModel;
import tv.privara.frontstagesdk.model.PvrOrderModel;
import tv.privara.frontstagesdk.model.VODShortItemModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

public class MediaLibraryExpandedGroup extends LinearGroup{
	
	// Posters sizes:
	static final int PVR_POSTER_WIDTH      = PosterAdapterFactory.PROGRAM_POSTER_WIDTH;
	/**
	 * init takes one of these width and height pairs, chosen by setVod or setPvr, to size the
	 * poster row and the decorator.
	 */
	static final int PVR_POSTER_HEIGHT     = PosterAdapterFactory.PROGRAM_POSTER_HEIGHT;
	static final int VOD_POSTER_WIDTH      = PosterAdapterFactory.VOD_SVOD_POSTER_WIDTH;
	static final int VOD_POSTER_HEIGHT     = PosterAdapterFactory.VOD_SVOD_POSTER_HEIGHT;
	
	/**
	 * Created by init, so it stays null until setVod or setPvr has run.
	 */
	private HorizontalList mPosterList;
	private TextActor mName;
	private TextActor mDescription;
	private PosterListDecorator mPosterListDecorator;
	
	/**
	 * Used by the click listener to start the asset screen and to reach the watching controller.
	 */
	private GLListener mGLListener;
	
	/**
	 * Only layout is set up here; the child actors are built later by init once the content kind
	 * is known.
	 */
	public MediaLibraryExpandedGroup(String name, GLListener glListener) {
		super(name);
		
		mGLListener = glListener;
		
		// Vertical orientation.
		setOrientation(1);
		setBaseLineAligned(true);
		// The same margin dimension spaces the stacked children and sets one of the group's
		// margins.
		setDividerSize(MiscHelper.getPixelDimen(R.dimen.default_components_margin));
		setMargin(0, 0, MiscHelper.getPixelDimen(R.dimen.default_components_margin), 0);
	}
	
	/**
	 * The children are added in this order: poster frame, then name, then description, and that
	 * order gives their top-to-bottom order. The listeners refer to mName and mDescription, which
	 * already exist by the time an adapter is set.
	 */
	private void init(int posterWidth, int posterHeight) {
		
		// Group for posters adapter and decorator.
		FrameGroup group = new FrameGroup(null);
		// The height is fixed to the poster height, so the list and the decorator overlaid in this
		// frame share one row.
		group.setDesiredSize(-1, posterHeight);
		// One margin equals PosterListDecorator.FOCUS_HEIGHT, which keeps extra room beside the
		// poster row.
		group.setMargin(0, 0, 0, PosterListDecorator.FOCUS_HEIGHT);
		group.setLayoutWithGravity(true);
		addActor(group);
		
		mPosterList = new HorizontalList(null);
		mPosterList.setDesiredSize(-1, -1);
		mPosterList.setGravity(Gravity.CENTER);
		mPosterList.setItemChildTouchable(true);
		mPosterList.setActiveItemTouchable(true);
		mPosterList.setBackgroundColor(Color.BLACK);
		// This also asks for notification of the first active item, so the text lines are filled
		// before the user moves.
		mPosterList.setUserNotifyFirstActiveChangedForce(true);
		mPosterList.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
			
			@Override
			public void onActiveItemChanged(AbsList absList, ListAdapter<?> adapter, int oldPosition, Actor oldActor, int newPosition, Actor newActor) {
				// Each item must be a MediaItemModel. Anything that is not a VODShortItemModel is
				// then cast to PvrOrderModel.
				final MediaItemModel mediaItemModel = (MediaItemModel) adapter.getItem(newPosition);
				
				// The text changes are posted to the Gdx thread, so the actors are updated there
				// whatever thread the listener runs on.
				GdxHelper.runOnGdxThread(new Runnable() {
					@Override
					public void run() {
						mName.setText(TextHelper.upperCaseString(mediaItemModel.getName()));
						
						if (mediaItemModel instanceof VODShortItemModel) {
							VODShortItemModel vod = (VODShortItemModel) mediaItemModel;
							// The VOD description comes from the service that VodServices picks
							// for this item, so different VOD kinds can word it differently.
							AbstractVodService  vodService = VodServices.getInstance().getVodService(vod);
							mDescription.setText(vodService.getLibraryDescription(vod));
						} else {
							PvrOrderModel pvr = (PvrOrderModel) mediaItemModel;
							mDescription.setText(pvr.getDescription());
						}
					}

				});

			}
		});
		
		mPosterList.setItemClickListener(new AbsList.ItemClickListener() {
			
			@Override
			public boolean onItemClickListener(AbsList absList, ListAdapter<?> adapter, boolean activated, final int position, Actor actor) {
				// A click on a poster that is not activated does nothing here.
				if (activated) {
					final Object item = adapter.getItem(position);
					
					if (item instanceof VODShortItemModel) {
						VODShortItemModel vodShortItemModel = (VODShortItemModel) item;
						mGLListener.startScreen(GLListener.getScreenFactory().createAssetScreenIntent(vodShortItemModel, true));
					} else {
						// endTime is compared as epoch milliseconds. For example, a recording
						// ending one second from now is ignored.
						PvrOrderModel pvrOrderModel = (PvrOrderModel) item;
						// Only finished recordings can be played.
						if (pvrOrderModel.endTime < System.currentTimeMillis())
							mGLListener.getWatchingController().playPVROrder(pvrOrderModel, true);
					}
				}
				// Returning false leaves the click reported as not consumed.
				return false;
			}
		});
		
		group.addActor(mPosterList);
		
		// Init poster decorator.
		mPosterListDecorator = new PosterListDecorator(null);
		mPosterListDecorator.setDesiredSize(posterWidth, posterHeight);
		mPosterListDecorator.setGravity(Gravity.CENTER);
		group.addActor(mPosterListDecorator);
		
		mName = new TextActor(null);
		mName.setDesiredSize(-1, -2);
		mName.setSingleLine(true);
		mName.setAlignment(BitmapFont.HAlignment.CENTER);
		// A name longer than one line scrolls sideways instead of wrapping.
		mName.setScrollHorizontal(true);
		mName.setFontStyle(TextActor.FontStyle.BOLD);
		mName.setResourceFontSize(R.dimen.media_library_item_name_font_size);
		addActor(mName);
		
		mDescription = new TextActor(null);
		mDescription.setDesiredSize(-2, -2);
		mDescription.setResourceFontSize(R.dimen.media_library_item_desciption_font_size);
		mDescription.setSingleLine(true);
		addActor(mDescription);
	}
	
	/**
	 * Sets VOD to expanded group.
	 */
	public void setVod(List<VODShortItemModel> vods) {
		// init runs before the adapter is set, so the list and its listeners exist when the items
		// arrive.
		init(VOD_POSTER_WIDTH, VOD_POSTER_HEIGHT);
		mPosterList.setAdapter(PosterAdapterFactory.getVodSvodPosterAdapter(vods));
	}
	
	/**
	 * Sets PVR to expanded group.
	 */
	public void setPvr(List<PvrOrderModel> pvrOrders) {
		init(PVR_POSTER_WIDTH, PVR_POSTER_HEIGHT);
		mPosterList.setAdapter(PosterAdapterFactory.getPVROrdersPosterAdapter(pvrOrders));
	}
	
	@Override
	public boolean keyDown(int keycode, int shortcutFlags) {
		// The poster list gets the key first; the group handles it only when the list returns
		// false.
		return GdxHelper.keyDown(mPosterList, keycode, shortcutFlags) || super.keyDown(keycode, shortcutFlags);
	}
	
	@Override
	public boolean keyUp(int keycode) {
		return GdxHelper.keyUp(mPosterList, keycode) || super.keyUp(keycode);
	}

}
