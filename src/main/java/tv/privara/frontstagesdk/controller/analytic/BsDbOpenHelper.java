/*
 * Creates the SQLite schema for cached playback analytics. It has a household table, a string
 * dictionary, a media table whose rows point at a household row and a dictionary row, and a
 * bitrate table whose rows point at a media row. onCreate builds each statement in a StringBuilder
 * with the begTable, begDef, notNULL and endTable helpers and the space-padded keyword constants,
 * then runs it with execSQL. Three AFTER DELETE triggers chain removals, so deleting bitrate or
 * media rows also removes the rows that depend on them. Upgrades only log an error.
 */
package tv.privara.frontstagesdk.controller.analytic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.privara.frontstagesdk.util.Log;

public class BsDbOpenHelper extends SQLiteOpenHelper {
    /**
     * Must stay in step with onUpgrade: raising this number makes existing installs call
     * onUpgrade, which only logs and leaves their tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "bsa.db";

    // Statements
    static final String INT = " INTEGER ";
    /**
     * Keywords carry a leading and a trailing space so they can be appended back to back, e.g.
     * SEL, COUNT and FROM give " SELECT  COUNT(*)  FROM ", which SQLite parses as separate tokens.
     */
    static final String TEXT = " TEXT ";
    static final String UNIQ = " UNIQUE ";
    static final String SEL = " SELECT ";
    static final String IN = " IN ";
    static final String FROM = " FROM ";
    static final String DEL = " DELETE ";
    static final String AS = " AS ";
    static final String CREATE = " CREATE ";
    static final String BEGIN = " BEGIN ";
    static final String END = " END ";
    static final String WHEN = " WHEN ";
    static final String COUNT = " COUNT(*) ";
    static final String WHERE = " WHERE ";
    static final String LIM_1 = " LIMIT 1 ";
    static final String AND = " AND ";
    /**
     * Prefix for the deleted row's columns inside a trigger body, e.g. OLD._id.
     */
    static final String OLD_ = "OLD.";

    // Default columns
    static final String COL_ID = "_id";

    // Dict table
    static final String TABLE_DICT = "dict";
    /**
     * NOT NULL and UNIQUE, so each string is stored once; media rows point to it by its _id
     * through src_id.
     */
    static final String COL_DICT_STR = "s";

    // Bitrate table
    static final String TABLE_BITRATE = "bitrate";
    static final String COL_BITRATE_EPOCH = "e";
    static final String COL_BITRATE_VALUE = "b";
    /**
     * Holds the _id of the owning media row; rem_media and rem_bitrate join on it.
     */
    static final String COL_BITRATE_MEDIA_ID = "media_id";

    // Household table
    static final String TABLE_HH = "hh";
    /**
     * Together with tid this forms a UNIQUE pair, so each id and terminal combination gets one
     * row.
     */
    static final String COL_HH_ID = "id";
    static final String COL_HH_TERMINALID = "tid";

    // Media table
    static final String TABLE_MEDIA = "media";
    static final String COL_MEDIA_TYPE = "type";
    static final String COL_MEDIA_ASSETID = "aid";
    /**
     * Holds the _id of a dict row; rem_media deletes that dict row once no media row refers to it.
     */
    static final String COL_MEDIA_SRC_ID = "src_id";
    static final String COL_MEDIA_FILEID = "fid";
    static final String COL_MEDIA_STIME = "st";
    static final String COL_MEDIA_ETIME = "et";
    static final String COL_MEDIA_SCURPOS = "scp";
    static final String COL_MEDIA_ECURPOS = "ecp";
    static final String COL_MEDIA_PVRTYPE = "ptype";
    static final String COL_MEDIA_MAXPAUSE = "mp";
    static final String COL_MEDIA_MEMBERID = "mid";
    static final String COL_MEDIA_SOUNDENABLED = "se";
    static final String COL_MEDIA_AUDIOLANG = "al";
    static final String COL_MEDIA_SUBTITLESLANG = "sl";
    static final String COL_MEDIA_NETTYPE = "ntype";
    /** Connection type */
    static final String COL_MEDIA_CONNTYPE = "ctype";
    /** Household ID */
    static final String COL_MEDIA_HH_ID = "hh_id";


    /**
     * Each trigger is created once in onCreate and fires after every deleted row of its table.
     */
    private static final String TRIGGER_REMHH = "rem_hh";
    private static final String TRIGGER_REMMEDIA = "rem_media";
    private static final String TRIGGER_REMBITRATE = "rem_bitrate";

    public BsDbOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is created. Tables are built before the triggers, because
     * each trigger is attached to a table that must already exist.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        {
            final StringBuilder sql = new StringBuilder();
            begTable(sql, TABLE_HH);
            begDef(sql).append(COL_HH_ID).append(INT);
            begDef(sql).append(COL_HH_TERMINALID).append(INT);
            // With the next line this yields ",  UNIQUE (id, tid)": begDef supplies the comma
            // between the two column names as well as before the constraint.
            begDef(sql).append(UNIQ).append('(').append(COL_HH_ID);
            begDef(sql).append(COL_HH_TERMINALID).append(')');
            endTable(sql);
            db.execSQL(sql.toString());
        }
        {
            final StringBuilder sql = new StringBuilder();
            begTable(sql, TABLE_DICT);
            // notNULL must wrap the builder right after the type is appended, so the constraint
            // lands in that column's definition.
            notNULL(begDef(sql).append(COL_DICT_STR).append(TEXT));
            begDef(sql).append(UNIQ).append('(').append(COL_DICT_STR).append(')');
            endTable(sql);
            db.execSQL(sql.toString());
        }
        {
            final StringBuilder sql = new StringBuilder();
            // Only type, aid, st and hh_id are NOT NULL; every other media column may stay NULL
            // when an insert leaves it unset.
            begTable(sql, TABLE_MEDIA);
            notNULL(begDef(sql).append(COL_MEDIA_TYPE).append(INT));
            notNULL(begDef(sql).append(COL_MEDIA_ASSETID).append(INT));
            begDef(sql).append(COL_MEDIA_FILEID).append(INT);
            notNULL(begDef(sql).append(COL_MEDIA_STIME).append(INT));
            begDef(sql).append(COL_MEDIA_ETIME).append(INT);
            begDef(sql).append(COL_MEDIA_SCURPOS).append(INT);
            begDef(sql).append(COL_MEDIA_ECURPOS).append(INT);
            begDef(sql).append(COL_MEDIA_PVRTYPE).append(TEXT);
            begDef(sql).append(COL_MEDIA_MAXPAUSE).append(INT);
            begDef(sql).append(COL_MEDIA_SRC_ID).append(INT);
            begDef(sql).append(COL_MEDIA_NETTYPE).append(TEXT);
            begDef(sql).append(COL_MEDIA_CONNTYPE).append(TEXT);
            begDef(sql).append(COL_MEDIA_MEMBERID).append(INT);
            begDef(sql).append(COL_MEDIA_SOUNDENABLED).append(INT);
            begDef(sql).append(COL_MEDIA_AUDIOLANG).append(TEXT);
            begDef(sql).append(COL_MEDIA_SUBTITLESLANG).append(TEXT);
            // Holds a household row's _id, not its id column, matching the joins in rem_hh and
            // rem_media.
            notNULL(begDef(sql).append(COL_MEDIA_HH_ID).append(INT));
            endTable(sql);
            db.execSQL(sql.toString());
        }
        {
            final StringBuilder sql = new StringBuilder();
            begTable(sql, TABLE_BITRATE);
            notNULL(begDef(sql).append(COL_BITRATE_EPOCH).append(INT));
            notNULL(begDef(sql).append(COL_BITRATE_VALUE).append(INT));
            notNULL(begDef(sql).append(COL_BITRATE_MEDIA_ID).append(INT));
            // A bitrate row is unique over epoch, value and media id together, so inserting the
            // same triple twice for one media row breaks the constraint.
            begDef(sql).append(UNIQ).append('(').append(COL_BITRATE_EPOCH);
            begDef(sql).append(COL_BITRATE_VALUE);
            begDef(sql).append(COL_BITRATE_MEDIA_ID).append(')');
            endTable(sql);
            db.execSQL(sql.toString());
        }
        {
            final StringBuilder sql = new StringBuilder();
            // Deleting a household row deletes every media row that points at it, and each of
            // those deletions fires rem_media.
            begDelTrigger(sql, TRIGGER_REMHH, TABLE_HH);
            sql.append(BEGIN);
            sql.append(DEL);
            sql.append(FROM).append(TABLE_MEDIA);
            sql.append(WHERE);
            sql.append(COL_MEDIA_HH_ID).append('=').append(OLD_).append(COL_ID);
            sql.append(';');
            sql.append(END);
            endTrigger(sql);
            db.execSQL(sql.toString());
        }
        {
            final StringBuilder sql = new StringBuilder();
            // Runs after a media row is deleted. It removes that row's bitrates, then its
            // household row and its dict row if no remaining media refers to them. The deleted row
            // is no longer counted, so for a household that had one media row the count is 0 and
            // the household row goes too.
            begDelTrigger(sql, TRIGGER_REMMEDIA, TABLE_MEDIA);
            sql.append(BEGIN);
            sql.append(DEL);
            sql.append(FROM).append(TABLE_BITRATE);
            sql.append(WHERE);
            sql.append(COL_BITRATE_MEDIA_ID).append('=').append(OLD_).append(COL_ID);
            sql.append(';');
            sql.append(DEL);
            sql.append(FROM).append(TABLE_HH);
            sql.append(WHERE);
            // no media left which belongs to the household
            sql.append('(').append(SEL).append(COUNT).append(FROM).append(TABLE_MEDIA)
                    .append(WHERE).append(COL_MEDIA_HH_ID).append('=').append(OLD_).append(COL_MEDIA_HH_ID)
                    .append(LIM_1).append(')').append('=').append('0');
            sql.append(AND);
            sql.append(COL_ID).append('=').append(OLD_).append(COL_MEDIA_HH_ID);
            sql.append(';');
            // remove the source string once no media refers to it
            sql.append(DEL);
            sql.append(FROM).append(TABLE_DICT);
            sql.append(WHERE);
            sql.append('(').append(SEL).append(COUNT).append(FROM).append(TABLE_MEDIA)
                    .append(WHERE).append(COL_MEDIA_SRC_ID).append('=').append(OLD_).append(COL_MEDIA_SRC_ID)
                    .append(LIM_1).append(')').append('=').append('0');
            sql.append(AND);
            sql.append(COL_ID).append('=').append(OLD_).append(COL_MEDIA_SRC_ID);
            sql.append(';');
            sql.append(END);
            endTrigger(sql);
            db.execSQL(sql.toString());
        }
        {
            // remove the media once its last bitrate is gone
            final StringBuilder sql = new StringBuilder();
            begDelTrigger(sql, TRIGGER_REMBITRATE, TABLE_BITRATE);
            // The WHEN clause runs the body only once the deleted bitrate was the last one for its
            // media row. For example, deleting 2 of 3 bitrates keeps the media row; deleting the
            // third removes it and fires rem_media.
            sql.append(WHEN);
            sql.append('(').append(SEL).append(COUNT).append(FROM).append(TABLE_BITRATE)
                    .append(WHERE).append(COL_BITRATE_MEDIA_ID).append('=').append(OLD_).append(COL_BITRATE_MEDIA_ID)
                    .append(LIM_1).append(')').append('=').append('0');
            sql.append(BEGIN);
            sql.append(DEL);
            sql.append(FROM).append(TABLE_MEDIA);
            sql.append(WHERE);
            sql.append(COL_ID).append('=').append(OLD_).append(COL_BITRATE_MEDIA_ID);
            sql.append(';');
            sql.append(END);
            endTrigger(sql);
            db.execSQL(sql.toString());
        }
    }

    /**
     * Only logs, so any future schema change needs its own migration here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(Log.DATA_CACHE, "Not supported");
    }

    /**
     * Opens CREATE TABLE with _id INTEGER PRIMARY KEY, which SQLite uses as the rowid. Every later
     * definition must start with begDef, because _id is left without a trailing comma.
     */
    private static StringBuilder begTable(final StringBuilder sql, final String table) {
        sql.append(CREATE);
        sql.append("TABLE ");
        sql.append(table);
        sql.append('(');
        sql.append(COL_ID).append(INT).append("PRIMARY KEY ");
        return sql;
    }

    /**
     * Closes the column list and ends the statement.
     */
    private static StringBuilder endTable(final StringBuilder sql) {
        sql.append(')');
        sql.append(';');
        return sql;
    }

    /**
     * Starts a row-level AFTER DELETE trigger. The caller appends an optional WHEN, then BEGIN,
     * the inner statements each ending in ';', and END.
     */
    private static StringBuilder begDelTrigger(final StringBuilder sql, final String trig, final String table) {
        sql.append(CREATE);
        sql.append("TRIGGER ");
        sql.append(trig);
        sql.append(" AFTER DELETE ON ");
        sql.append(table);
        sql.append(" FOR EACH ROW ");
        return sql;
    }

    /**
     * Ends the CREATE TRIGGER statement after END.
     */
    private static StringBuilder endTrigger(final StringBuilder sql) {
        sql.append(';');
        return sql;
    }

    /**
     * Separates one definition from the previous one, including the first definition after _id.
     */
    private static StringBuilder begDef(final StringBuilder sql) {
        sql.append(',');
        sql.append(' ');
        return sql;
    }

    /**
     * Appended after the column type so the constraint belongs to that column.
     */
    private static StringBuilder notNULL(final StringBuilder sql) {
        return sql.append(" NOT NULL ");
    }
}
