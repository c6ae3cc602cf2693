/*
 * Builds the expandable hub row shown as a HubAssetsExpandedGroup whose entries are, in order, up
 * to seven cached recommendations, a search entry, one entry per live VOD service and a media
 * library entry. getActor builds the list and the group only when no actor is passed in; later
 * calls reuse the group and only refresh its active index through the helper. The default index is
 * looked up only while building, so setDefaultId has to be called before the first getActor to
 * take effect.
 */
package tv.privara.frontstagesdk.cache.hub.rows;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.cache.hub.DefaultHubItemClickListener;
import tv.privara.frontstagesdk.cache.hub.HubAssetItemModel;
import tv.privara.frontstagesdk.cache.hub.HubItemModel;
import tv.privara.frontstagesdk.cache.hub.VodServicesHubItemClickListener;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.cache.vod.services.UIVodServiceInfo;
import tv.privara.frontstagesdk.hubmenu.HubAssetsExpandedGroup;
import tv.privara.frontstagesdk.hubmenu.HubCircularHelper;
import tv.privara.frontstagesdk.model.Recommendation;

public class AssetsHubRow extends AbstractHubRow {

	/**
	 * Caps the recommendation entries: with ten cached recommendations the first seven are used,
	 * and with three all three are used.
	 */
	private static final int MAX_RECOMMENDS_COUNT = 7;
	public static final int INVALID_ID			  = -1;

	/**
	 * Stays INVALID_ID until setDefaultId is called, so no entry matches and the base default
	 * index stays 0.
	 */
	private int mDefaultId = INVALID_ID; // invalid hub item id

	public AssetsHubRow(int rid) {
		super(rid);
	}

	@Override
	public boolean isExpandable() {
		return true;
	}

	@Override
	public Actor getActor(GLListener parent, Actor actor, HubCircularHelper helper) {

		// The cast relies on a non-null actor being a group returned by an earlier call to this
		// method.
		HubAssetsExpandedGroup group = (HubAssetsExpandedGroup) actor;

		if(group == null) {
			group = new HubAssetsExpandedGroup(parent);
			List<HubAssetItemModel> list = getItems();
			setupDefaultIndex(list);
			group.setItems(this, list, helper);
		} else {
			// Reusing the group keeps the entries built the first time, so changes in the caches
			// or services are not picked up here.
			helper.updateActiveIndexForList(this, group.getItems());
		}

		return group;
	}

	private List<HubAssetItemModel> getItems() {
		List<HubAssetItemModel> list = new ArrayList<HubAssetItemModel>();
		List<Recommendation> recommendations = RecommendationsCache.getInstance().getRecommendationAssets();

		// With no cached recommendations, the list starts with the search entry.
		if (recommendations != null) {
			List<Recommendation> subList = recommendations.size() >= MAX_RECOMMENDS_COUNT ? recommendations.subList(0, MAX_RECOMMENDS_COUNT) : recommendations;
			HubAssetItemModel item;

			for (Recommendation recommendation : subList) {
				item = new HubAssetItemModel(recommendation);
				list.add(item);
			}
		}

		list.add(new HubAssetItemModel(HubItemModel.create(4, R.string.hubmenu_item_search,
				R.drawable.special_hub_icon_search), new DefaultHubItemClickListener()));

		HubAssetItemModel item;

		// Entries follow the order of the VodServices list, and services whose isAlive() is false
		// get no entry.
		for (AbstractVodService service : VodServices.getInstance().getVodServices()) {
			if (service.isAlive()) {
				UIVodServiceInfo serviceInfo = service.getServiceInfo();
				item = new HubAssetItemModel(HubItemModel.create(
						23, serviceInfo.getName(), service.getSpecialHubIcon()),
						new VodServicesHubItemClickListener(service.getKey()));
				list.add(item);
			}
		}

		list.add(new HubAssetItemModel(HubItemModel.create(8, R.string.hubmenu_item_media,
				R.drawable.special_hub_icon_library), new DefaultHubItemClickListener()));

		return list;
	}

	public void setDefaultId(int defaultId) {
		mDefaultId = defaultId;
	}

	/**
	 * The first HubItem entry whose id equals mDefaultId sets the default index, and entries of
	 * other types are skipped. Positions count every entry, so with seven recommendations the
	 * search entry sits at index 7; with no match the index is left unchanged.
	 */
	private void setupDefaultIndex(List<HubAssetItemModel> list) {
		HubAssetItemModel model;
		int size = list.size();

		for (int i = 0; i < size; i++) {
			model = list.get(i);
			if (model.getType() == HubAssetItemModel.Type.HubItem)
				if (model.getHubItemModel().getId() == mDefaultId) {
					setDefaultIndex(i);
					break;
				}
		}
	}

}
