/*
 * Hub row that shows the cached recommendations in a HubRecommendationsGroup and is expandable
 * only while the RecommendationsCache holds at least one entry.
 */
package tv.privara.frontstagesdk.cache.hub.rows;

import com.badlogic.gdx.scenes.scene2d.Actor;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.hubmenu.HubCircularHelper;
import tv.privara.frontstagesdk.hubmenu.HubRecommendationsGroup;

public class RecommendationsHubRow extends AbstractHubRow {

	private RecommendationsCache mRecommendationsCache;

	public RecommendationsHubRow(int rid) {
		super(rid);
		mRecommendationsCache = RecommendationsCache.getInstance();
	}

	@Override
	public Actor getActor(GLListener parent, Actor actor, HubCircularHelper helper) {

		// Runs on every call, whether the group is new or reused, so each opening is reported to
		// the tracker.
		RecommendationTracker.HubHelper.setRecommendedOpened();

		HubRecommendationsGroup group = (HubRecommendationsGroup) actor;

		if (group == null) {

			group = new HubRecommendationsGroup(parent);

			// Recommendations are read only when the group is created; a reused group keeps that
			// first snapshot.
			group.setItems(this, RecommendationsCache.getInstance().getRecommendations(), helper);
		} else {
			helper.updateActiveIndexForList(this, group.getItems());
		}

		return group;
	}

	@Override
	public boolean isExpandable() {
		return mRecommendationsCache.size() > 0;
	}
}
