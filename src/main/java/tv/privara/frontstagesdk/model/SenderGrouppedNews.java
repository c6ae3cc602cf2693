/*
 * Splits a list of news into groups keyed by sender name and keeps a sorted array of those names
 * for display by index. Items that are not individual share one group under a localized common
 * label, which is always sorted first. Individual items with no sender fall under a localized
 * anonymous label. The common label is tracked by reference identity, so getNews only returns the
 * common group when given the exact string instance returned by getSenders or getSenderAt.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;

public class SenderGrouppedNews {
	private final List<News> mMainNews;
	private final HashMap<String, List<News>> mOtherNews;
	private final String[] mSenders;

	public SenderGrouppedNews(News... news) {
		this(Arrays.asList(news));
	}
	
	public SenderGrouppedNews(List<News> news) {
		if (news == null) {
			throw new IllegalArgumentException();
		}
		
		String anonymous = TextHelper.getString(R.string.help_news_method_anonymous);
		String common = TextHelper.getString(R.string.help_news_method_common);
		HashMap<String, List<News>> senderMap = new HashMap<String, List<News>>();
		List<News> personal = null;
		for (News item : news) {
			String sender = item.isIndividual() ? item.getSender() : common;
			if (sender == null)
				sender = anonymous;
			// Identity comparison: only the common instance built above selects the separate
			// personal list, so an individual sender whose text merely equals the common label
			// still goes into the map.
			List<News> list = sender != common ? senderMap.get(sender) : personal;
			if (list == null) {
				list = new ArrayList<News>();
				if (sender == common) {
					personal = list;
				} else {
					senderMap.put(sender, list);
				}
			}
			list.add(item);
		}
		
		// One extra slot is reserved for the common label: toArray fills the map keys from index
		// 0, and the last slot is then overwritten with common. For example, two named senders
		// plus common gives capacity 3, with common at index 2 before sorting.
		int capacity = personal != null ? senderMap.size() + 1 : senderMap.size();
		String[] senders = senderMap.keySet().toArray(new String[capacity]);
		if (personal != null)
			senders[--capacity] = common;		
		final String commonNews = common;
		// the common sender always goes first
		Arrays.sort(senders, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {				
				// Compares by reference so the comparator agrees with the identity checks above;
				// all other names sort by String.compareTo.
				if (lhs == commonNews || rhs == commonNews) {
					if (lhs == rhs)
						return 0;
					else 
						return lhs == commonNews ? -1 : 1;
				}
				return lhs.compareTo(rhs);
			}
		});		
		
		mSenders = senders;		
		mMainNews = personal;		
		mOtherNews = senderMap;
	}
	
	public final List<News> getNews(String sender) {
		if (sender == null)
			return null;
		// After sorting, common sits at index 0 whenever the personal group exists, so the
		// identity check against mSenders[0] selects that group.
		if (mMainNews != null && sender == mSenders[0])
			return mMainNews;
		return mOtherNews != null ? mOtherNews.get(sender) : null;
	}
	
	/**
	 * Out-of-range indexes yield null instead of throwing; with an empty input list there are no
	 * senders at all.
	 */
	public final String getSenderAt(int index) {
		int count = mSenders != null ? mSenders.length : 0;
		return index >= 0 && index < count ? mSenders[index] : null;
	}
	
	public final String[] getSenders() {
		return mSenders;
	}
}
