package tv.privara.frontstagesdk.cache;

import tv.privara.frontstagesdk.model.Bookmark;
import tv.privara.frontstagesdk.requests.RequestManager;

/**
 * Saves playback bookmarks on the server. The caller keeps the position in its own model, so
 * nothing is held here; each save is queued without a receiver, with this cache as owner.
 */
public class BookmarkCache {

    private static final BookmarkCache INSTANCE = new BookmarkCache();

    public static BookmarkCache getInstance() {
        return INSTANCE;
    }

    private BookmarkCache() {}

    /**
     * position is in milliseconds.
     */
    public void saveBookmark(long contentId, Bookmark.ContentType type, long position) {
        RequestManager.addBookmark(contentId, type, position, null, this);
    }
}
