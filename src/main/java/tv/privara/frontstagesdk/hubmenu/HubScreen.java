/*
 * Top-level hub screen holding one full-screen HubList of rows taken from the HubBuilder
 * singleton. Rows are loaded on show only when the builder is not built or the list has no adapter
 * yet. They are wrapped in a circular adapter, and the active row is restored from the index that
 * onDestroy saves in HubBuilder. Hiding the screen marks recommendations as closed.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.hub.HubBuilder;
import tv.privara.frontstagesdk.cache.hub.rows.AbstractHubRow;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListCircularAdapter;

public class HubScreen extends AbstractScreen {

	private HubList mHubList;

	public HubScreen(GLListener listener) {
		super(listener);
	}

	@Override
	public void onCreate(GLIntent intent) {
		super.onCreate(intent);

		setQuickChannelButton(true);
		setHubButton(true, new Actor.ActorClickListener() {
			@Override
			public void onActorClicked(Actor actor) {
				getGlListener().bringToFront(GLListener.LayerType.WATCHING, false);
			}
		});

		mHubList = new HubList(null);
		mHubList.setDesiredSize(-1, -1);
		mHubList.setGravity(Gravity.CENTER);
		addActor(mHubList);

		// Registered as keyable so the hub list receives key input.
		addKeyable(mHubList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saved here and read back in updateHub, so a recreated screen reopens on the same row.
		HubBuilder.getInstance().setLastRowIndex(mHubList.getActiveIndex());
	}

	@Override
	public void onShowView() {
		super.onShowView();
		HubBuilder hubBuilder = HubBuilder.getInstance();
		// Reshowing an already built hub keeps the existing adapter and its position.
		if(!hubBuilder.isBuilt() || mHubList.getAdapter() == null)
			updateHub(hubBuilder.get());
	}

	@Override
	public void onHideView() {
		super.onHideView();
		RecommendationTracker.HubHelper.setRecommendedClosed();
	}

	private void updateHub(List<AbstractHubRow> rows) {
		ExpandableLoupeListCircularAdapter adapter = new ExpandableLoupeListCircularAdapter(new HubAdapter(getGlListener(), rows));
		mHubList.setAdapter(adapter);
		// The stored row index is narrowed to int before use.
		mHubList.setActiveIndex((int) HubBuilder.getInstance().getLastRowIndex());
	}
}
