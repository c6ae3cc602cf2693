/*
 * Loads an episode's bookmarks, registers the episode through RegisterSvodRequest, and returns the
 * last bookmark in the list, or null when there is none.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import tv.privara.frontstagesdk.model.Bookmark;

/**
 * Get content item for playing
 */
public class PrepareEpisodeCommand extends BaseBatchRequest<Bookmark> {
    private static final String NAME = "prepareEpisode";

    private final long mEpisodeId;

    public PrepareEpisodeCommand(long episodeId) {
        super(NAME, episodeId);
        mEpisodeId = episodeId;
    }

    @Override
    public Bookmark execute() throws Exception {
            List<Bookmark> ss = exec(new GetBookmarkList(mEpisodeId));
            // Registration runs even when no bookmarks came back, and an exception from either
            // call stops the command.
            exec(new RegisterSvodRequest(mEpisodeId));

            if (ss != null && !ss.isEmpty()) {
                return  ss.get(ss.size() - 1);
            }
        return null;
    }

}
