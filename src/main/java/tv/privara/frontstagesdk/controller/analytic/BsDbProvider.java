/*
 * Wraps the analytics database for writing, reading and trimming cached playback events.
 * writeMedia first trims the file to the size limit. Then, in one transaction, it finds or inserts
 * the household row and adds media and bitrate rows for the event. getMediaReport walks media rows
 * and their bitrates into BsReport objects up to a size limit, and removeEvents later deletes
 * exactly the bitrate ids those reports carry, leaving the schema triggers to remove media,
 * household and dictionary rows left without children. Each database call passes
 * SQLiteDiskIOException to closeIfNotExists, which closes the helper if the file has gone.
 */
package tv.privara.frontstagesdk.controller.analytic;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.File;
import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

class BsDbProvider {
    /**
     * Limits in bytes: a configured value from 204800 to 1048576 is used as is, otherwise 512000.
     */
    static final long MIN_DB_LIMIT = 200 * 1024L;
    static final long DEF_DB_LIMIT = 500 * 1024L;
    static final long MAX_DB_LIMIT = 1024 * 1024L;

    private final BsDbOpenHelper mDbOpenHelper;

    public BsDbProvider() {
        mDbOpenHelper = new BsDbOpenHelper(TheApplication.getAppContext());
    }

    /**
     * For example, a configured 102400 or 2097152 falls outside the range and yields 512000, while
     * 307200 is returned unchanged.
     */
    public static long getDbLimit() {
        long val = TheApplication.getConfigManager().getBsaDbLim();
        return  (MIN_DB_LIMIT <= val && val <= MAX_DB_LIMIT) ? val : DEF_DB_LIMIT;
    }

    /**
     * A disk I/O error goes through closeIfNotExists; any other throwable is logged and yields
     * false.
     */
    public boolean hasMedia(final boolean includeNc) {
        final SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
        try {
            return BsDbHelper.hasMedia(db, includeNc);
        } catch (final SQLiteDiskIOException e) {
            return !closeIfNotExists(db);
        } catch (final Throwable e) {
            Log.e(Log.DATA_CACHE, e);
        }
        return false;
    }

    /**
     * Returns null when there is no media row, or when a disk error turned out to mean the file
     * was removed. A negative limit never satisfies isLimit, so the whole table is read.
     */
    List<BsReport> getMediaReport(final long limit, final boolean includeNc) throws Exception {
        final SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
        try {
            final BsDbHelper.Media m = BsDbHelper.getMedia(db, -1, includeNc);
            if (m != null) {
                final BsMediaReportBuilder builder;
                try {
                    builder = new BsMediaReportBuilder();
                    do {
                        readMediaEvent(db, m, builder, limit);
                        // Checked after each whole media event. If readBitrate already stopped at
                        // the same limit, this check ends the report too, so the last event may
                        // carry only some of its bitrate ids.
                        if (isLimit(builder.getTotalSize(), limit)) {
                            Log.w(Log.DATA_CACHE, "Report limit", limit, builder.getTotalSize());
                            break;
                        }
                    } while (m.advance());
                } finally {
                    // Closed in finally so the cursor is released even when the builder throws.
                    m.close();
                }
                return builder.getReports();
            }
            Log.trace(Log.DATA_CACHE, "No events");
        } catch (final SQLiteDiskIOException e) {
            if (!closeIfNotExists(db)) {
                throw e;
            }
        }
        return null;
    }

    void removeEvents(final BsReport rep) throws Exception {
        if (rep != null) {
            // Only the listed bitrate rows are deleted; a media row goes only when its last
            // bitrate does, so an event cut short by the limit stays until a later report carries
            // its remaining bitrates.
            final List<Long> ids = rep.getIds();
            if (ids != null) {
                final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
                try {
                    BsDbHelper.delBitrates(db, ids);
                } catch (final SQLiteDiskIOException e) {
                    if (!closeIfNotExists(db)) {
                        throw e;
                    }
                }
            }
        }
    }

    void removeBadMediaEvents() throws Exception {
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        try {
            BsDbHelper.delNotClosedMedia(db);
        } catch (final SQLiteDiskIOException e) {
            if (!closeIfNotExists(db)) {
                throw e;
            }
        }
    }

    void writeMedia(final BsEvent ev) {
        final SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
        try {
            // Trimming runs before this transaction and commits each removal in its own
            // transaction.
            ensureSize(db);
            db.beginTransaction();
            try {
                long hhId = BsDbHelper.getUserRowid(db, ev);
                if (hhId == -1) {
                    hhId = BsDbHelper.putUser(db, ev);
                }
                // If both the lookup and the insert return -1, the write aborts. The exception
                // skips setTransactionSuccessful, so endTransaction rolls back.
                if (hhId == -1) {
                    throw new RuntimeException("Can't write to db");
                }
                final PlaybackState state = ev.mPlaybackState;
                long rd = -1;
                // STOPPED updates an existing media row without adding a bitrate, or inserts a new
                // row with its bitrate. BITRATE_CHANGED looks the row up and falls through to
                // STARTED, which inserts a row when none was found (always for STARTED, as rd
                // starts at -1). A state with no case leaves rd at -1 and the write fails.
                switch (state.getState()) {
                case STOPPED:
                    rd = BsDbHelper.getMediaRowid(db, ev);
                    if (rd != -1) {
                        BsDbHelper.updateMedia(db, ev, rd);
                        break;
                    }
                    rd = BsDbHelper.putMedia(db, ev, hhId);
                    if (rd != -1 && state.isBitrateValid()) {
                        BsDbHelper.putBitrate(db, ev, rd);
                    }
                    break;
                case BITRATE_CHANGED:
                    rd = BsDbHelper.getMediaRowid(db, ev);
                    // fall through
                case STARTED:
                    if (rd == -1) {
                        rd = BsDbHelper.putMedia(db, ev, hhId);
                    }
                    if (rd != -1 && state.isBitrateValid()) {
                        BsDbHelper.putBitrate(db, ev, rd);
                    }
                    break;
                }
                if (rd == -1) {
                    throw new RuntimeException("Can't write to db");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (final SQLiteDiskIOException e) {
            if (!closeIfNotExists(db)) {
                throw e;
            }
        }
    }

    /**
     * Returns true only when the file no longer exists and the helper closed, so callers rethrow
     * in every other case; after closing, SQLiteOpenHelper reopens, and if needed recreates, the
     * file on the next get*Database call.
     */
    private boolean closeIfNotExists(final SQLiteDatabase db) {
        if (!BsDbHelper.isExist(db)) {
            Log.w(Log.DATA_CACHE, "Looks like", db.getPath(), "was removed");
            try {
                mDbOpenHelper.close();
                return true;
            } catch (final Exception e) {
                Log.e(Log.DATA_CACHE, e);
            }
        }
        return false;
    }

    private static void readMediaEvent(final SQLiteDatabase db, final BsDbHelper.Media m,
            final BsMediaReportBuilder b, final long lim) throws Exception {
        final long mid = m.getId();
        // A media row whose getId gives -1 adds nothing to the report.
        if (mid != -1) {
            b.beginEv(m.getInt(m.mType), m.getLong(m.mUid), m.getLong(m.mTid));
            b.addEvEpoch(m.getLong(m.mStartEpoch), m.getLong(m.mEndEpoch));
            b.addEvPos(m.getLong(m.mStartCurPos), m.getLong(m.mEndCurPos));
            // Only a stored 1 counts as sound enabled; 0, any other value or a missing value gives
            // false.
            b.addEvStream(m.getInt(m.mSoundEnabled) == 1, m.getStr(m.mAudioLang), m.getStr(m.mSubLang));
            b.addEvMaxPause(m.getLong(m.mMaxPause));
            b.addEvMemeberId(m.getLong(m.mMid));
            b.addEvConnType(m.getStr(m.mConn));
            b.addEvAssetId(m.getLong(m.mAid));
            b.addEvFileId(m.getLong(m.mFid));
            b.addEvNetType(m.getStr(m.mNet));
            b.addEvSrc(m.getStr(m.mSrc));
            b.addEvPvr(m.getStr(m.mPvr));
            // Bitrates must be added before endEv closes the event.
            readBitrate(db, mid, b, lim);
            b.endEv();
        }
    }

    private static void readBitrate(final SQLiteDatabase db, final long mid,
            final BsMediaReportBuilder b, final long lim) throws Exception {
        final BsDbHelper.Bitrate btr = BsDbHelper.getBitrate(db, mid, -1);
        if (btr != null) {
            try {
                do {
                    // Each reported bitrate id is recorded so removeEvents deletes exactly the
                    // rows that were sent.
                    b.addEvId(btr.getId());
                    b.addEvBitrate(btr.getLong(btr.mEpoch), btr.getInt(btr.mVal));
                    if (isLimit(b.getTotalSize(), lim)) {
                        Log.w(Log.DATA_CACHE, "Report limit", lim, b.getTotalSize());
                        break;
                    }
                } while (btr.advance());
            } finally {
                btr.close();
            }
        }
    }

    /**
     * When the file is at or over the limit and holds data, each pass deletes one media row via
     * delFirstMedia in its own transaction; the triggers take its bitrates and any orphaned
     * household or dict rows. Passes repeat until the file length drops below the limit or a
     * removal fails.
     */
    private static void ensureSize(final SQLiteDatabase db) {
        final long lim = getDbLimit();
        final File f = new File(db.getPath());
        if (f.exists() && isLimit(f.length(), lim)) {
            if (BsDbHelper.isEmpty(db)) {
                return;
            }
            do {
                Log.w(Log.DATA_CACHE, "Db limit", lim, f.length());
                db.beginTransaction();
                try {
                    if (!BsDbHelper.delFirstMedia(db)) {
                        Log.w(Log.DATA_CACHE, "Removal failed");
                        break;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } while (isLimit(f.length(), lim));
        }
    }

    /**
     * True when a non-negative limit is reached, e.g. val 512000 with lim 512000 is true, and any
     * val with lim -1 is false.
     */
    private static boolean isLimit(final long val, final long lim) {
        return 0 <= lim && lim <= val;
    }
}
