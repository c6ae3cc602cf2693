package tv.privara.frontstagesdk.model.search;

import java.util.List;

/**
 * Past search strings of one search group (0 all, 1 channels, 2 programs, 3 VOD, 4 SVOD), in the
 * order the server lists them.
 */
public class SearchHistory {

	public final int groupId;
	public final List<String> requestArray;

	public SearchHistory(int groupId, List<String> requestArray) {
		this.groupId = groupId;
		this.requestArray = requestArray;
	}
}
