/*
 * Hub row backed by a list of HubItemModel entries filled through chained addItem calls. getActor
 * builds a HubExpandedGroup with margins from DP-scaled dimensions when no actor is given, and
 * otherwise only refreshes the active index of the existing group. The row counts as expandable
 * only once it holds at least one item.
 */
package tv.privara.frontstagesdk.cache.hub.rows;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.hub.HubItemModel;
import tv.privara.frontstagesdk.hubmenu.HubCircularHelper;
import tv.privara.frontstagesdk.hubmenu.HubExpandedGroup;
import tv.privara.frontstagesdk.util.SizeHelper;

public class HubRow extends AbstractHubRow {

	private List<HubItemModel> mItems = new ArrayList<HubItemModel>();

	public HubRow(int rid) {
		super(rid);
	}
	
	@Override
	public Actor getActor(GLListener parent, Actor actor, HubCircularHelper helper) {
		
		HubExpandedGroup group = (HubExpandedGroup) actor;
		
		// The group reads its entries from this row when setItems runs, so items added after the
		// first getActor are not shown by a reused group.
		if(group == null) {
			group = new HubExpandedGroup(null, parent);
			group.setDesiredSize(-1, - 2);
			
			int bottom = SizeHelper.getDPScaledDimen(R.dimen.hub_item_bottom_margin);
			int top    = SizeHelper.getDPScaledDimen(R.dimen.hub_item_top_margin);
			
			group.setMargin(0,0, bottom, top);
			group.setItems(this, helper);
		} else {
			helper.updateActiveIndexForList(this, group.getItems());
		}
		
		return group;
	}

	@Override
	public boolean isExpandable() {
		return mItems != null && mItems.size() > 0;
	}

	/**
	 * Returns this so rows can be built in one expression, e.g. new
	 * HubRow(rid).addItem(a).addItem(b).
	 */
	public HubRow addItem(HubItemModel model) {
		mItems.add(model);
		return this;
	}

	/** @return items list of HubRow */
	public List<HubItemModel> getItems() {
		return mItems;
	}

	/**
	 * Only the first item with a matching id counts; with no match the default index is left
	 * unchanged, so items must be added before this is called.
	 */
	public void setDefaultId(int defaultId) {
		for (HubItemModel model : mItems)
			if (model.getId() == defaultId) {
				setDefaultIndex(mItems.indexOf(model));
				break;
			}

	}

}
