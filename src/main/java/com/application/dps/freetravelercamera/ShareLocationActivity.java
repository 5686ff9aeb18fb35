/*
 * Shows the device's position on a Google map and as text, and lets the user share or copy it as a
 * link. onCreate logs a Firebase event, shows the map fragment, asks for the map asynchronously
 * and reads a first fix from a GPSTracker. onMapReady then centres the map on a marker.
 * showLocationMethod then runs every 3 seconds: it replaces mGPS, rewrites detailsText, stores
 * myLocation and redraws the marker. shareLocation and copyLocation fill a template from
 * R.array.link_templates with the formatted latitude and longitude. They act only while myLocation
 * is non-null and at most 30 seconds old.
 */
package com.application.dps.freetravelercamera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.text.MessageFormat;
import java.util.Locale;

public class ShareLocationActivity extends FragmentActivity implements OnMapReadyCallback {
    private final static String TAG = "ShareLocationActivity";

    private Marker currentMarker;
    /**
     * onCreate, onMapReady and every updateLocation call replace this with a new tracker, and each
     * later read uses the most recent one.
     */
    GPSTracker mGPS = null;
    /**
     * Last fix read while canGetLocation was true; it is not cleared when a later read fails, so
     * share and copy use it until validLocation rejects it.
     */
    private Location myLocation = null;
    /**
     * Created while the activity is being constructed on the main thread, so posted runnables run
     * on the UI thread and may touch views and the map.
     */
    private Handler showLocationHandler = new Handler();
    private TextView detailsText;
    private GoogleMap mMap;
    private static final int PERMISSION_REQUEST = 1;
    private static final float DEFAULT_ZOOM = 16;
    private FirebaseAnalytics mFirebaseAnalytics;

    //Location listener that ignores all callbacks.
    private final LocationListener locListener = new LocationListener() {
        public void onLocationChanged(Location loc) {

        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Platform line separator used between the three lines of detailsText.
     */
    String newline = System.getProperty("line.separator");
    /**
     * Each run builds a fresh GPSTracker, updates the text and marker, and re-posts itself 3000 ms
     * later. It repeats until removeCallbacks is called, by onBackPressed or onStop; onResume
     * posts it again.
     */
    private Runnable showLocationMethod = new Runnable()
    {
        public void run()
        {
            updateLocation();

            // Reads the tracker that updateLocation has just built.
            LatLng loc = new LatLng(mGPS.getLatitude(), mGPS.getLongitude());
            // updatePosition catches its own exceptions, for example when mMap is still null
            // before onMapReady, so the re-post below still happens.
            updatePosition(loc);

            //
            //This handler will be responsible for determining the current location.
            //
            showLocationHandler.postDelayed(this, 3000);
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        //Log a select_content analytics event for this screen.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share Location Activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "On Create");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        TextView progressTitle = findViewById(R.id.progressTitle);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        detailsText = findViewById(R.id.detailsText);
        ImageButton shareButton = findViewById(R.id.shareButton);
        ImageButton copyButton = findViewById(R.id.copyButton);

        progressTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        detailsText.setVisibility(View.VISIBLE);
        shareButton.setEnabled(true);
        copyButton.setEnabled(true);

        //Load the banner ad.
        AdView mAdView = findViewById(R.id.adViewShare);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //At this point, attempt to load the map and update location.
        try {
            FragmentManager mapfm = getFragmentManager();
            android.app.FragmentTransaction transaction = mapfm.beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            // The fragment is defined in the layout; show() with fade animations makes sure it is
            // visible.
            transaction.show(getFragmentManager().findFragmentById(R.id.map)).commit();

            //Obtain the MapFragment and get notified when the map is ready to be used.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // onMapReady is called later, so until then mMap stays null and map updates fail
            // inside updatePosition's catch.
            mapFragment.getMapAsync(this);

            //Instantiate a new GPS location object to retrieve current location.
            mGPS = new GPSTracker(this);
            if (mGPS.canGetLocation) {
                //Obtain the current location.
                mGPS.getLocation();

                //Display latitude and longitude on to the UI.
                detailsText.setText(String.format("%s: %s%s%s: %s%s%s: %s",
                        getString(R.string.accuracy), getAccuracy(mGPS.location), newline,
                        getString(R.string.latitude), getLatitude(mGPS.location), newline,
                        getString(R.string.longitude), getLongitude(mGPS.location)));

                myLocation = mGPS.location;
            } else
                Toast.makeText(getBaseContext(), "Unable to find location!", Toast.LENGTH_LONG).show();

            //
            //This handler will be responsible for determining the current location.
            //
            showLocationHandler.postDelayed(showLocationMethod, 1000);
        }
        catch(Exception ex){
            ex.printStackTrace();
            //Firebase update
            FirebaseCrash.logcat(Log.ERROR, TAG, "NPE caught");
            FirebaseCrash.report(ex);
        }
    }

    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private boolean canAccessCamera() {
        return(hasPermission(Manifest.permission.CAMERA));
    }

    private boolean canAccessContacts() {
        return(hasPermission(Manifest.permission.READ_CONTACTS));
    }

    /**
     * checkSelfPermission on Activity exists from API 23, which the TargetApi annotation
     * acknowledges; it returns true only for PERMISSION_GRANTED.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasPermission(String perm) {
        return(PackageManager.PERMISSION_GRANTED==checkSelfPermission(perm));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //Pause the location handler, and then finish the activity.
        showLocationHandler.removeCallbacks(showLocationMethod);
        // Removing the callback before finishing stops the 3-second loop from running against a
        // closing activity.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop while the activity is not visible, so no tracker is built in the
        // background.
        showLocationHandler.removeCallbacks(showLocationMethod);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already posted it once; removing it first keeps a single loop.
        showLocationHandler.removeCallbacks(showLocationMethod);
        showLocationHandler.postDelayed(showLocationMethod, 1000);
    }

    /**
     * Rebuilds the tracker on every call. When no location is available, it shows a short toast
     * and leaves detailsText and myLocation as they were.
     */
    private void updateLocation() {
        mGPS = null;
        mGPS = new GPSTracker(this);

        if (mGPS.canGetLocation) {
            //Obtain the current location.
            mGPS.getLocation();

            String newline = System.getProperty("line.separator");

            //Display latitude and longitude on to the UI.
            detailsText.setText(String.format("%s: %s%s%s: %s%s%s: %s",
                    getString(R.string.accuracy), getAccuracy(mGPS.location), newline,
                    getString(R.string.latitude), getLatitude(mGPS.location), newline,
                    getString(R.string.longitude), getLongitude(mGPS.location)));

            myLocation = mGPS.location;

        } else
            Toast.makeText(getBaseContext(), "Unable to find location!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears every marker and shape, jumps the camera to the new point, animates to zoom 16, and
     * adds one purple marker.
     */
    private void updatePosition(LatLng newloc) {
        try {
            //Clear previous position from the map.
            mMap.clear();

            //Add new position update to map.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(newloc));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newloc, DEFAULT_ZOOM));
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(newloc.latitude, newloc.longitude))
                    .title("Marker in Current Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.purplemarker)));
        }
        catch(Exception e){
            e.printStackTrace();

            //Firebase update
            FirebaseCrash.logcat(Log.ERROR, TAG, "NPE caught");
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //Get a handle to the loaded map. Customize it now.
        mMap = googleMap;

        // Either fine or coarse permission is enough; with neither, the map keeps its default
        // settings and nothing is drawn here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            //Default map settings.
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            //Obtain the current location.
            mGPS = new GPSTracker(this);
            if (mGPS.canGetLocation) {
                //Obtain the current location.
                mGPS.getLocation();
                LatLng loc = new LatLng(mGPS.getLatitude(), mGPS.getLongitude());

                //Clear previous position from the map.
                mMap.clear();

                //Add new position update to map.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, DEFAULT_ZOOM));
                mMap.addMarker(new MarkerOptions()
                        .position(loc)
                        .title("Marker in Current Location")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.purplemarker)));
            } else
                Toast.makeText(getBaseContext(), "Unable to find location!", Toast.LENGTH_LONG).show();
        }
    }

    public void shareLocation(View view) {
        // A missing or stale fix makes this do nothing, with no message to the user.
        if (validLocation(myLocation)) {
            // Uses template 0 with MessageFormat, where {0} is the formatted latitude and {1} the
            // longitude.
            String link = formatLocation(myLocation, getResources().getStringArray(R.array.link_templates)[0]);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share_location_via)));
        }
    }

    public void copyLocation(View view) {
        if (validLocation(myLocation)) {
            String text = formatLocation(myLocation, getResources().getStringArray(R.array.link_templates)[0]);

            Object clipService = getSystemService(CLIPBOARD_SERVICE);
            // Below Honeycomb (API 11) only the older text clipboard exists; newer systems get a
            // ClipData labelled with the app name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) clipService;
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) clipService;
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), text);
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        }
    }

    //Determines whether the desired location is available and no older than 30 seconds.
    private boolean validLocation(Location location) {
        boolean ret;

        // The age is measured on the wall clock before API 17 and on elapsed realtime from API 17.
        // For example, a fix taken 25 s ago gives 25e9 ns < 30e9 and is valid, while one taken 31
        // s ago is rejected.
        if (location == null)
            ret = false;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            ret = (System.currentTimeMillis() - location.getTime() < 30000);
        else
            ret = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos() < 30 * 1000000000L);

        return ret;
    }

    //Get accuracy of position.
    private String getAccuracy(Location location) {
        String ret;
        if (location != null) {
            float accuracy = location.getAccuracy();
            // Values under 0.01 show "?", and values over 99 show "99+". Otherwise the value is
            // rounded to whole metres, so 12.4 becomes "12m" and 5.6 becomes " 6m", padded to
            // width 2.
            if (accuracy < 0.01)
                ret = "?";
            else if (accuracy > 99)
                ret = "99+";
            else
                ret = String.format(Locale.US, "%2.0fm", accuracy);
        } else
            ret = "N/A";

        return ret;
    }

    //Get latitude
    private String getLatitude(Location location) {
        // Five decimals with Locale.US keep a dot as the separator, so 48.858370 gives "48.85837"
        // on any device locale and links stay parseable.
        return location != null ? String.format(Locale.US, "%2.5f", location.getLatitude()) : "N/A";
    }

    //Get longitude
    private String getLongitude(Location location) {
        // Same five-decimal US format as latitude, for example -122.084 gives "-122.08400".
        return location != null ? String.format(Locale.US, "%3.5f", location.getLongitude()) : "N/A";
    }

    private String formatLocation(Location location, String template) {
        // A null location gives "N/A" instead of a filled template.
        return location != null ? "" + MessageFormat.format(template, getLatitude(location), getLongitude(location)) : "N/A";

    }

    private class onClickCopyListener implements DialogInterface.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // The clicked index picks the template, so item i of the dialog copies with template i
            // of R.array.link_templates; this path does not check validLocation.
            String text = formatLocation(myLocation, getResources().getStringArray(R.array.link_templates)[which]);

            Object clipService = getSystemService(CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) clipService;
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) clipService;
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), text);
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(getApplicationContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        }
    }

    private class onClickShareListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // As with copying, the clicked index picks the template, and the text is offered to
            // any app that accepts plain text.
            String link = formatLocation(myLocation, getResources().getStringArray(R.array.link_templates)[which]);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, link);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.share_location_via)));
        }
    }
}
