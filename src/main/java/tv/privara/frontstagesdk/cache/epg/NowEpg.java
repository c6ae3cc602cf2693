/*
 * Holds at most one ProgramModel per channel id in a map. Both add methods ignore null and
 * overwrite any program already stored for that channel, and getProgram returns null for channels
 * never added.
 */
package tv.privara.frontstagesdk.cache.epg;

import java.util.HashMap;

import tv.privara.frontstagesdk.model.ProgramModel;

public class NowEpg {
    private HashMap<Long, ProgramModel> mPrograms = new HashMap<Long, ProgramModel>();
    
    void addProgram(long channelId, ProgramModel program) {
        if(program != null) {
            mPrograms.put(channelId, program);
        }
    }
    
    void addCurrentProgram(long channelId, ProgramModel program) {
        if(program != null) {
            mPrograms.put(channelId, program);
        }
    }
    
    public ProgramModel getProgram(long channelId) {
        return mPrograms.get(channelId);
    }
}
