/*
 * Shows the cached MPG program events as a horizontal poster carousel, with the focused event's
 * description and price beneath it. onCreate builds the widgets, and the list reports focus
 * changes to onActiveItemChanged, which rewrites the two text actors. A long click hands the
 * event's e-commerce URL to Android. onLayout centers the list and decorator vertically and stacks
 * the label and price below the decorator.
 */
package tv.privara.frontstagesdk.mpg;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.MpgCache;
import tv.privara.frontstagesdk.model.ProgramEvent;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.AbstractPosterAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;
import tv.privara.frontstagesdk.widget.list.decorator.PosterListDecorator;

public class MPGScreen extends AbstractScreen implements AbsList.ActiveItemChangeListener, AbsList.ItemClickListener {

	/**
	 * The adapter, the list height and the decorator all share this poster size, so the decorator
	 * frame matches one poster.
	 */
	public static final int POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.frame_poster_width);
	public static final int POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.frame_poster_height);
	
	private HorizontalList mProductList;
	private PosterListDecorator mListDecorator;
	private TextActor mLabel;
	private TextActor mPrice;
	
	public static GLIntent createIntent() {
		return new GLIntent(MPGScreen.class);
	}	

	public MPGScreen(GLListener listener) {
		super(listener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

		setHubButton(true);
		setQuickChannelButton(true);

		// The adapter gets its own list, filled from the cache's events at creation time; later
		// changes to the cache's collection do not reach this screen.
		ArrayList<ProgramEvent> events = new ArrayList<ProgramEvent>(MpgCache.getInstance().getEvents());
		
		mProductList = new HorizontalList(null);
		mProductList.setDesiredSize(-1, POSTER_HEIGHT);
		AbstractPosterAdapter<ProgramEvent> adapter = new AbstractPosterAdapter<ProgramEvent>(events, POSTER_WIDTH, POSTER_HEIGHT) {
			@Override
			protected String getSrcImageFile(ProgramEvent programEvent) {
				return programEvent.getThumbnailUrl();
			}
		};
		adapter.setLoadWithServer(false);
		mProductList.setAdapter(adapter);
		mProductList.setUserNotifyFirstActiveChangedForce(true);
		mProductList.setActorRecyclerListener(new WebImage.Recycler());
		mProductList.setActiveItemChangeListener(this);
		mProductList.setItemClickListener(this);
		addActor(mProductList);
		addKeyable(mProductList);
		
		mListDecorator = new PosterListDecorator(null);
		mListDecorator.setDesiredSize(POSTER_WIDTH, POSTER_HEIGHT);
		addActor(mListDecorator);
		
		mLabel = new TextActor(null);
		mLabel.setDesiredSize(-1, -2);
		mLabel.setAlignment(BitmapFont.HAlignment.CENTER);
		mLabel.setSingleLine(true);
		mLabel.setScrollHorizontal(true);
		mLabel.setMargin(MiscHelper.getDefaultMargin(), MiscHelper.getDefaultMargin(), 0, MiscHelper.getDefaultMargin());
		addActor(mLabel);
		
		mPrice = new TextActor(null);
		addActor(mPrice);
	}

	@Override
	public void onActiveItemChanged(AbsList parent, ListAdapter<?> adapter, int oldPosition, Actor oldItem, int position, Actor item) {
		ProgramEvent event = (ProgramEvent) adapter.getItem(position);
		mLabel.setText(event.getDescription());
		// String.format uses the default locale, so a price of 4.5 shows as "4.50 €" or "4,50 €"
		// depending on the device.
		mPrice.setText(String.format("%.2f €", event.getPrice()));
	}

	@Override
	public boolean onItemClickListener(AbsList parent, ListAdapter<?> adapter, boolean longClick, int position, Actor item) {
		// Only a long click is consumed; a short click returns false.
		if (longClick) {
			ProgramEvent event = (ProgramEvent) adapter.getItem(position);
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getEComUrl()));
	        // The activity is started from the application context rather than from an Activity,
	        // and Android requires NEW_TASK in that case.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        TheApplication.getAppContext().startActivity(intent);
	        return true;
		}
		
		return false;
	}
	
	@Override
	public void onLayout(int width, int height) {
		getLayouter(mProductList).centerVerticalWithMargins(this);
		getLayouter(mListDecorator).centerIn(this).centerVerticalWithMargins(this);
		// The label is placed before the price because the price is positioned below it, so the
		// price's position depends on the label's height.
		getLayouter(mLabel).centerHorizontalWithMargins(this).belowWithMargins(mListDecorator);
		getLayouter(mPrice).centerHorizontalWithMargins(this).belowWithMargins(mLabel);
	}
}
