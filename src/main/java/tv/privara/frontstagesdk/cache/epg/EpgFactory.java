/*
 * Builds new Epg values for one channel by merging freshly loaded programs into a cached Epg, and
 * trims a cached Epg to the days around now. A FULL load is placed by comparing its first and last
 * programs with the cached range, while FUTURE and PAST loads are appended or prepended. Merges
 * that take in programs close gaps with fixEpgHoles. The start and end blocked flags record
 * whether loading further back or further ahead should stop. Program lists are expected sorted by
 * start time.
 */
package tv.privara.frontstagesdk.cache.epg;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.util.Log;

class EpgFactory {

    /**
     * Evaluated in int arithmetic as 86,400,000, which stays below the int limit before widening
     * to long.
     */
    private static final long TRIM_PERIOD = 24 * 60 * 60 * 1000; // 24 hours

    /**
     * Null, empty or data-less Epgs are skipped or replaced rather than having their first and
     * last programs read.
     */
    private static boolean isInvalidEpg(Epg epg) {
        return epg == null || epg.size() == 0 || !epg.hasEpg();
    }
    
    public Epg add(long channelId, Epg epg, EpgCache.EpgPart epgPart, List<ProgramModel> programs) {
        if(epgPart == EpgCache.EpgPart.FULL) {
            return addFullEpg(channelId, epg, programs);
        } else {
            return addPartEpg(channelId, epg, epgPart, programs);
        }
    }
    
    /**
     * Keeps the programs that overlap the 24 hours either side of now, with both blocked flags
     * cleared. Example in hours from now: [-26,-25], [-25,-23], [-23,0], [0,24], [24,26]. The last
     * program ending at or before -24 is at index 0 and the first starting at or after +24 is at
     * index 4, so subList(1, 4) keeps the middle three.
     */
    public Epg trim(Epg epg) {
        if(isInvalidEpg(epg))
            return epg;
        
        List<ProgramModel> programs = epg.getPrograms();
        
        long currentTime = System.currentTimeMillis();
        long startTime = currentTime - TRIM_PERIOD;
        long endTime = currentTime + TRIM_PERIOD;
        
        int startIndex = getProgramIndexEndBefore(startTime, programs);
        int endIndex = getProgramIndexStartAfter(endTime, programs);
        
        if(endIndex == -1)
            endIndex = epg.size();
        
        // Pre-increment turns the last program ending before the window into the first one kept,
        // and a -1 becomes 0.
        return new Epg(epg.getChannelId(), new ArrayList<ProgramModel>(programs.subList(++startIndex, endIndex)), false, false);
    }
    
    private Epg addFullEpg(long channelId, Epg epg, List<ProgramModel> newPrograms) {
        if(newPrograms == null || newPrograms.isEmpty()) {
            return new Epg(channelId, null, true, true);
        }
        
        List<ProgramModel> resultPrograms = null;
        boolean startBlocked = false;
        boolean endBlocked = false;
        
        if(!isInvalidEpg(epg)) {
            List<ProgramModel> current = epg.getPrograms();
            
            ProgramModel currentStartProgram = epg.getFirstProgram();
            ProgramModel currentEndProgram = epg.getLastProgram();
            
            ProgramModel newStartProgram = newPrograms.get(0);
            ProgramModel newEndProgram = newPrograms.get(newPrograms.size() - 1);
            
            startBlocked = epg.isStartBlocked();
            endBlocked = epg.isEndBlocked();
            
            // When the new list lies wholly after, wholly before, or strictly beyond both ends of
            // the cached range, it replaces the cache and both flags clear.
            if(newStartProgram.startTime > currentEndProgram.endTime || 
                newEndProgram.endTime < currentStartProgram.startTime ||
                (newStartProgram.startTime < currentStartProgram.startTime && newEndProgram.endTime > currentEndProgram.endTime)) {
                resultPrograms = newPrograms;
                startBlocked = false;
                endBlocked = false;
            } else if(newStartProgram.startTime <= currentStartProgram.startTime) {
                resultPrograms = new ArrayList<ProgramModel>(current);
                
                resultPrograms.removeAll(newPrograms);
                resultPrograms.addAll(0, newPrograms);
                
                startBlocked = false;
            } else if(newEndProgram.endTime >= currentEndProgram.endTime) {
                resultPrograms = new ArrayList<ProgramModel>(current);
                
                resultPrograms.removeAll(newPrograms);
                resultPrograms.addAll(newPrograms);
                
                endBlocked = false;
            } else {
                // The new list lies inside the cached range, so it is spliced in where its first
                // program sits and both flags are kept.
                int index = current.indexOf(newStartProgram);
                if(index != -1) {
                    resultPrograms = new ArrayList<ProgramModel>(current);
                    
                    resultPrograms.removeAll(newPrograms);
                    resultPrograms.addAll(index, newPrograms);
                } else {
                    Log.w(Log.CONTROLLER, "Program not found in current epg");
                    // With no anchor found, the new list replaces the cache, and both ends become
                    // fetchable again.
                    resultPrograms = newPrograms;
                    startBlocked = false;
                    endBlocked = false;
                }
            }
        } else {
            resultPrograms = newPrograms;
        }

        // fixEpgHoles rewrites end times on the ProgramModel objects themselves, so cached
        // programs kept in the result change too.
        int holes = fixEpgHoles(resultPrograms);
        Log.eIf(Log.CONTROLLER, holes > 0, holes, "holes found in full EPG for cid: ", channelId);
        return new Epg(channelId, resultPrograms, startBlocked, endBlocked);
    }
    
    private Epg addPartEpg(long channelId, Epg epg, EpgCache.EpgPart epgPart, List<ProgramModel> programs) {
        if(isInvalidEpg(epg)) // not expected
            return epg;
        
        switch(epgPart) {
        case FUTURE:
            return addFutureEpg(channelId, epg, programs);
        case PAST: 
            return addPastEpg(channelId, epg, programs);
        default:
            return epg; // not expected
        }
    }

    private Epg addFutureEpg(long channelId, Epg epg, List<ProgramModel> programs) {
        // A blocked end makes later future loads do nothing until trim or a full load clears the
        // flag.
        if(epg.isEndBlocked())
            return epg;
        
        // An empty answer means there is nothing further ahead, so the end becomes blocked.
        if(programs == null || programs.isEmpty()) {
            return new Epg(channelId, epg.getPrograms(), epg.isStartBlocked(), true /*block more querying*/);
        }
        
        List<ProgramModel> newPrograms = new ArrayList<ProgramModel>(epg.getPrograms());
        newPrograms.addAll(programs);
        
        int holes = fixEpgHoles(newPrograms);
        Log.eIf(Log.CONTROLLER, holes > 0, holes, "holes found in part EPG for cid: ", channelId);
        
        return new Epg(channelId, newPrograms, epg.isStartBlocked(), false);
    }
    
    private Epg addPastEpg(long channelId, Epg epg, List<ProgramModel> programs) {
        // Mirrors addFutureEpg for the past. A blocked start ignores the load and an empty answer
        // blocks the start; otherwise the new programs go before the cached ones.
        if(epg.isStartBlocked())
            return epg;
        
        if(programs == null || programs.isEmpty()) {
            return new Epg(channelId, epg.getPrograms(), true /*block more querying*/, epg.isEndBlocked());
        }
        
        List<ProgramModel> newPrograms = new ArrayList<ProgramModel>(programs);
        newPrograms.addAll(epg.getPrograms());
        
        int holes = fixEpgHoles(newPrograms);
        Log.eIf(Log.CONTROLLER, holes > 0, holes, "holes found in part EPG for cid: ", channelId);
        
        return new Epg(channelId, newPrograms, false, epg.isEndBlocked());
    }
    
    /**
     * Scans from the end and returns the last index whose program ends at or before time, or -1 if
     * none does.
     */
    private int getProgramIndexEndBefore(long time, List<ProgramModel> programs) {
        // expected to be sorted by startTime
        for(int i = programs.size() - 1; i >= 0; --i) {
            if(programs.get(i).endTime <= time)
                return i;
        }
        return -1;
    }

    private int getProgramIndexStartAfter(long time, List<ProgramModel> programs) {
        int size = programs.size();
        // expected to sorted by startTime
        for(int i = 0; i < size; ++i) {
            if(programs.get(i).startTime >= time)
                return i;
        }
        return -1;
    }

    /**
     * For each neighbouring pair whose times do not meet, the earlier program's end is set to the
     * later one's start, which closes gaps and cuts overlaps alike; the number of changes is
     * returned. Example: 10:00-10:30 followed by 10:45-11:00 moves the first end to 10:45 and
     * returns 1. A null list, or one with fewer than two programs, returns 0.
     */
    private int fixEpgHoles(List<ProgramModel> list) {
        int count = 0;
        if(list != null) {
            int size = list.size();
            if(size >= 2) {
                // expected that list sorted ascending by startTime
                for(int i = 1; i < size; ++i) {
                    ProgramModel previous = list.get(i - 1);
                    ProgramModel current = list.get(i);
                    if(previous.endTime != current.startTime) {
                        ++count;
                        previous.endTime = current.startTime;
                    }
                }
            }
        }
        return count;
    }

}
