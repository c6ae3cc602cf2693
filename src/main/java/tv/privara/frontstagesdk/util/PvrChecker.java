/*
 * Decides whether a recording service can be offered for a program on a channel. The program must
 * be non-null, and the channel must be both PVR-enabled and subscribed. The program must report
 * that service as available, and the shared PvrCache must report it available too.
 * isPvrEnabledInRealTime picks the service from the program's timing type.
 */
package tv.privara.frontstagesdk.util;

import tv.privara.frontstagesdk.cache.orders.PvrCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;

public class PvrChecker {
    
    public static enum PvrType {SO, LXDTV, PVR}
    
    public static boolean isPvrEnabled(ChannelModel channel, ProgramModel program, PvrType serviceType) {
        // The channel is dereferenced before any other check, so callers must pass a non-null
        // channel; only a null program is turned into false.
        if (program == null || !channel.isPvrEnabled() || !channel.isSubscribed())
            return false;

        PvrCache pvrCache = PvrCache.getInstance();
        // serviceType is switched on directly, so it must not be null.
        switch (serviceType) {
            case SO:
                return program.isServiceAvailable("SO") && pvrCache.isSoAvailable();
            case LXDTV:
                return program.isServiceAvailable("LXDTV") && pvrCache.isLxdtvAvailable();
            case PVR:
                return program.isServiceAvailable("PVR") && pvrCache.isPvrAvailable();
            default:
                return false;
        }
    }
    
    /** Проверка по типу вещания самой программы. **/
    public static boolean isPvrEnabledInRealTime(ChannelModel channel, ProgramModel program) {
        if (program == null || !channel.isPvrEnabled() || !channel.isSubscribed())
            return false;

        // A previous program maps to LXDTV, the current one to SO and the next one to PVR; any
        // other type gives false.
        switch (program.getType()) {
            case ProgramModel.TYPE_PREV: return isPvrEnabled(channel, program, PvrType.LXDTV);
            case ProgramModel.TYPE_NOW: return isPvrEnabled(channel, program, PvrType.SO);
            case ProgramModel.TYPE_NEXT: return isPvrEnabled(channel, program, PvrType.PVR);
            default: return false;
        }
    }
}
