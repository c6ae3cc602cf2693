package tv.privara.frontstagesdk.controller.analytic;

import java.util.List;

/**
 * One batch of statistics events ready to send: its payload and the ids of the stored rows it
 * holds, which are deleted once it was sent.
 */
public interface BsReport {
    byte[] getBytes();
    List<Long> getIds();
    void clear();
}
