/*
 * Builds channel search hits for service group 1. A channel is kept only when a household user is
 * present and the channel cache has an entry for its id.
 */
package tv.privara.frontstagesdk.model.search;

import org.json.JSONObject;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.Household;

public class ChannelSearchResult extends SearchResult<ChannelModel> {

	/**
	 * Set by initFilter while the base constructor runs. It has no field initializer on purpose:
	 * adding one would overwrite this value after super returns.
	 */
	private Household mHousehold;
	
	public ChannelSearchResult(JSONObject json) {
		super(json, 1);
	}
	
	@Override
	protected void initFilter() {
		mHousehold = TheApplication.getAuthManager().getUser();
	}
	
	@Override
	protected boolean shouldAddItem(ChannelModel item) {
		boolean inChannels = ChannelsCache.getInstance().getChannel(item.id) != null;
		return mHousehold != null && inChannels;
	}

	@Override
	protected ChannelModel getResult(JSONObject json) {
		return new ChannelModel(json);
	}
}
