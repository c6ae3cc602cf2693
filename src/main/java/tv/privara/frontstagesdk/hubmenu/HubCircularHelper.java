/*
 * Remembers the last active index of each hub row, keyed by the row's raw name, so a rebuilt list
 * can return to the same position. A missing entry reads as INVALID and falls back to the row's
 * default index.
 */
package tv.privara.frontstagesdk.hubmenu;

import java.util.HashMap;

import tv.privara.frontstagesdk.cache.hub.rows.AbstractHubRow;
import tv.privara.frontstagesdk.widget.list.AbsList;

public class HubCircularHelper {
    static final int INVALID = -1;
    private HashMap<String, Integer> mIndexStore = new HashMap<>();

    public void store(String rawName, int activeIndex) {
        mIndexStore.put(rawName, activeIndex);
    }

    private int getIndex(String rawName) {
        Integer index = mIndexStore.get(rawName);
        return index == null ? INVALID : index;
    }

    /**
     * Example: with no entry and a default index of 3, this returns 3 and stores it; later calls
     * return the stored value. A stored -1 counts as absent.
     */
    public int getAndUpdateActiveIndex(AbstractHubRow row) {
        String rawName = row.getRawName();
        int extractedIndex = getIndex(rawName);
        int index = extractedIndex != -1 ? extractedIndex : row.getDefaultIndex();
        store(rawName, index);
        return index;
    }

    public void updateActiveIndexForList(AbstractHubRow row, AbsList list) {
        String rawName = row.getRawName();
        int extractedIndex = getIndex(rawName);
        int index = extractedIndex != -1 ? extractedIndex : row.getDefaultIndex();

        // Nothing happens when the list already shows the expected index; otherwise the adapter is
        // told its data changed before the index moves.
        if (list.getActiveIndex() != index) {
            list.getAdapter().notifyDataChanged();
            list.setActiveIndex(index);
            store(rawName, index);
        }
    }
}
