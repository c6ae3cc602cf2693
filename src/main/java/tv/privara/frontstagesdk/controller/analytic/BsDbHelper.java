/*
 * Builds and runs the SQL for the analytics store over the hh, media, bitrate and dict tables.
 * Scalar lookups go through getLong, which compiles a single-row SELECT and returns a default when
 * no row exists. Inserts use CONFLICT_IGNORE, so a constraint clash yields -1 instead of an
 * exception. Media rows point to hh through hh_id and to a dict string through src_id, and bitrate
 * rows point to media through media_id. Select and its subclasses Media and Bitrate wrap a cursor
 * already on its first row and resolve column indexes once, so rows can be read by name.
 */
package tv.privara.frontstagesdk.controller.analytic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.util.List;

import tv.privara.frontstagesdk.network.NetworkStatus;
import tv.privara.frontstagesdk.watching.content.refactoring.bshelper.PlaybackState;

class BsDbHelper
{
    /**
     * Maximum ids placed in one IN list; delBitrates issues one DELETE per batch of this size.
     */
    private static final int DELETE_ID_LIMIT = 16;

    /**
     * Cached "et>0" clause, built on first use by getSqlValidMediaETime.
     */
    private static String SQL_VALID_MEDIA_ETIME;

    static boolean isExist(SQLiteDatabase db) {
        // Checks for the database file on disk via its path instead of querying the database.
        return new File(db.getPath()).exists();
    }

    static boolean isEmpty(SQLiteDatabase db) {
        long cnt = getLong(db, " COUNT(*) ", "hh", null, 0L);
        return cnt == 0;
    }

    static boolean hasMedia(SQLiteDatabase db, boolean constraint) {
        // With constraint true, only media rows whose et is above 0 are counted; a NULL et fails
        // the comparison and is not counted.
        String where = constraint ? getSqlValidMediaETime() : null;
        long cnt = getLong(db, " COUNT(*) ", "media", where, 0L);
        return cnt > 0;
    }

    static Media getMedia(SQLiteDatabase db, int limit, boolean constraint) {
        return Media.create(db, limit, constraint);
    }

    static Bitrate getBitrate(SQLiteDatabase db, long media, int limit) {
        return Bitrate.create(db, media, limit);
    }

    /**
     * Consumes the caller's list: each id is removed from the front as it is appended, so the list
     * is empty on return; 40 ids give three deletes of 16, 16 and 8.
     */
    static void delBitrates(SQLiteDatabase db, List<Long> ids) {
        while (ids.size() > 0) {
            int cnt = Math.min(ids.size(), DELETE_ID_LIMIT);
            StringBuilder where = new StringBuilder(cnt * 2 + 10);
            where.append("_id").append(" IN ");

            where.append('(');
            for (int i = 0; i < cnt; i++) {
                if (i > 0)
                    where.append(',');
                where.append(ids.remove(0));
            }
            where.append(')');

            db.delete("bitrate", where.toString(), null);
        }
    }

    /**
     * The subquery is a SELECT _id ... LIMIT 1 with no ORDER BY; the method returns true only when
     * exactly one row was deleted.
     */
    static boolean delFirstMedia(SQLiteDatabase db) {
        StringBuilder where = new StringBuilder(32);
        where.append("_id").append('=');
        where.append('(').append(getSqlScalarSelect("_id", "media", null)).append(')');
        return db.delete("media", where.toString(), null) == 1;
    }

    /**
     * Targets media rows whose et was never set; the result is true only if the delete count is
     * exactly 1.
     */
    static boolean delNotClosedMedia(SQLiteDatabase db) {
        StringBuilder where = new StringBuilder(32);
        where.append("et").append(" IS NULL ");

        return db.delete("media", where.toString(), null) == 1;
    }

    /**
     * Stores one bitrate sample linked to mediaId; a conflicting row is ignored by insertRow.
     */
    static void putBitrate(SQLiteDatabase db, BsEvent event, long mediaId) {
        ContentValues values = new ContentValues();
        PlaybackState state = event.mPlaybackState;
        values.put("media_id", mediaId);
        values.put("b", state.getBitrate());
        values.put("e", state.getBitrateEpoch());
        insertRow(db, "bitrate", values);
    }

    /**
     * Matches a media row by type, start epoch and asset id, returning -1 when none matches.
     */
    static long getMediaRowid(SQLiteDatabase db, BsEvent event) {
        PlaybackState state = event.mPlaybackState;

        StringBuilder where = new StringBuilder(64);
        where.append("type").append('=').append(state.getType())
                .append(" AND ")
                .append("st").append('=').append(state.getStartEpoch())
                .append(" AND ")
                .append("aid").append('=').append(state.getAssetId())
        ;

        return getLong(db, "_id", "media", where.toString(), -1);
    }

    /**
     * st, aid, type and hh_id are set only here on insert, while updateMedia rewrites just the
     * addMediaValues columns; returns the new rowid, or -1 if the insert was ignored.
     */
    static long putMedia(SQLiteDatabase db, BsEvent event, long hhId) {
        ContentValues values = new ContentValues();
        PlaybackState state = event.mPlaybackState;

        values.put("st", state.getStartEpoch());
        values.put("aid", state.getAssetId());
        values.put("type", state.getType());
        values.put("hh_id", hhId);

        addMediaValues(db, event, values);
        return insertRow(db, "media", values);
    }

    static void updateMedia(SQLiteDatabase db, BsEvent event, long rowid) {
        ContentValues values = new ContentValues();

        addMediaValues(db, event, values);

        StringBuilder where = new StringBuilder(8);
        where.append("_id").append('=').append(rowid);

        db.update("media", values, where.toString(), null);
    }

    /**
     * Optional columns are put only when they hold a positive number or a non-null string. An
     * update therefore leaves values already stored in place instead of overwriting them with 0 or
     * NULL; se and mp are written on every call.
     */
    private static void addMediaValues(SQLiteDatabase db, BsEvent event, ContentValues values) {
        PlaybackState state = event.mPlaybackState;

        values.put("se", state.isSoundEnabled());
        values.put("mp", state.getTotalPause());

        if (state.getStartPos() > 0)
            values.put("scp", state.getStartPos());

        if (state.getEndEpoch() > 0)
            values.put("et", state.getEndEpoch());

        if (state.getEndPos() > 0)
            values.put("ecp", state.getEndPos());

        if (state.getMemberId() > 0)
            values.put("mid", state.getMemberId());

        if (state.getFileId() > 0)
            values.put("fid", state.getFileId());

        if (state.getSubLang() != null)
            values.put("sl", state.getSubLang());

        if (state.getAudioLang() != null)
            values.put("al", state.getAudioLang());

        // The URL is stored in dict, and the media row keeps only its dict id.
        if (state.getUrl() != null)
            values.put("src_id", putStr(db, state.getUrl()));

        if (state.getNetType() != null)
            values.put("ntype", state.getNetType());

        // ctype is recorded only when NetworkStatus reports the connection type as online.
        if (NetworkStatus.isOnline(event.mConnType))
            values.put("ctype", event.mConnType.toUniversal());

        if (state.getPvr() != null)
            values.put("ptype", state.getPvr());
    }

    /**
     * Matches hh by id and tid, giving -1 when no such row exists.
     */
    static long getUserRowid(SQLiteDatabase db, BsEvent event) {
        StringBuilder where = new StringBuilder(32);
        where.append("id").append('=').append(event.mUid)
                .append(" AND ")
                .append("tid").append('=').append(event.mTid)
        ;

        return getLong(db, "_id", "hh", where.toString(), -1);
    }

    static long putUser(SQLiteDatabase db, BsEvent event) {
        ContentValues values = new ContentValues();
        values.put("id", event.mUid);
        values.put("tid", event.mTid);

        return insertRow(db, "hh", values);
    }

//------------------------------------------------------------------------------------------------

    private static long putStr(SQLiteDatabase db, String str) {

        long id;

        ContentValues values = new ContentValues();
        values.put("s", str);
        // The insert is tried first; when it yields -1, the existing row's _id is looked up by the
        // string value instead.
        if ((id = insertRow(db, "dict", values)) != -1)
            return id;

        // quotes are doubled so the value stays a single SQL literal
        StringBuilder where = new StringBuilder(64);
        where.append("s").append('=').append('\'').append(str.replace("'", "''")).append('\'');

        return getLong(db, "_id", "dict", where.toString(), -1);
    }

    private static long getLong(SQLiteDatabase db, String col, String table, String where, long def) {
        // SQLiteDoneException means the SELECT returned no row and maps to def; the statement is
        // closed in finally even when the query throws.
        SQLiteStatement stmt = db.compileStatement(getSqlScalarSelect(col, table, where));
        try {
            return stmt.simpleQueryForLong();
        } catch (SQLiteDoneException sde) {
            return def;
        } finally {
            stmt.close();
        }
    }

    private static Cursor get(SQLiteDatabase db, String table, String[] cols, String where, String limit) {
        return db.query(false, table, cols, where, null, null, null, null, limit);
    }

    private static long insertRow(SQLiteDatabase db, String table, ContentValues values) {
        // CONFLICT_IGNORE makes a constraint clash return -1 rather than throw, which putStr
        // relies on.
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * For col _id, table media and a null where, this yields " SELECT _id FROM media LIMIT 1 ", so
     * simpleQueryForLong reads at most one row.
     */
    private static String getSqlScalarSelect(String col, String table, String where) {
        StringBuilder builder = new StringBuilder(64);
        builder.append(" SELECT ").append(col).append(" FROM ")
                .append(table);

        if (where != null)
            builder.append(" WHERE ").append(where);

        builder.append(" LIMIT 1 ");

        return builder.toString();
    }

    private static String getSqlValidMediaETime() {
        if (SQL_VALID_MEDIA_ETIME == null)
            SQL_VALID_MEDIA_ETIME = new StringBuilder(8).append("et")
                    .append('>').append('0').toString();

        return SQL_VALID_MEDIA_ETIME;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Help simplify acess to cursor columns by their names
     */
    static class Select
    {
        private final Cursor mCursor;
        private final int mId;

        Select(Cursor cursor, String colId) {
            mId = cursor.getColumnIndex(colId);
            mCursor = cursor;
        }

        /**
         * The order argument is passed as the WHERE clause, and a negative limit means no LIMIT.
         * An empty result closes the cursor and returns null; otherwise the cursor is already on
         * its first row, so callers read it before calling advance.
         */
        protected static Cursor create(SQLiteDatabase db, String table, String[] cols, String order, int limit) {
            String lim = limit >= 0 ? Integer.toString(limit) : null;
            Cursor cursor = BsDbHelper.get(db, table, cols, order, lim);
            if (!cursor.moveToNext()) {
                cursor.close();
                cursor = null;
            }
            return cursor;
        }

        /**
         * Reads the row id from the column named in the constructor, giving -1 when that column is
         * missing or NULL.
         */
        final long getId() { return getLong(mId); }

        final boolean advance() { return mCursor.moveToNext(); }

        final void close() { mCursor.close(); }

        final long getLong(int col) { return getLong(col, -1); }

        final int getInt(int col) { return getInt(col, -1); }

        final int getInt(int col, int def) {
            // A negative index (a name not found by getColumnIndex) or a NULL value yields def
            // instead of reading the cursor.
            return col >= 0 && !mCursor.isNull(col) ? mCursor.getInt(col) : def;
        }

        final long getLong(int col, long def) {
            return col >= 0 && !mCursor.isNull(col) ? mCursor.getLong(col) : def;
        }

        final String getStr(int col) {
            return col >= 0 && !mCursor.isNull(col) ? mCursor.getString(col) : null;
        }
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Help simplify acess to table columns by their aliases
     */
    static final class Media extends Select
    {
        final int mUid;
        final int mSrc;
        final int mType;
        final int mFid;
        final int mTid;
        final int mAid;
        final int mPvr;
        final int mNet;
        final int mMid;
        final int mConn;
        final int mEndEpoch;
        final int mStartEpoch;
        final int mEndCurPos;
        final int mMaxPause;
        final int mAudioLang;
        final int mStartCurPos;
        final int mSubLang;
        final int mSoundEnabled;

        public static Media create(SQLiteDatabase db, int limit, boolean constraint) {
            StringBuilder where = new StringBuilder(64);

            // The valid-end-time clause is qualified as media.et because three tables are queried
            // together.
            if (constraint)
                where.append("media").append('.').append(getSqlValidMediaETime())
                        .append(" AND ");

            where.append("hh").append('.').append("_id")
                    .append('=').append("media").append('.').append("hh_id")
                    .append(" AND ")
                    .append("dict").append('.').append("_id")
                    .append('=').append("media").append('.').append("src_id")
            ;

            // Comma-listed tables with the WHERE equalities form an inner join, so a media row
            // without a matching hh row or dict entry for src_id is not returned.
            StringBuilder tables = new StringBuilder(32);
            tables.append("hh").append(',').append("media")
                    .append(',').append("dict");

            // media._id gets an alias so it can be found by name next to the _id columns of hh and
            // dict; the same alias is passed to Media as its id column.
            StringBuilder cols = new StringBuilder(32);
            cols.append("media").append('.').append("_id")
                    .append(" AS ").append("fuck");

            // The limit caps the number of joined media rows returned.
            Cursor cursor = create(db, tables.toString(), new String[] {
                        cols.toString()
                        , "id"
                        , "tid"
                        , "type"
                        , "aid"
                        , "fid"
                        , "st"
                        , "et"
                        , "scp"
                        , "ecp"
                        , "ptype"
                        , "mp"
                        , "s"
                        , "ntype"
                        , "ctype"
                        , "mid"
                        , "se"
                        , "al"
                        , "sl"
            }, where.toString(), limit);

            return cursor != null ? new Media(cursor, "fuck") : null;
        }

        /**
         * Indexes are resolved once here, and any that come back -1 make the Select getters return
         * their defaults.
         */
        private Media(Cursor cursor, String colId) {
            super(cursor, colId);
            mUid = cursor.getColumnIndex("id");
            mSrc = cursor.getColumnIndex("s");
            mType = cursor.getColumnIndex("type");
            mFid = cursor.getColumnIndex("fid");
            mTid = cursor.getColumnIndex("tid");
            mAid = cursor.getColumnIndex("aid");
            mPvr = cursor.getColumnIndex("ptype");
            mNet = cursor.getColumnIndex("ntype");
            mMid = cursor.getColumnIndex("mid");
            mConn = cursor.getColumnIndex("ctype");
            mEndCurPos = cursor.getColumnIndex("ecp");
            mEndEpoch = cursor.getColumnIndex("et");
            mStartEpoch = cursor.getColumnIndex("st");
            mMaxPause = cursor.getColumnIndex("mp");
            mAudioLang = cursor.getColumnIndex("al");
            mStartCurPos = cursor.getColumnIndex("scp");
            mSubLang = cursor.getColumnIndex("sl");
            mSoundEnabled = cursor.getColumnIndex("se");
        }
    }

    static final class Bitrate extends Select
    {
        final int mVal;
        final int mEpoch;

        /**
         * Selects up to limit bitrate samples of one media row, or returns null when it has none.
         */
        public static Bitrate create(SQLiteDatabase db, long id, int limit) {
            StringBuilder where = new StringBuilder(32);
            where.append("media_id").append('=').append(id);

            Cursor cursor = create(db, "bitrate", new String[] {
                    "_id"
                    , "e"
                    , "b"}, where.toString(), limit);

            return cursor != null ? new Bitrate(cursor) : null;
        }

        Bitrate(Cursor cursor) {
            super(cursor, "_id");
            mVal = cursor.getColumnIndex("b");
            mEpoch = cursor.getColumnIndex("e");
        }
    }

    private BsDbHelper() {}
}
