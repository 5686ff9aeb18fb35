/*
 * Wraps one SQLite database file that holds a header table, reclist, with one row per recording,
 * and a track table of location samples for each recording, which header rows name in the
 * tablename column. The constructor opens the file through the inner helper, which also creates
 * the header table if it is absent, and every method then runs raw SQL on the shared db field. A
 * track table must be created with createGPSTrackingDetail before insertRowDetails writes to it,
 * and both readers fall back to a narrower column list when the query with latitude and longitude
 * fails. Each write catches its exception, prints the trace and returns false, while each query
 * returns a cursor that the caller must close.
 */
package com.application.dps.freetravelercamera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class GPSDatabase {


    /**
     * Name of the header table; the RECINFO_ column names below belong to it.
     */
    public static final String TABLE_RECINFO = "reclist";
    public static final String RECINFO_COL_ID = "recId";
    public static final String RECINFO_COL_FILENAME = "filename";
    public static final String RECINFO_COL_TBNAME = "tablename";
    public static final String RECINFO_COL_STARTREC = "startrec";
    public static final String RECINFO_COL_ENDREC = "endrec";
    public static final String RECINFO_COL_SHOW_MAP = "showmap";
    public static final String RECINFO_COL_SHOW_LOCATION = "showlocation";
    public static final String RECINFO_COL_SHOW_SPEED = "showspeed";
    public static final String RECINFO_COL_SHOW_DISTANCE = "showdistance";
    public static final String RECINFO_COL_SHOW_REC_TIME = "showrectime";
    public static final String RECINFO_COL_SHOW_REC_SEC = "showrecstatus";
    public static final String RECINFO_COL_SOURCE_ADDRNAME = "sourceaddrname";
    public static final String RECINFO_COL_SOURCE_LAT = "sourcelat";
    public static final String RECINFO_COL_SOURCE_LNG = "sourcelng";
    public static final String RECINFO_COL_DEST_ADDRNAME = "destaddrname";
    public static final String RECINFO_COL_DEST_LAT = "destlat";
    public static final String RECINFO_COL_DEST_LNG = "destlng";

    /**
     * Column names shared by every per-recording track table; the table name itself is supplied by
     * callers, so only these names are fixed.
     */
    public static final String TRACKINFO_COL_LOCATION_ID = "Id";
    public static final String TRACKINFO_COL_LOCATION = "location";
    public static final String TRACKINFO_COL_SPEED = "speed";
    public static final String TRACKINFO_COL_DISTANCE = "distance";
    public static final String TRACKINFO_COL_REC_TIME = "rectime";
    public static final String TRACKINFO_COL_REC_SEC = "recsec";
    public static final String TRACKINFO_COL_LOCATION_LAT = "latitude";
    public static final String TRACKINFO_COL_LOCATION_LNG = "longitude";

    /**
     * Passed to SQLiteOpenHelper; onCreate and onUpgrade are empty, so raising it runs no schema
     * change and the header table comes only from the statement run in the helper's constructor.
     */
    private static final int DBVERSION = 4;

    private final String TAG = this.getClass().getSimpleName();
    private DbHelper dbHelper;
    /**
     * Set by the helper's constructor and reassigned by open(); every statement and query method
     * uses it, and after close() it refers to a closed database until open() runs again.
     */
    private SQLiteDatabase db;

    /**
     * IF NOT EXISTS lets this run on every construction without harming an existing file; its
     * column order differs from the insert, which is fine because the insert names its columns.
     */
    private static final String SQL_CREATETB_RECINFO = "CREATE TABLE IF NOT EXISTS " + TABLE_RECINFO + "(" + RECINFO_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            RECINFO_COL_FILENAME + " TEXT, " +
            RECINFO_COL_STARTREC + " TEXT, " +
            RECINFO_COL_ENDREC + " TEXT," +
            RECINFO_COL_TBNAME + " TEXT," +
            RECINFO_COL_SHOW_LOCATION + " INTEGER," +
            RECINFO_COL_SHOW_SPEED + " INTEGER," +
            RECINFO_COL_SHOW_DISTANCE + " INTEGER, " +
            RECINFO_COL_SHOW_REC_TIME + " INTEGER, " +
            RECINFO_COL_SHOW_REC_SEC + " INTEGER, " +
            RECINFO_COL_SHOW_MAP + " INTEGER, " +
            RECINFO_COL_SOURCE_ADDRNAME + " TEXT," +
            RECINFO_COL_SOURCE_LAT + " REAL," +
            RECINFO_COL_SOURCE_LNG + " REAL, " +
            RECINFO_COL_DEST_ADDRNAME + " TEXT, " +
            RECINFO_COL_DEST_LAT + " REAL, " +
            RECINFO_COL_DEST_LNG + " REAL);";

    /**
     * The sixteen placeholders match the sixteen named columns in argument order; String.valueOf
     * turns a null String argument into the four-letter text "null" rather than SQL NULL.
     */
    public boolean insertRowHead(String Filename, String StartRec, String EndRec, String TB, int ShowLo, int ShowSp, int ShowDt, int ShowRT, int ShowRS, int ShowMap, String SourceAddr, Double SourceLat, Double SourceLng, String DestAddr, Double DestLat, Double DestLng)
    {
        String SQL = "INSERT INTO " + TABLE_RECINFO +
                "(" + RECINFO_COL_FILENAME + ", " + RECINFO_COL_STARTREC + ", " + RECINFO_COL_ENDREC + "," + RECINFO_COL_TBNAME +
                "," + RECINFO_COL_SHOW_LOCATION + "," + RECINFO_COL_SHOW_SPEED +
                "," + RECINFO_COL_SHOW_DISTANCE + "," + RECINFO_COL_SHOW_REC_TIME + "," + RECINFO_COL_SHOW_REC_SEC +
                "," + RECINFO_COL_SHOW_MAP + "," +
                RECINFO_COL_SOURCE_ADDRNAME + ", " + RECINFO_COL_SOURCE_LAT + ", " + RECINFO_COL_SOURCE_LNG +
                ", " + RECINFO_COL_DEST_ADDRNAME + "," + RECINFO_COL_DEST_LAT + "," + RECINFO_COL_DEST_LNG +
                ") VALUES(?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?);";

        try {
            // values are bound so quotes in names and addresses stay literal text
            db.execSQL(SQL, new Object[]{
                    String.valueOf(Filename),
                    String.valueOf(StartRec),
                    String.valueOf(EndRec),
                    String.valueOf(TB),
                    ShowLo,
                    ShowSp,
                    ShowDt,
                    ShowRT,
                    ShowRS,
                    ShowMap,
                    String.valueOf(SourceAddr),
                    SourceLat,
                    SourceLng,
                    String.valueOf(DestAddr),
                    DestLat,
                    DestLng});
            // True only means execSQL did not throw; no row id is returned.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The table name is concatenated into the SQL while the seven values are bound, and all are
     * stored as text, so a null latitude or longitude is stored as the text "null". The table must
     * already exist through createGPSTrackingDetail, or the insert throws and this returns false.
     */
    public boolean insertRowDetails(String strTB, String Location, String Speed, String Distance, String RecordTime, String RecordSec, String nLatitude, String nLongitude) {

        String SQL = "INSERT INTO " + strTB +
                "(" + TRACKINFO_COL_LOCATION + ", " + TRACKINFO_COL_SPEED + ", " + TRACKINFO_COL_DISTANCE + ", " + TRACKINFO_COL_REC_TIME + ", " + TRACKINFO_COL_REC_SEC + ", " +
                TRACKINFO_COL_LOCATION_LAT + ", " +
                TRACKINFO_COL_LOCATION_LNG +
                ") VALUES(?,?,?,?,?,?,?);";

        try {

            db.execSQL(SQL, new Object[]{
                    String.valueOf(Location),
                    String.valueOf(Speed),
                    String.valueOf(Distance),
                    String.valueOf(RecordTime),
                    String.valueOf(RecordSec),
                    String.valueOf(nLatitude),
                    String.valueOf(nLongitude)});
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties the header table but keeps it, and leaves every track table in place.
     */
    public boolean dropHead()
    {
        String SQL = "DELETE FROM " + TABLE_RECINFO + ";";

        try {

            db.execSQL(SQL);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the header rows of one recording.
     */
    public boolean deleteHead(String TableName)
    {
        // Matches on tablename, so several header rows sharing one name are all removed; the track
        // table itself is left for dropTable.
        String SQL = "DELETE FROM " + TABLE_RECINFO + " WHERE " + RECINFO_COL_TBNAME + "=?;";

        try {

            db.execSQL(SQL, new Object[]{String.valueOf(TableName)});
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean dropTable(String strTableName)
    {
        // No IF EXISTS, so a missing table makes execSQL throw and the method return false.
        String SQL = "DROP TABLE " + strTableName + ";";
        System.out.println(SQL);

        try {

            db.execSQL(SQL);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Columns are listed explicitly; callers read them by name through getColumnIndex, and an
     * empty table gives a cursor with a count of zero.
     */
    public Cursor getAllHeader() {

        String SQL = "SELECT " +
                RECINFO_COL_ID + "," +
                RECINFO_COL_FILENAME + "," +
                RECINFO_COL_STARTREC + "," +
                RECINFO_COL_ENDREC + "," +
                RECINFO_COL_TBNAME + "," +
                RECINFO_COL_SHOW_LOCATION + "," +
                RECINFO_COL_SHOW_SPEED + "," +
                RECINFO_COL_SHOW_DISTANCE + "," +
                RECINFO_COL_SHOW_REC_TIME + "," +
                RECINFO_COL_SHOW_REC_SEC + "," +
                RECINFO_COL_SHOW_MAP + "," +
                RECINFO_COL_SOURCE_ADDRNAME + "," +
                RECINFO_COL_SOURCE_LAT + "," +
                RECINFO_COL_SOURCE_LNG + "," +
                RECINFO_COL_DEST_ADDRNAME + "," +
                RECINFO_COL_DEST_LAT + "," +
                RECINFO_COL_DEST_LNG +
                " FROM " + TABLE_RECINFO + ";";

        return db.rawQuery(SQL, null);
    }


    public Cursor getHeaderByTBName(String TableName) {

        // Same column list as getAllHeader, narrowed to rows whose tablename equals the bound
        // argument.
        String SQL = "SELECT " +
                RECINFO_COL_ID + "," +
                RECINFO_COL_FILENAME + "," +
                RECINFO_COL_STARTREC + "," +
                RECINFO_COL_ENDREC + "," +
                RECINFO_COL_TBNAME + "," +
                RECINFO_COL_SHOW_LOCATION + "," +
                RECINFO_COL_SHOW_SPEED + "," +
                RECINFO_COL_SHOW_DISTANCE + "," +
                RECINFO_COL_SHOW_REC_TIME + "," +
                RECINFO_COL_SHOW_REC_SEC + "," +
                RECINFO_COL_SHOW_MAP + "," +
                RECINFO_COL_SOURCE_ADDRNAME + "," +
                RECINFO_COL_SOURCE_LAT + "," +
                RECINFO_COL_SOURCE_LNG + "," +
                RECINFO_COL_DEST_ADDRNAME + "," +
                RECINFO_COL_DEST_LAT + "," +
                RECINFO_COL_DEST_LNG +
                " FROM " + TABLE_RECINFO + " WHERE " + RECINFO_COL_TBNAME + "=?;";

        return db.rawQuery(SQL, new String[]{String.valueOf(TableName)});
    }

    /**
     * Updates every header row with this tablename and returns false on any failure after
     * printing the trace.
     */
    public boolean updateDestinationLocation(String DestAddr, Double DestLat, Double DestLng, String TbName)
    {

        String SQL = "";

        try {

            SQL = "UPDATE " + TABLE_RECINFO + " SET " + RECINFO_COL_DEST_ADDRNAME + "=?" +
                    "," + RECINFO_COL_DEST_LAT + "=?" +
                    "," + RECINFO_COL_DEST_LNG + "=?" +
                    " WHERE " + RECINFO_COL_TBNAME + "=?" + ";";

            // Zero matching rows is not an error; the method still returns true.
            db.execSQL(SQL, new Object[]{String.valueOf(DestAddr), DestLat, DestLng, String.valueOf(TbName)});
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * recsec is a text column and the argument is bound as text, so "5" and "05" do not match.
     * Location comes before Id here but after it in getAllDetail, so callers must look columns up
     * by name.
     */
    public Cursor getDetailByRecordSec(String strTB, String strRecordSec) {

        String SQL = "";
        Cursor c;

        try {
            SQL = "SELECT " +
                    TRACKINFO_COL_LOCATION + "," +
                    TRACKINFO_COL_LOCATION_ID + "," +
                    TRACKINFO_COL_SPEED + "," +
                    TRACKINFO_COL_DISTANCE + "," +
                    TRACKINFO_COL_REC_TIME + "," +
                    TRACKINFO_COL_REC_SEC + "," +
                    TRACKINFO_COL_LOCATION_LAT + "," +
                    TRACKINFO_COL_LOCATION_LNG +
                    " FROM " + strTB + " WHERE " + TRACKINFO_COL_REC_SEC + "=?" + ";";

            // The fallback below depends on rawQuery throwing at once when a named column is
            // missing from the table.
            c = db.rawQuery(SQL, new String[]{String.valueOf(strRecordSec)});

        } catch (Exception e) {

            // older tables have no latitude/longitude columns
            SQL = "SELECT " +
                    TRACKINFO_COL_LOCATION + "," +
                    TRACKINFO_COL_LOCATION_ID + "," +
                    TRACKINFO_COL_SPEED + "," +
                    TRACKINFO_COL_DISTANCE + "," +
                    TRACKINFO_COL_REC_TIME + "," +
                    TRACKINFO_COL_REC_SEC +
                    " FROM " + strTB + " WHERE " + TRACKINFO_COL_REC_SEC + "=?" + ";";

            // If this narrower query also fails, for example because the table does not exist, the
            // exception reaches the caller.
            c = db.rawQuery(SQL, new String[]{String.valueOf(strRecordSec)});
        }

        return c;
    }

    /**
     * Returns every row of one track table with no ORDER BY; like getDetailByRecordSec, it retries
     * without latitude and longitude when the first query throws.
     */
    public Cursor getAllDetail(String strTB) {

        String SQL = "";
        Cursor c;

        try {

            SQL = "SELECT " +
                    TRACKINFO_COL_LOCATION_ID + "," +
                    TRACKINFO_COL_LOCATION + "," +
                    TRACKINFO_COL_SPEED + "," +
                    TRACKINFO_COL_DISTANCE + "," +
                    TRACKINFO_COL_REC_TIME + "," +
                    TRACKINFO_COL_REC_SEC + "," +
                    TRACKINFO_COL_LOCATION_LAT + "," +
                    TRACKINFO_COL_LOCATION_LNG +
                    " FROM " + strTB + ";";

            c = db.rawQuery(SQL, null);

        } catch (Exception e) {

            // older tables have no latitude/longitude columns
            SQL = "SELECT " +
                    TRACKINFO_COL_LOCATION_ID + "," +
                    TRACKINFO_COL_LOCATION + "," +
                    TRACKINFO_COL_SPEED + "," +
                    TRACKINFO_COL_DISTANCE + "," +
                    TRACKINFO_COL_REC_TIME + "," +
                    TRACKINFO_COL_REC_SEC +
                    " FROM " + strTB + ";";

            c = db.rawQuery(SQL, null);
        }

        return c;
    }

    public boolean createGPSTrackingDetail(String strTB) {
        // IF NOT EXISTS means a table already present keeps its existing columns, even one lacking
        // latitude and longitude, in which case later inserts through insertRowDetails fail and
        // return false.
        String Create = "CREATE TABLE IF NOT EXISTS " + strTB +
                "(" +
                TRACKINFO_COL_LOCATION_ID + " integer primary key autoincrement," +
                TRACKINFO_COL_LOCATION + " text, " +
                TRACKINFO_COL_SPEED + " text, " +
                TRACKINFO_COL_DISTANCE + " text," +
                TRACKINFO_COL_REC_TIME + " text," +
                TRACKINFO_COL_LOCATION_LAT + " text," +
                TRACKINFO_COL_LOCATION_LNG + " text," +
                TRACKINFO_COL_REC_SEC + " text" +
                ");";

        try {

            db.execSQL(Create);
            System.out.println("DbHelper: createGPSTrackingDetail");

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The database is opened here through the helper, so no open() call is needed before first
     * use; DBNAME goes straight to SQLiteOpenHelper and may be a plain name or a full path.
     */
    public GPSDatabase(Context ParentContext, String DBNAME) {

        dbHelper = new DbHelper(ParentContext,DBNAME);

    }


    /**
     * Non-static so that its constructor can assign the outer class's db field.
     */
    public class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context,String DBNAME) {

            super(context, DBNAME, null, DBVERSION);

            // Opens or creates the file immediately, which runs the empty onCreate for a new file,
            // before the header table is ensured on the next line.
            db = getWritableDatabase();

            db.execSQL(SQL_CREATETB_RECINFO);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    public void open() throws SQLException {
        // SQLiteOpenHelper hands back its cached database while it is still open, so calling this
        // twice in a row has no further effect.
        db = dbHelper.getWritableDatabase();
        System.out.println("GPSDatabase: open");
    }

    public void close() {
        // Closes the helper's database, which is the same one db refers to.
        dbHelper.close();
        System.out.println("GPSDatabase: close");
    }
}
