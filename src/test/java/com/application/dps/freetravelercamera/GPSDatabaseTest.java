/*
 * Runs GPSDatabase under Robolectric against an SQLite file at a full path in the app's files
 * directory, which setUp opens before each test. The tests cover header rows (per-recording
 * metadata looked up by track table name), per-track detail tables found by their recorded-second
 * text, reading a track table made without coordinate columns, and reopening after close.
 */
package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GPSDatabaseTest {
    private Context context;
    private String path;
    private GPSDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The store is given a full file path rather than a bare database name.
        path = new File(context.getFilesDir(), "VDO_1.INF").getPath();
        db = new GPSDatabase(context, path);
    }

    private String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Test
    public void headerRowsAreWrittenReadUpdatedAndCleared() {
        // The source and destination names contain single quotes, so this checks that quoted text
        // is stored and read back unchanged.
        assertTrue(db.insertRowHead("VDO_1.mp4", "10:00", "10:30", "TB_1", 1, 0, 1, 0, 1, 0,
                "Joe's Bar", 1.5, 2.5, "O'Hare", 3.5, 4.5));
        // A second header row, so that the lookup by table name can be seen to filter and
        // getAllHeader counts two rows.
        db.insertRowHead("VDO_2.mp4", "11:00", "11:30", "TB_2", 1, 1, 1, 1, 1, 1, "a", 0.0, 0.0, "b", 0.0, 0.0);

        Cursor head = db.getHeaderByTBName("TB_1");
        assertEquals(1, head.getCount());
        head.moveToFirst();
        assertEquals("Joe's Bar", string(head, GPSDatabase.RECINFO_COL_SOURCE_ADDRNAME));
        assertEquals("O'Hare", string(head, GPSDatabase.RECINFO_COL_DEST_ADDRNAME));
        assertEquals(0, head.getInt(head.getColumnIndex(GPSDatabase.RECINFO_COL_SHOW_SPEED)));
        head.close();
        Cursor all = db.getAllHeader();
        assertEquals(2, all.getCount());
        all.close();

        // The update is addressed by table name; both the name and the longitude are read back
        // afterwards.
        db.updateDestinationLocation("Main St", 7.5, 8.5, "TB_1");
        head = db.getHeaderByTBName("TB_1");
        head.moveToFirst();
        assertEquals("Main St", string(head, GPSDatabase.RECINFO_COL_DEST_ADDRNAME));
        assertEquals(8.5, head.getDouble(head.getColumnIndex(GPSDatabase.RECINFO_COL_DEST_LNG)), 0);
        head.close();

        // After dropHead, getAllHeader still answers, with no rows.
        assertTrue(db.dropHead());
        all = db.getAllHeader();
        assertEquals(0, all.getCount());
        all.close();
    }

    @Test
    public void trackRowsAreFoundByTheirPaddedSecond() {
        // Detail rows need their table to be created first; inserting into a table that was never
        // created returns false.
        db.createGPSTrackingDetail("TB_1");
        assertTrue(db.insertRowDetails("TB_1", "Main St", "30", "1.2", "2026-01-01 10:00:05", "00:00:05", "1.5", "2.5"));
        db.insertRowDetails("TB_1", "High St", "40", "1.4", "2026-01-01 10:00:06", "00:00:06", "1.6", "2.6");

        // recsec is matched as text, so "00:00:05" finds the row while "5" finds nothing.
        Cursor row = db.getDetailByRecordSec("TB_1", "00:00:05");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Main St", string(row, GPSDatabase.TRACKINFO_COL_LOCATION));
        // Coordinates are stored and read back as strings.
        assertEquals("2.5", string(row, GPSDatabase.TRACKINFO_COL_LOCATION_LNG));
        row.close();
        Cursor none = db.getDetailByRecordSec("TB_1", "5");
        assertEquals(0, none.getCount());
        none.close();
        Cursor all = db.getAllDetail("TB_1");
        assertEquals(2, all.getCount());
        all.close();

        // A missing table makes insert and drop return false rather than throw.
        assertFalse(db.insertRowDetails("TB_9", "x", "x", "x", "x", "x", "x", "x"));
        assertFalse(db.dropTable("TB_9"));
        assertTrue(db.dropTable("TB_1"));
    }

    @Test
    public void anOlderTrackTableWithoutCoordinatesIsStillRead() {
        // The same file is opened directly to make a track table in the older layout, with no
        // latitude or longitude columns.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("CREATE TABLE TB_old(Id integer primary key autoincrement, location text, speed text,"
                + " distance text, rectime text, recsec text)");
        raw.execSQL("INSERT INTO TB_old(location, speed, distance, rectime, recsec) VALUES('Old Rd','10','0.1','t','00:00:01')");
        raw.close();

        Cursor row = db.getDetailByRecordSec("TB_old", "00:00:01");
        row.moveToFirst();
        assertEquals("Old Rd", string(row, GPSDatabase.TRACKINFO_COL_LOCATION));
        // The query returns only the columns the table has, so the missing latitude column gives
        // index -1 instead of an error.
        assertEquals(-1, row.getColumnIndex(GPSDatabase.TRACKINFO_COL_LOCATION_LAT));
        row.close();
        Cursor all = db.getAllDetail("TB_old");
        assertEquals(1, all.getCount());
        all.close();
    }

    @Test
    public void closedStoreOpensAgain() throws Exception {
        // The same object is closed and opened again, then used for writing and reading.
        db.close();
        db.open();

        assertTrue(db.insertRowHead("VDO_1.mp4", "s", "e", "TB_1", 1, 1, 1, 1, 1, 1, "a", 0.0, 0.0, "b", 0.0, 0.0));
        Cursor all = db.getAllHeader();
        assertEquals(1, all.getCount());
        all.close();
    }
}
