/*
 * Splits the channel list from ChannelsCache into the categories fetched by this cache, keeping
 * only categories that have at least one channel. getNotEmptyCategories builds both the filtered
 * category list and the per-category channel lists, so getChannelsByCategory returns null until it
 * has been called.
 */
package tv.privara.frontstagesdk.cache;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.model.CategoryModel;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

public class ChannelCategoriesCache extends ResponseCache<List<CategoryModel>> {
	
	/**
	 * Pseudo-category ids that getChannelsByCategoryInternal handles before matching on
	 * categoryId.
	 */
	public static final int FAVORITES_CHANNELS_ID = -1;
	public static final int ALL_CHANNELS_ID = 0;
		
	private List<CategoryModel> mNotEmptyCategories;
	private SparseArray<List<ChannelModel>> mChannelsByCategories;
		
	@Override
	protected void update(RequestResultReceiver receiver) {
		RequestManager.getCategoryList(receiver, this);
	}
	
	public List<CategoryModel> getNotEmptyCategories() {
		// Both structures are replaced on every call, so lookups reflect the channel list as of
		// the last call.
		mNotEmptyCategories = new ArrayList<CategoryModel>();
		mChannelsByCategories = new SparseArray<List<ChannelModel>>();
		
		List<ChannelModel> channels;		
		for (CategoryModel categoryModel : getValue()) {
			channels = getChannelsByCategoryInternal(categoryModel.id);
			if (!channels.isEmpty()) {
				mNotEmptyCategories.add(categoryModel);
				mChannelsByCategories.put(categoryModel.id, channels);
			}
		}
		
		return mNotEmptyCategories;
	}
	
	public List<ChannelModel> getChannelsByCategory(int categoryId) {
		// Also null for a category that had no channels at the last rebuild.
		return mChannelsByCategories == null ? null : mChannelsByCategories.get(categoryId);
	}
	
	private List<ChannelModel> getChannelsByCategoryInternal(int id) {
		List<ChannelModel> modelList = ChannelsCache.getInstance().getFavoriteChannels();
		List<ChannelModel> requestedByIdChannelList = new ArrayList<>();
		
		if (id == ALL_CHANNELS_ID) {
			// Copies the whole list, so ALL_CHANNELS_ID matches every channel regardless of
			// categoryId.
			requestedByIdChannelList.addAll(modelList);
			
		} else if (id == FAVORITES_CHANNELS_ID) {
			for (ChannelModel channelModel : modelList) {
				if (channelModel.isFavorite()) {
					requestedByIdChannelList.add(channelModel);
				}
			}
		} else {
			for (ChannelModel channelModel : modelList) {
				if (id == channelModel.categoryId) {
					requestedByIdChannelList.add(channelModel);
				}
			}
		}
		
		return requestedByIdChannelList;
	}
	
}
