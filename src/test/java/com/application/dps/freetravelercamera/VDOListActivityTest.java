/*
 * Runs VDOListActivity under Robolectric against the recordings folder that
 * Common.getOutputPath(1) gives on mounted internal storage. Tests write zero-filled files there,
 * with durations planted in the shadow metadata retriever. They check the list rows and the
 * free-space header, and the move of recordings out of the shared "gpslocation.db" database into
 * one .INF file per recording. They also check that one recording, or the whole folder, is deleted
 * only after a confirm dialog, and the intent that opens the player.
 */
package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VDOListActivityTest {
    private String folder;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getOutputPath creates the folder while storage is mounted, and the path ends with a
        // separator so file names can be appended.
        folder = new Common().getOutputPath(1);
    }

    /**
     * Writes that many zero bytes, so the sizes the list shows are exact, and returns the full
     * path.
     */
    private String write(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(folder + name)) {
            out.write(new byte[bytes]);
        }
        return folder + name;
    }

    private View row(VDOListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // getView with no view to reuse builds a new row each call.
        return list.getAdapter().getView(position, null, list);
    }

    private void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs the work posted by the button's click before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheRecordingsNewestFirstWithSizeDurationAndThumbnail() throws Exception {
        // 1,048,576 bytes is shown as 1.00 MB, and 65000 ms is 65 s, shown as 00:01:05.
        ShadowMediaMetadataRetriever.addMetadata(write("VDO_20260101_100000.mp4", 1024 * 1024),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // 524,288 bytes is shown as 0.50 MB; 3725400 ms is 3725 s, shown as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(write("VDO_20260102_100000.mp4", 512 * 1024),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3725400");
        // The .PNG and .txt files make no rows, so four files give two rows.
        write("VDO_20260102_100000.PNG", 16);
        write("notes.txt", 10);

        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        assertEquals(2, adapter.getCount());
        View first = row(activity, 0);
        // The recording whose name holds the larger timestamp comes first.
        assertEquals("VDO_20260102_100000.mp4", ((TextView) first.findViewById(R.id.tvFileName)).getText().toString());
        assertEquals("0.50 MB", ((TextView) first.findViewById(R.id.tvFileSize)).getText().toString());
        assertEquals("01:02:05", ((TextView) first.findViewById(R.id.tvFileDuration)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.Thumbnail)).getDrawable());
        View second = row(activity, 1);
        assertEquals("1.00 MB", ((TextView) second.findViewById(R.id.tvFileSize)).getText().toString());
        assertEquals("00:01:05", ((TextView) second.findViewById(R.id.tvFileDuration)).getText().toString());
        // The older recording has no .PNG beside it, yet its row still has a drawable.
        assertNotNull(((ImageView) second.findViewById(R.id.Thumbnail)).getDrawable());
        String header = ((TextView) activity.findViewById(R.id.txtdiskspace)).getText().toString();
        assertTrue(header, header.startsWith("Files (2)\nFree space: Internal ("));
        // The card was never mounted, so its free space is 0, formatted as 0.0 B.
        assertTrue(header, header.contains(") External (0.0 B)"));
    }

    @Test
    public void anUnlistableFolderShowsNoFiles() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the folder is not recreated, so the list has nothing to read and
        // shows zero rows.
        new File(folder).delete();

        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);

        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(((TextView) activity.findViewById(R.id.txtdiskspace)).getText().toString().startsWith("Files (0)"));
    }

    @Test
    public void launchMovesRecordingsOutOfTheOldSharedDatabase() {
        // Given a bare name, the store lives in the app's database directory, which
        // getDatabasePath below opens directly.
        GPSDatabase old = new GPSDatabase(RuntimeEnvironment.getApplication(), "gpslocation.db");
        for (String stamp : new String[]{"1", "2"}) {
            old.insertRowHead("/old/VDO_" + stamp + ".mp4", "s" + stamp, "e" + stamp, "TB_" + stamp,
                    1, 1, 1, 1, 1, 1, "from", 1.0, 2.0, "to", 3.0, 4.0);
        }
        old.createGPSTrackingDetail("TB_2");
        old.insertRowDetails("TB_2", "here", "10", "1", "t1", "00:00:01", "1.5", "2.5");
        old.insertRowDetails("TB_2", "there", "20", "2", "t2", "00:00:02", "1.6", "2.6");
        old.close();
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("gpslocation.db").getPath(), null, 0);
        // recording 1 has an older track table without latitude/longitude
        raw.execSQL("CREATE TABLE TB_1(Id integer primary key autoincrement, location text, speed text,"
                + " distance text, rectime text, recsec text)");
        // This older table has no coordinate columns, yet both of its rows are expected to be
        // moved.
        raw.execSQL("INSERT INTO TB_1(location, speed, distance, rectime, recsec) VALUES"
                + "('here','10','1','t1','00:00:01'), ('there','20','2','t2','00:00:02')");
        raw.close();

        Robolectric.setupActivity(VDOListActivity.class);

        for (String stamp : new String[]{"1", "2"}) {
            // Each header row moves to a .INF file in the output folder, named from the file name
            // in that row.
            assertTrue(new File(folder + "VDO_" + stamp + ".INF").exists());
            GPSDatabase moved = new GPSDatabase(RuntimeEnvironment.getApplication(), folder + "VDO_" + stamp + ".INF");
            Cursor head = moved.getHeaderByTBName("TB_" + stamp);
            assertTrue(head.moveToFirst());
            assertEquals("/old/VDO_" + stamp + ".mp4", head.getString(head.getColumnIndex(GPSDatabase.RECINFO_COL_FILENAME)));
            assertEquals(4.0, head.getDouble(head.getColumnIndex(GPSDatabase.RECINFO_COL_DEST_LNG)), 0);
            head.close();
            Cursor rows = moved.getAllDetail("TB_" + stamp);
            assertEquals(2, rows.getCount());
            rows.close();
            moved.close();
        }
        // The old database is left with no header rows and no TB_ tables.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("gpslocation.db").getPath(), null, 0);
        Cursor left = db.rawQuery("SELECT (SELECT COUNT(*) FROM reclist), "
                + "(SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'TB_%')", null);
        left.moveToFirst();
        assertEquals(0, left.getInt(0));
        assertEquals(0, left.getInt(1));
        left.close();
        db.close();
    }

    @Test
    public void aRecordingThatCannotMoveKeepsItsHeaderAndThoseAfterIt() {
        GPSDatabase old = new GPSDatabase(RuntimeEnvironment.getApplication(), "gpslocation.db");
        for (String name : new String[]{"/old/VDO_1.mp4", "/old/clip_2.mp4", "/old/VDO_3.mp4"}) {
            // The table name is TB_ plus the character just before ".mp4": TB_1, TB_2, TB_3.
            String table = "TB_" + name.charAt(name.length() - 5);
            old.insertRowHead(name, "s", "e", table, 1, 1, 1, 1, 1, 1, "from", 1.0, 2.0, "to", 3.0, 4.0);
            old.createGPSTrackingDetail(table);
            old.insertRowDetails(table, "here", "10", "1", "t1", "00:00:01", "1.5", "2.5");
        }
        old.close();

        // The second launch still does not get past the clip_2 recording, whose name does not
        // start with VDO_.
        Robolectric.setupActivity(VDOListActivity.class);
        Robolectric.setupActivity(VDOListActivity.class);

        GPSDatabase moved = new GPSDatabase(RuntimeEnvironment.getApplication(), folder + "VDO_1.INF");
        Cursor head = moved.getAllHeader();
        // Only VDO_1, which comes before the failure, is moved.
        assertEquals(1, head.getCount());
        head.close();
        moved.close();
        old = new GPSDatabase(RuntimeEnvironment.getApplication(), "gpslocation.db");
        head = old.getAllHeader();
        // The failed recording and the one after it keep their headers and rows in the old
        // database.
        assertEquals(2, head.getCount());
        head.close();
        Cursor rows = old.getAllDetail("TB_3");
        assertEquals(1, rows.getCount());
        rows.close();
        old.close();
    }

    @Test
    public void deletingARowRemovesTheRecordingAndItsFilesOnlyWhenConfirmed() throws Exception {
        // Every file sharing the stem VDO_7 is expected to go, including the database's journal
        // file.
        String[] files = {write("VDO_7.mp4", 10), write("VDO_7.PNG", 10), write("VDO_7.INF", 10), write("VDO_7.INF-journal", 10)};
        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);
        View row = row(activity, 0);

        row.findViewById(R.id.btndelete).performClick();
        // Cancelling deletes nothing and leaves the list open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        for (String file : files) {
            assertTrue(new File(file).exists());
        }
        assertFalse(activity.isFinishing());

        row.findViewById(R.id.btndelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        for (String file : files) {
            assertFalse(file, new File(file).exists());
        }
        assertEquals("Recording deleted", ShadowToast.getTextOfLatestToast());
        // After deleting, the activity starts a new list and finishes itself.
        assertEquals(VDOListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearAllEmptiesTheOutputFolder() throws Exception {
        write("VDO_8.mp4", 10);
        // A subfolder and its file are made so that clearing can be seen to empty nested content
        // as well.
        new File(folder + "sub").mkdir();
        write("sub/VDO_9.mp4", 10);
        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);

        shadowOf(activity).clickMenuItem(R.id.action_clear_vdolist);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, new File(folder).list().length);
        assertEquals("All recordings deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAThumbnailOrTheRowOpensThePlayerOnThatRecording() throws Exception {
        String video = write("VDO_20260103_080000.mp4", 10);
        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);

        row(activity, 0).findViewById(R.id.Thumbnail).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals(video, intent.getStringExtra("filename"));
        // The database path is the video's path with .INF in place of .mp4, and the table name is
        // TB_ plus the part of the stem after VDO_.
        assertEquals(folder + "VDO_20260103_080000.INF", intent.getStringExtra("dbname"));
        assertEquals("TB_20260103_080000", intent.getStringExtra("tbname"));

        ListView list = activity.findViewById(R.id.listView);
        // A tap on the row itself opens the same recording as a tap on the thumbnail.
        list.performItemClick(row(activity, 0), 0, 0);
        assertEquals(video, shadowOf(activity).getNextStartedActivity().getStringExtra("filename"));
    }

    @Test
    public void loadProgressBarShowsTheToastAndTheOverlay() {
        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);

        // Called directly; it shows a toast and makes the progress overlay visible.
        activity.loadProgressBar();

        assertEquals("Click Item", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarHolder).getVisibility());
    }
}
