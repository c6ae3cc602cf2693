/*
 * Accumulates media-playback events into JSON reports, one per household and terminal id pair, and
 * keeps a running estimate of their serialized size. A caller opens an event with beginEv, adds
 * fields through the addEv methods, and closes it with endEv. endEv finds or creates the matching
 * report, appends the event object to the array for its media type and moves any collected ids
 * onto that report. Between beginEv and endEv the event's fields and size live in the mEv fields,
 * and every add method does nothing while no valid media type is set. The finished reports are
 * read back through getReports.
 */
package tv.privara.frontstagesdk.controller.analytic;

import android.os.Build;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.MathHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

class BsMediaReportBuilder {
    
    /**
     * Sentinel meaning no event is open; reset restores it, and every add method and endEv test
     * against it.
     */
    private final static int NO_MEDIA = Integer.MIN_VALUE;
    /**
     * Only these four codes pass isValidType, so beginEv ignores any other value.
     */
    private final static int MEDIA_LIVE = 1;
    private final static int MEDIA_PVR = 2;
    private final static int MEDIA_SVOD = 5;
    private final static int MEDIA_VOD = 3;
    
    private final static String MW_KEY = "mw";
    private final static String HH_KEY = "hh";
    private final static String APP_KEY = "app";
    private final static String TIME_KEY = "time";
    private final static String DEV_KEY = "device";
    private final static String DEV_TERMID_KEY = "id";
    private final static String DEV_OS_KEY = "os";
    private final static String DEV_TERMTYPE_KEY = "type";
    private final static String DEV_OSVER_KEY = "osVersion";
    private final static String LIVE_KEY = "live";
    private final static String SVOD_KEY = "svod";
    private final static String PVR_KEY = "pvr";
    private final static String VOD_KEY = "vod";
    private final static String PIP_KEY = "pip";
    private final static String MEMBER_KEY = "member";
    private final static String CONNTYPE_KEY = "connType";
    private final static String NETTYPE_KEY = "networkType";
    private final static String PVRTYPE_KEY = "type";
    private final static String MAXPAUSE_KEY = "maxPauseTime";
    private final static String CH_KEY = "ch";
    private final static String PROG_KEY = "prog";
    private final static String ASSET_KEY = "asset";
    private final static String FILE_KEY = "file";
    private final static String SRC_KEY = "src";
    private final static String STIME_KEY = "sTime";
    private final static String ETIME_KEY = "eTime";
    private final static String SCURPOS_KEY = "sCurPos";
    private final static String ECURPOS_KEY = "eCurPos";
    private final static String STREAM_KEY = "streamInfo";
    private final static String STREAM_AUDIOLANG_KEY = "audioLang";
    private final static String STREAM_SUBLANG_KEY = "subtitlesLang";
    private final static String STREAM_SOUNDENABLED_KEY = "soundEnabled";
    private final static String BITRATES_KEY = "bitrates";
    private final static String BITRATE_EPOCH_KEY = "time";
    private final static String BITRATE_VAL_KEY = "bitrate";
    
    /**
     * Created lazily by ensureReport, so it stays null until the first endEv with an open event;
     * it is package-visible and handed out as is by getReports.
     */
    List<BsReport> mReports;
    private JSONObject mEv;
    /**
     * Size estimate for everything committed into reports, including each report's header; it only
     * grows, since reset leaves it alone.
     */
    private int mSize;
    /**
     * Size estimate of the open event, folded into mSize by endEv and zeroed by reset.
     */
    private int mEvSize;
    private int mEvType = NO_MEDIA;
    /**
     * Stay -1 until beginEv succeeds with a positive heId; ensureReport uses them as the report
     * key.
     */
    private long mEvUid = -1;
    private long mEvTid = -1;
    private List<Long> mEvIds;
    
    public BsMediaReportBuilder() {
    }
    
    public List<BsReport> getReports() {
        return mReports;
    }
    
    /**
     * Discards the open event without committing it; committed reports and mSize are kept.
     */
    public void reset() {
        mEv = null;
        mEvSize = 0;
        mEvType = NO_MEDIA;
        mEvTid = -1;
        mEvUid = -1;
        if (mEvIds != null) {
            mEvIds.clear();
            mEvIds = null;
        }
    }
    
    public int getSize() {
        return mSize;
    }
    
    /**
     * Committed size plus the still-open event, so a caller can see roughly how large the output
     * gets once endEv runs.
     */
    public int getTotalSize() {
        return mEvSize + mSize;
    }
    
    /**
     * Ids are collected only while an event is open and are copied to the report at endEv;
     * duplicates are kept in the plain LinkedList.
     */
    public void addEvId(long id) {
        if (NO_MEDIA != mEvType) {
            if (mEvIds == null) {
                mEvIds = new LinkedList<Long>();
            }
            mEvIds.add(id);
        }
    }
    
    /**
     * A non-positive heId or an unknown type leaves the previous state untouched, and a successful
     * call does not clear mEv or mEvIds, so endEv or reset must run between events.
     */
    public void beginEv(int mediaType, long heId, long termId) {
        if ((0 < heId) && isValidType(mediaType)) {
            mEvType = mediaType;
            mEvUid = heId;
            mEvTid = termId;
        }
    }
    
    public void addEvMemeberId(long mid) throws JSONException {
        if ((0 < mid) && (NO_MEDIA != mEvType)) {
            // Java evaluates ensureEv() before reading mEvSize, so when the event object is first
            // created its reset of mEvSize to the empty-object cost happens before this entry is
            // added on top.
            mEvSize = put(ensureEv(), MEMBER_KEY, mid, mEvSize);
        }
    }
    
    public void addEvConnType(String type) throws JSONException {
        if ((null != type) && (NO_MEDIA != mEvType)) {
            mEvSize = put(ensureEv(), CONNTYPE_KEY, type, mEvSize);
        }
    }
    
    public void addEvNetType(String type) throws JSONException {
        if ((null != type) && (NO_MEDIA != mEvType)) {
            mEvSize = put(ensureEv(), NETTYPE_KEY, type, mEvSize);
        }
    }
    
    public void addEvEpoch(long start, long end) throws JSONException {
        if (NO_MEDIA == mEvType) return;
        // Epochs must be positive and are stored in seconds via MiscHelper.toSecs, while addEvPos
        // below also accepts zero.
        if (0 < start) mEvSize = put(ensureEv(), STIME_KEY, MiscHelper.toSecs(start), mEvSize);
        if (0 < end) mEvSize = put(ensureEv(), ETIME_KEY, MiscHelper.toSecs(end), mEvSize);
    }
    
    public void addEvPos(long start, long end) throws JSONException {
        // Playback positions are recorded only for PVR, VOD and SVOD; a zero position is kept
        // because the checks use >=.
        if ((MEDIA_PVR == mEvType) || (MEDIA_VOD == mEvType) || (MEDIA_SVOD == mEvType)) {
            if (0 <= start) mEvSize = put(ensureEv(), SCURPOS_KEY, MiscHelper.toSecs(start), mEvSize);
            if (0 <= end) mEvSize = put(ensureEv(), ECURPOS_KEY, MiscHelper.toSecs(end), mEvSize);
        }
    }
    
    public void addEvAssetId(long aid) throws JSONException {
        if (0 < aid) {
            // The same id is written as ch for live and PVR but as asset for SVOD and VOD.
            if ((MEDIA_LIVE == mEvType) || (MEDIA_PVR == mEvType)) {
                mEvSize = put(ensureEv(), CH_KEY, aid, mEvSize);
            } else if ((MEDIA_SVOD == mEvType) || (MEDIA_VOD == mEvType)) {
                mEvSize = put(ensureEv(), ASSET_KEY, aid, mEvSize);
            }            
        }
    }
    
    public void addEvFileId(long fid) throws JSONException {
        if (0 < fid) {
            // Live and PVR use prog, SVOD uses file, and VOD events drop the file id.
            if ((MEDIA_LIVE == mEvType) || (MEDIA_PVR == mEvType)) {
                mEvSize = put(ensureEv(), PROG_KEY, fid, mEvSize);
            } else if (MEDIA_SVOD == mEvType) {
                mEvSize = put(ensureEv(), FILE_KEY, fid, mEvSize);
            } 
        }
    }
    
    public void addEvPvr(String type) throws JSONException {
        // Stored under the key type inside the event object, separate from the device type in the
        // report header.
        if ((null != type) && MEDIA_PVR == mEvType) {
            mEvSize = put(ensureEv(), PVRTYPE_KEY, type, mEvSize);
        }
    }
    
    public void addEvMaxPause(long time) throws JSONException {
        // Only live events carry a max pause; zero is accepted and the value is stored in seconds.
        if ((0 <= time) && MEDIA_LIVE == mEvType) {
            mEvSize = put(ensureEv(), MAXPAUSE_KEY, MiscHelper.toSecs(time), mEvSize);
        }
    }
    
    public void addEvSrc(String src) throws JSONException {
        if ((null != src) && (NO_MEDIA != mEvType)) {
            mEvSize = put(ensureEv(), SRC_KEY, src, mEvSize);
        }
    }
    
    public void addEvStream(boolean soundEnabled, String audioLang, String subtitlesLang) throws JSONException {
        if (NO_MEDIA == mEvType) return;
        // The stream object is created once per event together with its empty bitrates array;
        // soundEnabled is always written, the language keys only when non-null.
        JSONObject stream = ensureEvStream();
        mEvSize = put(stream, STREAM_SOUNDENABLED_KEY, soundEnabled, mEvSize);
        if (null != audioLang) mEvSize = put(stream, STREAM_AUDIOLANG_KEY, audioLang, mEvSize);
        if (null != subtitlesLang) mEvSize = put(stream, STREAM_SUBLANG_KEY, subtitlesLang, mEvSize);
    }
    
    public void addEvBitrate(long time, int bitrate) throws JSONException {
        if ((0 < time) && (0 <= bitrate) && (NO_MEDIA != mEvType)) {
            // This call makes sure the stream object and its bitrates array exist; the later call
            // fetches the array. Each sample is its own object with bitrate and time in seconds,
            // and appending it costs a further 2 * lenObj() on top of its two fields.
            ensureEvStream();
            JSONObject val = new JSONObject();
            mEvSize = put(val, BITRATE_VAL_KEY, bitrate, mEvSize);
            mEvSize = put(val, BITRATE_EPOCH_KEY, MiscHelper.toSecs(time), mEvSize);
            mEvSize = put(ensureEvStream().getJSONArray(BITRATES_KEY), val, mEvSize);            
        }
    }
    
    public void endEv() throws JSONException {
        if (NO_MEDIA != mEvType) {
            // The report is looked up or created even if no event field was ever added, so its
            // header exists and the ids can still be merged.
            Report r = ensureReport();
            if (null != mEv) {
                JSONArray medias = null;
                switch (mEvType) {
                    case MEDIA_LIVE: medias = r.mJson.optJSONArray(LIVE_KEY); break;
                    case MEDIA_PVR: medias = r.mJson.optJSONArray(PVR_KEY); break;
                    case MEDIA_SVOD: medias = r.mJson.optJSONArray(SVOD_KEY); break;
                    case MEDIA_VOD: medias = r.mJson.optJSONArray(VOD_KEY); break;
                }
                if (null != medias) {
                    // The array entry cost, 2 * lenObj() = 6, is added together with the event's
                    // own accumulated size, which was not yet part of mSize.
                    mSize = put(medias, mEv, mSize) + mEvSize;
                }
            }
            // The report's id list is created lazily and can gather ids from several events with
            // the same uid and tid.
            if (mEvIds != null) {
                if (r.mIds == null) {
                    r.mIds = new LinkedList<Long>();
                } 
                r.mIds.addAll(mEvIds);
            }
        }
        // reset runs in every case, including when no event was open.
        reset();
    }
    
    private JSONObject ensureEv() {
        if (null == mEv) {
            // Overwrites rather than adds: the first field of an event starts the estimate at the
            // doubled empty-object cost, 2 * lenObj() = 6.
            mEvSize = lenObj() * 2;
            mEv = new JSONObject();
        }
        return mEv;
    }
    
    private JSONObject ensureEvStream() throws JSONException {
        JSONObject ev = ensureEv();
        JSONObject stream = ev.optJSONObject(STREAM_KEY);
        if (null == stream) {
            stream = new JSONObject();
            mEvSize = put(stream, BITRATES_KEY, new JSONArray(), mEvSize);
            mEvSize = put(ev, STREAM_KEY, stream, mEvSize);
        }
        return stream;
    }
    
    private static String getTermType() {
        // STB is checked first, then tablet; anything else reports as SMARTPHONE.
        return TheApplication.isStb() ? "STB" : 
            TheApplication.isTablet() ? "TABLET" : "SMARTPHONE";
    }
    
    /**
     * Reports are keyed by the open event's uid and tid and found with a linear scan; a new one is
     * appended, and its header fields and five empty arrays are written at once, all counted into
     * mSize.
     */
    private Report ensureReport() throws JSONException {
        if (mReports == null) {
            mReports = new LinkedList<BsReport>();
        }
        long uid = mEvUid;
        long tid = mEvTid;
        for (BsReport rep : mReports) {
            Report b = (Report) rep;
            if ((b.mUid == uid) && (b.mTid == tid)) {
                return b;
            }
        }
        Report b = new Report(uid, tid);
        mReports.add(b);
        mSize += lenObj() * 2;
        JSONObject report = b.mJson;
        // The mw field is omitted when the config manager returns null.
        String val = TheApplication.getConfigManager().getBsaMid();
        if (null != val) mSize = put(report, MW_KEY, val, mSize);
        mSize = put(report, HH_KEY, uid, mSize);
        mSize = put(report, APP_KEY, TextHelper.getString(R.string.app_name), mSize);
        // time is the report's creation time in seconds, not the time of any event in it.
        mSize = put(report, TIME_KEY, MiscHelper.toSecs(System.currentTimeMillis()), mSize);
        JSONObject dev = new JSONObject();
        mSize = put(dev, DEV_TERMID_KEY, tid, mSize);
        mSize = put(dev, DEV_OS_KEY, "Android", mSize);
        mSize = put(dev, DEV_TERMTYPE_KEY, getTermType(), mSize);
        mSize = put(dev, DEV_OSVER_KEY, Build.VERSION.RELEASE, mSize);
        mSize = put(report, DEV_KEY, dev, mSize);
        mSize = put(report, LIVE_KEY, new JSONArray(), mSize);
        mSize = put(report, SVOD_KEY, new JSONArray(), mSize);
        mSize = put(report, PVR_KEY, new JSONArray(), mSize);
        mSize = put(report, VOD_KEY, new JSONArray(), mSize);
        mSize = put(report, PIP_KEY, new JSONArray(), mSize);
        
        return b;
    }
    
    private static boolean isValidType(int type) {
        return (MEDIA_LIVE == type) || (MEDIA_PVR == type) || (MEDIA_SVOD == type) || (MEDIA_VOD == type);
    }
        
    /**
     * Cost of an empty object or array: two brackets plus a separating comma, 3.
     */
    private static int lenObj() {
        return 1 + 2;
    }
    
    /**
     * A key costs its characters, two quotes and a colon; for "src" that is 3 + 3 = 6.
     */
    private static int len(String key) {
        return key.length() + 1 + 2;
    }
    
    private static int len(String key, long val) {
        return len(key) + MathHelper.digsAmount(val) + 1;
    }
    
    /**
     * String values add two quotes and a trailing comma, so "src" with "abc" gives 6 + 3 + 3 = 12,
     * which put then doubles to 24.
     */
    private static int len(String key, String val) {
        return len(key) + val.length() + 1 + 2;
    }
    
    /**
     * true and false are 4 and 5 characters plus a comma; for soundEnabled = true this is 15 + 4 +
     * 1 = 20, doubled by put to 40.
     */
    private static int len(String key, boolean val) {
        return len(key) + (val ? 4 : 5) + 1;
    }
    
    // Each put adds the entry and returns the running size estimate increased by the entry's serialized length.
    private static int put(JSONArray to, Object what, int size) throws JSONException {
        to.put(what);
        return size + (2 * lenObj());
    }
    
    /**
     * Nested objects and arrays are counted here only as key plus empty brackets; their contents
     * are counted by later puts into them.
     */
    private static int put(JSONObject to, String key, Object what, int size) throws JSONException {
        to.put(key, what);
        return size + (2 * (len(key) + lenObj()));
    }
    
    private static int put(JSONObject to, String key, String what, int size) throws JSONException {
        to.put(key, what);
        return size + (2 * len(key, what));
    }

    private static int put(JSONObject to, String key, long what, int size) throws JSONException {
        to.put(key, what);
        return size + (2 * len(key, what));
    }

    private static int put(JSONObject to, String key, boolean what, int size) throws JSONException {
        to.put(key, what);
        return size + (2 * len(key, what));
    }
    
    /**
     * One report per uid/tid pair; the builder fills mJson in place, and mIds gathers the ids of
     * all events merged into it.
     */
    private static final class Report implements BsReport {
        
        private JSONObject mJson;
        private final long mUid;
        private final long mTid;
        private List<Long> mIds;
                
        private Report(long uid, long tid) {
            mJson = new JSONObject();
            mUid = uid; 
            mTid = tid;
        }

        @Override
        public byte[] getBytes() {
            // Encodes with the platform default charset; after clear this returns null while
            // getIds still returns the ids.
            return (null != mJson) ? mJson.toString().getBytes() : null;
        }

        @Override
        public List<Long> getIds() {
            return mIds;
        }
        
        @Override
        public void clear() {
            // Only the JSON is dropped; the ids and the uid/tid pair stay.
            mJson = null;
        }
    }
    
}
