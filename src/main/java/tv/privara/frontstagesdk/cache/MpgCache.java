/*
 * Caches the program event list through ResponseCache, fetched with a program events request, and
 * narrows it to the events of the program now playing. The filter uses whatever list getValue()
 * holds when setPlayingContent is called and is not redone when that list changes later.
 */
package tv.privara.frontstagesdk.cache;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.model.ProgramEvent;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

/**
 * MPG. Events.
 * 
 */
public class MpgCache extends ResponseCache<List<ProgramEvent>> {

    public static final MpgCache INSTANCE = new MpgCache();

    private List<ProgramEvent> mEventsForContent;

    private MpgCache() {
    }

    public void setPlayingContent(ProgramModel content) {
        // Stays null, not empty, when there is no content, no list or no match; getEvents() passes
        // that null on, while hasAvailableEvents() checks for it.
        mEventsForContent = null;
        if (content != null) {
            List<ProgramEvent> events = getValue();
            if (events != null) {
                for (ProgramEvent e : events) {
                    if (e.getProgramId() == content.id) {
                        if (mEventsForContent == null) {
                            mEventsForContent = new ArrayList<ProgramEvent>();
                        }
                        mEventsForContent.add(e);
                    }
                }
            }
        }
    }

    public List<ProgramEvent> getEvents() {
        return mEventsForContent;
    }

    public boolean hasAvailableEvents() {
        return (mEventsForContent != null) && !mEventsForContent.isEmpty();
    }

    @Override
    protected void update(RequestResultReceiver resultReceiver) {
        RequestManager.getProgramEvents(resultReceiver, this);
    }

    public static MpgCache getInstance() {
        return INSTANCE;
    }

}
