/*
 * Robolectric tests of the VideoPlayer activity and of PreferencePlaybackActivity. Before each
 * test, setUp writes a GPS database, VDO_1.INF, in the app's files directory: a head row points at
 * table TB_1, which holds two per-second rows. open launches the player on that database and keeps
 * the GoogleMap handed over by the map fragment in map. tickAt seeks the VideoView and advances
 * the main looper one second, so the overlay expected for a playback position can be read back
 * from the TextViews and markers. Other tests drive pause, resume, completion, recreation, the
 * playback settings screen and a route fetched from a local HttpServer.
 */
package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;

import directions.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Context context;
    private File dir;
    /**
     * Drives the activity's lifecycle, so tests can pause, resume and recreate the same player.
     */
    private ActivityController<VideoPlayer> controller;
    private VideoPlayer player;
    /**
     * Set only by the onMapReady callback in open; null before open runs.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir();
        GPSDatabase db = new GPSDatabase(context, new File(dir, "VDO_1.INF").getPath());
        // The head row links VDO_1.mp4 to table TB_1 and carries the points (10.0, 20.0) and
        // (10.5, 20.5), the same coordinates the directions test passes to findDirections.
        db.insertRowHead("VDO_1.mp4", "start", "end", "TB_1", 1, 1, 1, 1, 1, 1, "home", 10.0, 20.0, "work", 10.5, 20.5);
        // The track table is created apart from the head row; aFileWithoutTheTrackTableIsReported
        // uses a file where this step never ran.
        db.createGPSTrackingDetail("TB_1");
        // The tests expect the 00:00:02 row (High Street, 10.2, 20.2) at a playback position of
        // 2000 ms; no row exists for second 3.
        db.insertRowDetails("TB_1", "Main Street", "30 km/h", "0.1 km", "2026-01-01 10:00:01", "00:00:01", "10.1", "20.1");
        db.insertRowDetails("TB_1", "High Street", "40 km/h", "0.2 km", "2026-01-01 10:00:02", "00:00:02", "10.2", "20.2");
        db.close();
    }

    private void open(String dbname) {
        // The extras carry absolute paths under the files directory plus the bare table name.
        Intent intent = new Intent(context, VideoPlayer.class)
                .putExtra("filename", new File(dir, "VDO_1.mp4").getPath())
                .putExtra("dbname", new File(dir, dbname).getPath())
                .putExtra("tbname", "TB_1");
        // setup() runs the activity through create, start and resume before any tick.
        controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        player = controller.get();
        // Runs work the activity posted during setup before the map fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((MapFragment) player.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Lets a map callback delivered through the main looper arrive, so map is set before a
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Lets one second of the overlay timer pass at the given playback position. */
    private void tickAt(int millis) {
        ((VideoView) player.findViewById(R.id.videoview)).seekTo(millis);
        // The paused main looper runs only the delayed callbacks due within this simulated second;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachSecondShowsTheRecordedRowAndMovesTheMarker() {
        open("VDO_1.INF");

        // Position 2000 ms falls on second 2, whose row (High Street, 40 km/h, 10.2, 20.2) should
        // fill every field.
        tickAt(2000);

        assertEquals("High Street", text(R.id.txtlocation));
        assertEquals("40 km/h", text(R.id.txtspeed));
        assertEquals("0.2 km", text(R.id.txtdistant));
        assertEquals("2026-01-01 10:00:02", text(R.id.txtdatetime));
        assertEquals("00:00:02", text(R.id.txtrecordtime));
        List<Marker> markers = map.getMarkers();
        // The newest marker is read, so markers added at start-up or by earlier ticks do not
        // affect the check.
        Marker marker = markers.get(markers.size() - 1);
        assertEquals(10.2, marker.getPosition().latitude, 0);
        assertEquals(20.2, marker.getPosition().longitude, 0);
    }

    @Test
    public void aSecondWithoutARowAdvancesTheShownClock() {
        open("VDO_1.INF");
        tickAt(2000);

        // Second 3 has no row, so the expected clock is the last row's 10:00:02 plus one second,
        // while the location stays High Street.
        tickAt(3000);

        assertEquals("2026-01-01 10:00:03", text(R.id.txtdatetime));
        assertEquals("High Street", text(R.id.txtlocation));
        // Reads the activity's private cursor field and expects it closed after a tick past the
        // last row.
        assertTrue(ReflectionHelpers.<Cursor>getField(player, "cursor").isClosed());
    }

    @Test
    public void theTimerStopsWhileThePlayerIsPaused() {
        open("VDO_1.INF");
        tickAt(2000);

        // While paused, a tick at 3000 ms must leave the clock at 10:00:02; after resume the same
        // tick advances it.
        controller.pause();
        tickAt(3000);
        assertEquals("2026-01-01 10:00:02", text(R.id.txtdatetime));

        controller.resume();
        tickAt(3000);
        assertEquals("2026-01-01 10:00:03", text(R.id.txtdatetime));
    }

    @Test
    public void theEndShowsTheFinalTimeAndStopsTheTimer() {
        open("VDO_1.INF");
        VideoView video = player.findViewById(R.id.videoview);
        video.seekTo(2000);

        // The completion listener is called with a null MediaPlayer, so the player's handler must
        // not use its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // After completion, ticks at 1000 ms must not replace the final record time 00:00:02;
        // three simulated seconds give a running timer several chances to do so.
        video.seekTo(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals("00:00:02", text(R.id.txtrecordtime));
        assertEquals("", text(R.id.txtlocation));
    }

    @Test
    public void rotationKeepsTheOverlay() {
        open("VDO_1.INF");
        tickAt(2000);

        // recreate() destroys the activity and builds a new one, so player must be fetched again
        // from the controller.
        controller.recreate();
        player = controller.get();

        assertEquals("High Street", text(R.id.txtlocation));
        assertEquals("2026-01-01 10:00:02", text(R.id.txtdatetime));
        // The video position must survive recreation too, not just the overlay text.
        assertEquals(2000, ((VideoView) player.findViewById(R.id.videoview)).getCurrentPosition());
    }

    @Test
    public void aFileWithoutTheTrackTableIsReported() {
        // Opens and closes a database at empty.INF without adding a head row or creating TB_1.
        new GPSDatabase(context, new File(dir, "empty.INF").getPath()).close();

        open("empty.INF");

        // The expected toast embeds the full database path in square brackets.
        assertEquals("Recording data not found [" + new File(dir, "empty.INF").getPath() + "]",
                ShadowToast.getTextOfLatestToast());
    }

    private void savePlaybackSettings(boolean show) {
        // A separate settings instance writes the preferences the player reads; only the speed and
        // lat/long boxes are changed.
        PreferencePlaybackActivity settings = Robolectric.setupActivity(PreferencePlaybackActivity.class);
        ((CheckBox) settings.findViewById(R.id.chkbox_pref_speedplayback)).setChecked(show);
        ((CheckBox) settings.findViewById(R.id.chkbox_pref_latlongplayback)).setChecked(show);
        settings.findViewById(R.id.btn_submitplayback).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void playbackSettingsAreAppliedWhenThePlayerResumes() {
        open("VDO_1.INF");
        // The preferences button should start PreferencePlaybackActivity; that intent is only
        // checked, and the settings are saved through a separate instance.
        player.findViewById(R.id.button_pref).performClick();
        assertEquals(PreferencePlaybackActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        savePlaybackSettings(false);
        // New settings take effect only on resume, hence the pause and resume after each save.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.txtspeed).getVisibility());
        // txtlocation follows the lat/long box here and is hidden as INVISIBLE, not GONE;
        // txtdistant has its own box, left checked, so it stays VISIBLE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.txtlocation).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.txtdistant).getVisibility());

        savePlaybackSettings(true);
        controller.pause().resume();
        assertEquals(View.VISIBLE, player.findViewById(R.id.txtspeed).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.txtlocation).getVisibility());
    }

    @Test
    public void aMapTurnedOnAfterTheStartIsShownWhenThePlayerResumes() {
        SharedPreferences prefs = context.getSharedPreferences("OnTheRodeCameraPreference", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the player sees the map turned off when open runs.
        prefs.edit().putBoolean("PlaybackFirstTime", false).putBoolean("PlaybackshowMap", false).commit();
        open("VDO_1.INF");
        // The same fragment instance is checked before and after resume, so resume must unhide it
        // rather than replace it.
        Fragment fragment = player.getFragmentManager().findFragmentById(R.id.mapview);
        assertTrue(fragment.isHidden());

        prefs.edit().putBoolean("PlaybackshowMap", true).commit();
        controller.pause().resume();
        // Runs work posted during resume before the tick places the marker.
        shadowOf(Looper.getMainLooper()).idle();
        tickAt(2000);

        assertFalse(fragment.isHidden());
        // The marker lands on map, the instance captured in open, at the latitude of the 2000 ms
        // row.
        assertEquals(10.2, map.getMarkers().get(map.getMarkers().size() - 1).getPosition().latitude, 0);
    }

    @Test
    public void playbackSettingsLoadSaveAndCancel() {
        PreferencePlaybackActivity settings = Robolectric.setupActivity(PreferencePlaybackActivity.class);
        // With no saved preferences, all seven boxes start checked.
        int[] boxes = {R.id.chkbox_pref_latlongplayback, R.id.chkbox_pref_distanceplayback, R.id.chkbox_pref_speedplayback,
                R.id.chkbox_pref_avgspeedplayback, R.id.chkbox_pref_datetimeplayback, R.id.chkbox_pref_recstatusplayback,
                R.id.chkbox_pref_mapplayback};
        for (int box : boxes) {
            assertTrue(((CheckBox) settings.findViewById(box)).isChecked());
        }
        ((CheckBox) settings.findViewById(R.id.chkbox_pref_mapplayback)).setChecked(false);
        settings.findViewById(R.id.btn_submitplayback).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());

        settings = Robolectric.setupActivity(PreferencePlaybackActivity.class);
        assertFalse(((CheckBox) settings.findViewById(R.id.chkbox_pref_mapplayback)).isChecked());
        ((CheckBox) settings.findViewById(R.id.chkbox_pref_distanceplayback)).setChecked(false);
        // Cancel must discard the unchecked distance box: the next instance still shows it
        // checked, and the saved map setting stays off.
        settings.findViewById(R.id.btn_cancelplayback).performClick();
        assertTrue(settings.isFinishing());

        settings = Robolectric.setupActivity(PreferencePlaybackActivity.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.chkbox_pref_distanceplayback)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.chkbox_pref_mapplayback)).isChecked());
    }

    /** Waits for the route task to hand over a route other than the one given. */
    private Polyline awaitRoute(Polyline previous) throws InterruptedException {
        // At most 200 polls 25 ms apart, about five seconds in all, before failing.
        for (int i = 0; i < 200; i++) {
            // Each poll idles the main looper so that a result handed over by the background task
            // gets drawn.
            shadowOf(Looper.getMainLooper()).idle();
            List<Polyline> lines = map.getPolylines();
            // Compared by identity, so a fresh polyline counts as new even when its points match
            // those of previous.
            if (!lines.isEmpty() && lines.get(lines.size() - 1) != previous) {
                return lines.get(lines.size() - 1);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no route drawn");
    }

    @Test
    public void findDirectionsDrawsTheRouteAndFitsTheCamera() throws Exception {
        // The server listens on the port named in directions_url, so the app's request reaches it.
        int port = Uri.parse(context.getString(R.string.directions_url)).getPort();
        HttpServer server = DirectionsServer.start(port);
        // a fresh executor, so the overlay tasks of earlier tests (two seconds each) don't delay it
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        try {
            open("VDO_1.INF");

            player.findDirections(10.0, 20.0, 10.5, 20.5, "driving");
            Polyline first = awaitRoute(null);
            // Requesting the same route twice checks that the second draw does not add to the
            // first: only one polyline is expected afterwards.
            player.findDirections(10.0, 20.0, 10.5, 20.5, "driving");
            awaitRoute(first);
        } finally {
            // stop(0) shuts the server down without waiting, and the finally block does so even
            // when no route arrives.
            server.stop(0);
        }

        assertEquals(1, map.getPolylines().size());
        Polyline route = map.getPolylines().get(0);
        assertEquals(Color.GREEN, route.getColor());
        List<LatLng> points = route.getPoints();
        // Three points are expected, the middle one at (10.0, 20.5) and the last at latitude 10.5.
        assertEquals(3, points.size());
        assertEquals(10.0, points.get(1).latitude, 0);
        assertEquals(20.5, points.get(1).longitude, 0);
        assertEquals(10.5, points.get(2).latitude, 0);
        // The camera must be fitted to bounds reaching from latitude 10.0 in the southwest to
        // longitude 20.5 in the northeast, the extremes of the route's points.
        LatLngBounds bounds = map.getCameraUpdate().bounds;
        assertNotNull(bounds);
        assertEquals(10.0, bounds.southwest.latitude, 0);
        assertEquals(20.5, bounds.northeast.longitude, 0);
    }
}
