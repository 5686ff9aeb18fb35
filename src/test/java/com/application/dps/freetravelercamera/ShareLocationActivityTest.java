/*
 * Runs ShareLocationActivity under Robolectric with a shadow LocationManager in which only the GPS
 * provider can be on, and fix() plants its last known fix. start() builds the activity up to
 * resumed, grabs the map fragment's map and drains the main looper so posted work runs. The tests
 * check the details text, a single marker on a hybrid map, and the geo text that is shared and
 * copied. They also check that the position is read again every three seconds only while the
 * activity is resumed and before Back, and that nothing is shared without a provider or with a fix
 * older than thirty seconds.
 */
package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareLocationActivityTest {
    private Application app;
    private ShadowLocationManager locations;
    private ActivityController<ShareLocationActivity> controller;
    private ShareLocationActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the activity can read the provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The network provider is turned off so that GPS is the only possible source.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private void fix(double lat, double lng, float accuracy, long ageMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Both the wall-clock time and the elapsed-realtime stamp are moved back by the age, so a
        // fix is equally old on either clock.
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() - ageMillis) * 1000000L);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void start() {
        controller = Robolectric.buildActivity(ShareLocationActivity.class).setup();
        activity = controller.get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Runs the map-ready callback and any other posted work before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String details() {
        return ((TextView) activity.findViewById(R.id.detailsText)).getText().toString();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void showsSharesAndCopiesThePosition() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(-33.8688, 151.2093, 12.6f, 0);
        start();

        // An accuracy of 12.6 m is rounded to 13m, and coordinates are shown with five decimals.
        assertEquals("Accuracy: 13m\nLatitude: -33.86880\nLongitude: 151.20930", details());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(1, map.getMarkers().size());
        assertEquals(-33.8688, map.getMarkers().get(0).getPosition().latitude, 0);

        // The share goes through a chooser that wraps an intent carrying the geo text.
        activity.shareLocation(activity.findViewById(R.id.shareButton));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("geo:-33.86880,151.20930", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.copyButton).performClick();
        assertEquals("geo:-33.86880,151.20930", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Location copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePositionIsReadAgainEveryThreeSecondsWhileShownAndUntilBack() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(-33.8688, 151.2093, 12.6f, 0);
        start();

        fix(48.8566, 2.3522, 150f, 0);
        // Four seconds covers one three-second refresh, which picks up the newly planted fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // An accuracy above 99 m is shown as 99+.
        assertEquals("Accuracy: 99+\nLatitude: 48.85660\nLongitude: 2.35220", details());
        // The marker count stays at 1, so a refresh does not add a second marker.
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(48.8566, marker.getPosition().latitude, 0);

        // While stopped, ten seconds pass with a new fix and the text does not change.
        controller.pause().stop();
        fix(1.0, 2.0, 5f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Accuracy: 99+\nLatitude: 48.85660\nLongitude: 2.35220", details());
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After the activity resumes, the refresh runs again; a 5 m accuracy is padded to two
        // characters.
        assertEquals("Accuracy:  5m\nLatitude: 1.00000\nLongitude: 2.00000", details());

        // After Back, the refresh stops for good, even though a new fix is planted.
        activity.onBackPressed();
        fix(3.0, 4.0, 5f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Accuracy:  5m\nLatitude: 1.00000\nLongitude: 2.00000", details());
    }

    @Test
    public void withoutALocationProviderNothingIsShared() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();

        assertEquals("Unable to find location!", ShadowToast.getTextOfLatestToast());
        // A null view is passed because these methods are called directly, not from a click.
        activity.shareLocation(null);
        activity.copyLocation(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(clipboard().hasPrimaryClip());
    }

    @Test
    public void aFixOlderThanThirtySecondsIsNotShared() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is 31 seconds old, just past the thirty-second limit, so neither sharing nor
        // copying happens.
        fix(-33.8688, 151.2093, 12.6f, 31000);
        start();

        activity.shareLocation(null);
        activity.copyLocation(null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(clipboard().hasPrimaryClip());
    }
}
