package tv.privara.frontstagesdk.cache.epg;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;

/**
 * Immutable epg data container. Consist of ChannelId and list of assosiated programs. Provides methods to
 * working with program list.
 */
public class Epg {

    /**
     * Creates new immutable Epg instance.
     * @param channelId The channel ID, associated with programs.
     * @param programs Program list
     * @param startBlocked Start of this epg is blocked
     * @param endBlocked End of this epg is blocked
     */
    public Epg(long channelId, List<ProgramModel> programs, boolean startBlocked, boolean endBlocked) {
        mChannelId = channelId;
        // The list is kept as passed, not copied. First and last program are worked out once,
        // below, so later changes to the list are not reflected in them.
        mPrograms = programs;
        mStartBlocked = startBlocked;
        mEndBlocked = endBlocked;
        updateInternalData();
    }

    /**
     * Returns assosiated channel id.
     */
    public final long getChannelId() {
        return mChannelId;
    }

    /**
     * Returns count of programs.
     */
    final int size() {
        List<ProgramModel> programs = getPrograms();
        return programs != null ? programs.size() : 0;
    }

    /**
     * Returns programs list
     */
    public final List<ProgramModel> getPrograms() {
        return mPrograms;
    }

    /**
     * Finds now program.
     * @return Program model or null, if not found
     */
    private ProgramModel findNowProgram() {
        // Assumes programs are sorted by ascending start time. The scan stops at the first program
        // that starts in the future.
        List<ProgramModel> programs = mPrograms;
        if (size() > 0) {
            long currentTime = System.currentTimeMillis();
            for (ProgramModel program : programs) {
                if (program.startTime > currentTime) {
                    // sorted, finished
                    return null;
                }
                // Both bounds are inclusive, so a program whose end time equals now still counts
                // as running.
                if (program.startTime <= currentTime && currentTime <= program.endTime) {
                    return program;
                }
            }
        }
        return null;
    }

    /**
     * Returns now program.
     * @return Program model or null, if not found
     */
    public ProgramModel getNowProgram() {
        // The cached program is reused while it is still running, which avoids a list scan on
        // every call. Without locking, two threads may both rescan, but they store the same
        // result.
        if (mLastNowProgram != null) {
            long currentTime = System.currentTimeMillis();
            if (mLastNowProgram.startTime <= currentTime && currentTime <= mLastNowProgram.endTime) {
                return mLastNowProgram;
            }
        }
        mLastNowProgram = findNowProgram();
        return mLastNowProgram;
    }

    /**
     * Returns information, are there is a now program, or not.
     */
    public boolean hasEpg() {
        return getNowProgram() != null;
    }

    /**
     * Returns program by id.
     * @param programId
     * @return Program model or null, if not found
     */
    public ProgramModel getProgramById(long programId) {
        // Unlike size(), this iterates the list directly, so a null program list throws here.
        for (ProgramModel program : mPrograms) {
            if (program.id == programId) {
                return program;
            }
        }
        return null;
    }

    /**
     * Returns next program after passed.
     * @param previousProgram Program model
     * @return Program model or null if not found
     */
    public ProgramModel getNextProgram(ProgramModel previousProgram) {
        List<ProgramModel> programs = mPrograms;
        if (size() > 0) {
            // indexOf matches with equals(). The pre-increment moves to the following slot, so the
            // last program, or one not in the list, yields null.
            int position = programs.indexOf(previousProgram);
            if (position != -1 && ++position < size()) {
                return programs.get(position);
            }
        }
        return null;
    }

    /**
     * Returns program that starts after given time.
     * @param time Look program after this time.
     */
    public ProgramModel getProgramStartAfter(long time) {
        // Relies on start-time order: the first match is the earliest program starting at or after
        // the given time.
        for (ProgramModel program : mPrograms) {
            if (program.startTime >= time) {
                return program;
            }
        }
        return null;
    }

    /**
     * Returns program that starts before given time
     * @param time Look program before this time
     */
    public ProgramModel getProgramStartBefore(long time) {
        // Walks from the end, so the first match is the latest program starting at or before the
        // given time.
        for (ProgramModel program : Reversed.reversed(mPrograms)) {
            if (program.startTime <= time) {
                return program;
            }
        }
        return null;
    }

    private void updateInternalData() {
        if (size() > 0) {
            mFirstProgram = mPrograms.get(0);
            mLastProgram = mPrograms.get(mPrograms.size() - 1);
        } else {
            mFirstProgram = null;
            mLastProgram = null;
        }
    }

    /**
     * Returns first program
     */
    public ProgramModel getFirstProgram() {
        return mFirstProgram;
    }

    /**
     * Returns last program
     */
    public ProgramModel getLastProgram() {
        return mLastProgram;
    }

    /**
     * Returns first program start time
     * @return returns 0, if programs list is null or empty
     */
    long getFirstProgramStartTime() {
        // Returns 0 when there are no programs. Callers that subtract this from the current time
        // check size() first.
        return mFirstProgram != null ? mFirstProgram.startTime : 0;
    }

    /**
     * Returns last program end time
     * @return returns 0, if programs list is null or empty
     */
    long getLastProgramEndTime() {
        return mLastProgram != null ? mLastProgram.endTime : 0;
    }

    public final boolean isStartBlocked() {
        return mStartBlocked;
    }

    public final boolean isEndBlocked() {
        return mEndBlocked;
    }

    @Override
    public String toString() {
        return new StringBuilder(Log.printRef(this))
                .append('(')
                .append("channelId:").append(mChannelId)
                .append("programCount:").append(((mPrograms != null) ? mPrograms.size() : 0))
                .append("mStartBlocked:").append(mStartBlocked)
                .append("mEndBlocked:").append(mEndBlocked)
                .append(')')
                .toString();
    }

    private final long mChannelId;
    private final List<ProgramModel> mPrograms;
    private volatile ProgramModel mLastNowProgram; // last found now program, reused while it is still running
    private volatile ProgramModel mFirstProgram;
    private volatile ProgramModel mLastProgram;
    private final boolean mStartBlocked;
    private final boolean mEndBlocked;

    /**
     * A reverse view of the list, without copying it. remove() deletes from the underlying list.
     */
    private static class Reversed<T> implements Iterable<T> {

        private final List<T> original;

        public Reversed(List<T> original) {
            this.original = original;
        }

        public Iterator<T> iterator() {
            // Placing the cursor after the last element makes previous() yield items from the end.
            // On an empty list, hasNext() is false at once.
            final ListIterator<T> i = original.listIterator(original.size());

            return new Iterator<T>() {
                public boolean hasNext() {
                    return i.hasPrevious();
                }

                public T next() {
                    return i.previous();
                }

                public void remove() {
                    i.remove();
                }
            };
        }
        public static <T>Reversed<T> reversed(List<T> original) {
            return new Reversed<T>(original);
        }
    }

}
