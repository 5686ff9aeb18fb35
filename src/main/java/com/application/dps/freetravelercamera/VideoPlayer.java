/*
 * Plays back a recorded trip video and, once a second, looks up the stored GPS detail row for the
 * current playback second, showing its location, speed, distance and timestamp, and optionally
 * moving a marker on a map. onCreate takes the video path, table name and database name from the
 * launching intent, sets up the video, ads, map fragment and a custom MediaController, then posts
 * a repeating timer Runnable on the main-thread Handler. onResume opens the database, reapplies
 * the playback display preferences, reposts the timer and loads the map start data; onPause
 * removes the timer. The timer builds an "HH:MM:SS" key from the video position through
 * getRecTime, which also records that position in finalTime for instance-state save and restore.
 * SharedPreferences flags decide which text overlays and whether the map are shown, and they are
 * seeded with true on first use.
 */
package com.application.dps.freetravelercamera;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The SurfaceHolder callbacks are empty; OnMapReadyCallback is how the map instance reaches mMap.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback, OnMapReadyCallback {

    /**
     * Zoom used by every camera move to the start point or the current playback position.
     */
    private static final float DEFAULT_ZOOM = 16f;  // zoom default
    private static final float MIN_ZOOM = 1f;   //zoom min
    private static final float MAX_ZOOM = 18f;  // zoom max
    // google analytics
    private Tracker mTracker;
    private FrameLayout progressBarHolder;
    private VideoView videoView;
    private TextView txtLocation,
            txtSpeed,
            txtDist,
            txtDateTime,
            txtRecTime,
            txtRec;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may update views directly.
     */
    private Handler myHandler = new Handler();
    private long startTime = 0;
    /**
     * Last video position in milliseconds, written by getRecTime, saved in onSaveInstanceState and
     * used to seek in onRestoreInstanceState; initial resets it to 0.
     */
    private long finalTime = 0;
    private MediaController controller = null;
    /**
     * 1 means the green start marker has not yet been placed by myLocationChangeListener;
     * initialMap sets it back to 1.
     */
    private int once = 1;
    private GoogleMap mMap;

    private Polyline newPolyline;

    private LatLngBounds latlngBounds;

    /**
     * Start and end come from the recording header's source and destination columns; lat and lng
     * hold the latest position read from a detail row.
     */
    private double startLat = 0;
    private double startLng = 0;
    private double endLat = 0;
    private double lat = 0;
    private double lng = 0;
    private double endLng = 0;

    /**
     * Table of the recording, taken from the intent; both detail and header queries are keyed by
     * it.
     */
    private String tbname;
    private String dbname;
    /**
     * Current playback second as "HH:MM:SS"; it is the key used to find the matching detail row.
     */
    private String strrecsec;
    private boolean showMap;
    private View mapViewBorder;

    private Marker currentMarker;


    private GPSDatabase db;
    private boolean showLatLong;
    private boolean showDistance;
    private boolean showSpeed;
    private boolean showAVGSpeed;
    private boolean showDateTime;
    private boolean showRecStatus;
    /**
     * Shared by the timer and initialMap; each of them closes it after reading.
     */
    private Cursor cursor;
    /**
     * Shows the overlay, stops the timer and playback, then opens the playback preference screen;
     * when this activity returns, onResume reads the preferences again through initial and reposts
     * the timer.
     */
    View.OnClickListener prefListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launch Control Preference Activity
            new ProgressOverlayTask().execute();
            myHandler.removeCallbacks(updateTimerMethod);
            videoView.stopPlayback();
            Intent intPref;
            intPref = new Intent(VideoPlayer.this.getApplicationContext(), PreferencePlaybackActivity.class);
            startActivity(intPref);
        }
    };
    /**
     * Set to false by checkPlayServices when Play services are not available.
     */
    private boolean playServiceStatus = true;
    /**
     * Timer body: runs every second while posted and copies the detail row for the current
     * playback second into the text views.
     */
    private Runnable updateTimerMethod = new Runnable() {
        public void run() {

            // getRecTime also stores the current position in finalTime as a side effect.
            strrecsec = getRecTime();
            txtRecTime.setText(strrecsec);
            try {
                // When no row exists for this second, moveToFirst fails and the getString calls
                // throw, which sends control to the catch block below.
                cursor = db.getDetailByRecordSec(tbname, strrecsec);
                cursor.moveToFirst();
                txtLocation.setText(cursor.getString(cursor.getColumnIndex("location")));
                txtSpeed.setText(cursor.getString(cursor.getColumnIndex("speed")));
                txtDist.setText(cursor.getString(cursor.getColumnIndex("distance")));
                txtDateTime.setText(cursor.getString(cursor.getColumnIndex("rectime")));
                // The map is updated only when enabled; if mMap is still null, updatePosition
                // catches the resulting exception.
                if(showMap){
                    try {
                        // Coordinates are stored as text; a null or unparsable value falls back to
                        // 0,0.
                        lat = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
                        lng = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
                    } catch (Exception ex) {
                        lat = 0;
                        lng = 0;
                    }
                    updatePosition(new LatLng(lat, lng));
                }
                cursor.close();
            } catch (Exception ex) {
                // The cursor of a second without a row is closed here.
                if (cursor != null) {
                    cursor.close();
                }
                // no record for this second: advance the shown seconds by one
                String str = txtDateTime.getText().toString();
                // Only a 19-character timestamp is advanced, and its last two characters are taken
                // as seconds: "...:09" becomes "...:10", while "...:59" becomes "...:00" without
                // carrying into the minutes.
                if (str.length() == 19) {
                    int sec = Integer.valueOf(str.substring(17, 19)) + 1;
                    if (sec == 60)
                        sec = 0;
                    String strsec = "";
                    if (sec < 10) {
                        strsec = "0" + String.valueOf(sec);
                    } else {
                        strsec = String.valueOf(sec);
                    }
                    str = str.substring(0, 17) + strsec;
                    txtDateTime.setText(str);
                }
            }
            // Reposts itself whether or not a row was found, so the loop only stops through
            // removeCallbacks.
            myHandler.postDelayed(this, 1000);
        }

    };
    /**
     * On the first location callback, seeds the start from lat and lng if it is still 0,0, then
     * centres the camera there and adds a green marker one time, guarded by once; the Location
     * argument is not read.
     */
    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (startLat == 0 && startLng == 0) {
                startLat = lat;
                startLng = lng;
            }
            try {
                if (mMap != null && once == 1) {
                    mMap.moveCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(startLat, startLng))
                    );
                    mMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLng), DEFAULT_ZOOM)
                    );
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(startLat, startLng))
                            .title("Current Location").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    mMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(new LatLng(startLat, startLng), DEFAULT_ZOOM)
                    );
                    once = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Order matters here: preferences are loaded before showMap is read, and window features are
     * requested before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoplayer);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);

        // check for permissions
        PermissionChecking chkPermission = new PermissionChecking();
        chkPermission.checkAndRequestPermissions(VideoPlayer.this);

        sendScreenImageName();
        progressBarHolder = findViewById(R.id.progressBarHolder);
        mapViewBorder = findViewById(R.id.mapviewborder);
        mapViewBorder.setVisibility(View.INVISIBLE);

        txtLocation = findViewById(R.id.txtlocation);
        txtSpeed = findViewById(R.id.txtspeed);
        txtDist = findViewById(R.id.txtdistant);
        txtDateTime = findViewById(R.id.txtdatetime);
        txtRecTime = findViewById(R.id.txtrecordtime);
        txtRec = findViewById(R.id.txtrecordstatus);

        // play service installed
        if (!checkPlayServices()) {
            Toast.makeText(this, getResources().getString(R.string.msgplayservicenotrecovery), Toast.LENGTH_LONG).show();
        }
        initPreference();
        Intent myIntent = getIntent();
        // Path of the video to play; tbname and dbname select the recording's detail and header
        // data once onResume opens the database.
        String filename = myIntent.getStringExtra("filename");
        tbname = myIntent.getStringExtra("tbname");
        dbname = myIntent.getStringExtra("dbname");

        getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = findViewById(R.id.videoview);
        videoView.setVideoPath(filename);

        AdView mAdView = findViewById(R.id.adViewPlayer);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        FragmentManager mapfm;
        mapfm = getFragmentManager();
        // With the map enabled, the fragment is faded in and the map requested asynchronously;
        // otherwise the fragment is hidden and its border kept invisible.
        if(showMap){
            mapViewBorder.setVisibility(View.VISIBLE);
            mapfm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).show(getFragmentManager().findFragmentById(R.id.mapview)).commit();
            MapFragment mapFragment =
                    (MapFragment) getFragmentManager()
                            .findFragmentById(R.id.mapview);
            mapFragment.getMapAsync(this);
        }else {
            mapViewBorder.setVisibility(View.INVISIBLE);
            mapfm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).hide(getFragmentManager().findFragmentById(R.id.mapview)).commit();
        }
        // Wraps the VideoView for the MediaController so that play and pause also start and stop
        // the timer, keeping the overlay text in step with playback.
        MediaController.MediaPlayerControl mcEvents = new MediaController.MediaPlayerControl() {
            public void start() {
                videoView.start();
                // Posts the timer with no removal first, so starting twice without a pause can
                // post it twice.
                myHandler.postDelayed(updateTimerMethod, 1000);
            }

            // Seeking changes only the video; the next timer tick picks up the new position
            // through getRecTime.
            public void seekTo(int pos) {
                videoView.seekTo(pos);
                System.out.println("Seek To: " + pos);
            }

            public void pause() {
                videoView.pause();
                myHandler.removeCallbacks(updateTimerMethod);
            }

            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            public int getDuration() {
                return videoView.getDuration();
            }

            public int getCurrentPosition() {
                return videoView.getCurrentPosition();
            }

            public boolean canSeekForward() {
                return true;
            }

            public int getAudioSessionId() {
                return 0;
            }

            public boolean canSeekBackward() {
                return true;
            }

            public boolean canPause() {
                return true;
            }

            public int getBufferPercentage() {
                return 0;
            }
        };
        // The controller is only shown from onTouchEvent; it is anchored over the video view.
        controller = new MediaController(this);
// Pass the MediaController a reference to our players capabilities
        controller.setMediaPlayer(mcEvents);
// Set the controlled view that the Mediacontroller will be sitting over...
        controller.setAnchorView(findViewById(R.id.videoview));
        // Playback starts at once; the timer posted below is removed and posted again by onResume,
        // so only one loop stays active.
        videoView.start();
        // At the end of playback, the final second is written out and the timer is stopped.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                strrecsec = getRecTime();
                txtRecTime.setText(strrecsec);
                myHandler.removeCallbacks(updateTimerMethod);
            }
        });
        myHandler.postDelayed(updateTimerMethod, 1000);
        Button btnPref;
        btnPref = findViewById(R.id.button_pref);
        btnPref.setOnClickListener(prefListener);
    }

    /**
     * Returns true only when Play services report SUCCESS, and records a failure in
     * playServiceStatus.
     */
    private boolean checkPlayServices() {
        boolean checkplayservice = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            playServiceStatus = false;
        } else {
            checkplayservice = true;
        }
        return checkplayservice;
    }

    /**
     * The first-run flag reads as true when it is missing, so the first launch writes the
     * defaults; an exception while reading also writes them, and the finally block always loads
     * the flags into the fields.
     */
    public void initPreference() {
        try {
            // detect first time
            if (getFirstPreference()) {
                saveInitPreference();
            }
        } catch (Exception ex) {
            saveInitPreference();
        } finally {
            getPreference();
        }

    }

    //Google analytics
    private void sendScreenImageName() {
        mTracker.setScreenName("VideoPlayer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private boolean getFirstPreference() {
        SharedPreferences sharedprefer = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedprefer.getBoolean("PlaybackFirstTime", true);
    }

    /**
     * Each missing key reads as true, so every overlay and the map are shown by default.
     */
    private void getPreference() {
        SharedPreferences sharedprefer = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        showLatLong = sharedprefer.getBoolean("PlaybackshowLatLong", true);
        showDistance = sharedprefer.getBoolean("PlaybackshowDistance", true);
        showSpeed = sharedprefer.getBoolean("PlaybackshowSpeed", true);
        showAVGSpeed = sharedprefer.getBoolean("PlaybackshowAVGSpeed", true);
        showDateTime = sharedprefer.getBoolean("PlaybackshowDateTime", true);
        showRecStatus = sharedprefer.getBoolean("PlaybackshowRecStatus", true);
        showMap = sharedprefer.getBoolean("PlaybackshowMap", true);
    }

    /**
     * commit writes synchronously, so the getPreference call that follows in initPreference reads
     * the values just stored.
     */
    private void saveInitPreference() {
        SharedPreferences sharedprefer = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor init = sharedprefer.edit();
        init.putBoolean("PlaybackFirstTime", false);
        init.putBoolean("PlaybackshowLatLong", true);
        init.putBoolean("PlaybackshowDistance", true);
        init.putBoolean("PlaybackshowSpeed", true);
        init.putBoolean("PlaybackshowAVGSpeed", true);
        init.putBoolean("PlaybackshowDateTime", true);
        init.putBoolean("PlaybackshowRecStatus", true);
        init.putBoolean("PlaybackshowMap", true);
        init.commit();
    }

    /**
     * Stores the last playback position and the texts on screen so a recreated activity can show
     * the same state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("finalTime", finalTime);
        savedInstanceState.putString("txtLocation", txtLocation.getText().toString());
        savedInstanceState.putString("txtSpeed", txtSpeed.getText().toString());
        savedInstanceState.putString("txtDist", txtDist.getText().toString());
        savedInstanceState.putString("txtDateTime", txtDateTime.getText().toString());
        savedInstanceState.putString("txtRecTime", txtRecTime.getText().toString());
        savedInstanceState.putString("txtRec", txtRec.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate has started playback; it puts back the saved texts, then seeks the video
     * to the saved millisecond position.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("getCurrent Position before seekto: " + videoView.getCurrentPosition() + "/" + (int) finalTime);
        finalTime = savedInstanceState.getLong("finalTime");
        txtLocation.setText(savedInstanceState.getString("txtLocation"));
        txtSpeed.setText(savedInstanceState.getString("txtSpeed"));
        txtDist.setText(savedInstanceState.getString("txtDist"));
        txtDateTime.setText(savedInstanceState.getString("txtDateTime"));
        txtRecTime.setText(savedInstanceState.getString("txtRecTime"));
        txtRec.setText(savedInstanceState.getString("txtRec"));
        videoView.seekTo((int) finalTime);
    }

    /**
     * Reads the position recorded for second "00:00:01" into lat and lng, with 0,0 when that row
     * is missing or unparsable, then reads the header's source and destination coordinates into
     * start and end. It resets once and finally runs OrientationTask.
     */
    private void initialMap() {
        if (showMap) {
            cursor = db.getDetailByRecordSec(tbname, "00:00:01");
            cursor.moveToFirst();
            try {
                lat = Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude")));
                lng = Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude")));
            } catch (Exception ex) {
                lat = 0;
                lng = 0;
            }
            cursor.close();

            // If a header column fails, lat and lng are zeroed, and start and end keep whatever
            // values were assigned before the failure.
            Cursor hcursor = db.getHeaderByTBName(tbname);
            hcursor.moveToFirst();
            try {
                hcursor.getString(hcursor.getColumnIndex("sourceaddrname"));
                hcursor.getString(hcursor.getColumnIndex("destaddrname"));
                startLat = hcursor.getDouble(hcursor.getColumnIndex("sourcelat"));
                startLng = hcursor.getDouble(hcursor.getColumnIndex("sourcelng"));
                endLat = hcursor.getDouble(hcursor.getColumnIndex("destlat"));
                endLng = hcursor.getDouble(hcursor.getColumnIndex("destlng"));
            } catch (Exception ex) {
                lat = 0;
                lng = 0;
            }
            hcursor.close();

            once = 1;
            // The background step does nothing; the task exists only to run onPostExecute on the
            // main thread after the current work.
            class OrientationTask extends AsyncTask<Void, Integer, Long> {
                protected Long doInBackground(Void... urls) {
                    return null;
                }

                /**
                 * The empty background step means this runs on the main thread after the task
                 * completes.
                 */
                protected void onPostExecute(Long result) {
                    // get screen rotate by current
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // set rotate to landscape
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        // Each request replaces the previous one, so the sequence ends with
                        // FULL_SENSOR, leaving the rotation to the sensor.
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
            new OrientationTask().execute();
        }
    }

    /**
     * Removes the previous purple marker so that a single current-point marker is shown, then
     * moves and animates the camera to the new point at DEFAULT_ZOOM and adds the new marker.
     * Exceptions, such as mMap being null before onMapReady, are printed and ignored.
     */
    private void updatePosition(LatLng newloc) {
        try {
            if (currentMarker != null) {

                currentMarker.remove();

            }
            mMap.moveCamera(
                    CameraUpdateFactory.newLatLng(newloc)
            );
            mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(newloc, DEFAULT_ZOOM)
            );
            currentMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(newloc.latitude, newloc.longitude))
                    .title("Current Point").icon(BitmapDescriptorFactory.fromResource(R.drawable.purplemarker)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A new GPSDatabase is opened on each resume; if it fails or any later step throws, a toast
     * names the database and the rest of the steps are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            db = new GPSDatabase(this, dbname);
            initial();
            videoView.start();
            // onCreate has already posted the timer; removing it first keeps a single loop.
            myHandler.removeCallbacks(updateTimerMethod);
            myHandler.postDelayed(updateTimerMethod, 1000);
            // Runs after the timer is posted, so the header coordinates are loaded while ticks are
            // already scheduled.
            initialMap();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.txtnotfound) + " [" + dbname + "]", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the timer again.
        myHandler.removeCallbacks(updateTimerMethod);
    }

    /**
     * Clears the playback key and saved position, then re-reads every display flag, because the
     * preference screen may have changed them, and applies each one to its view.
     */
    private void initial() {
        finalTime = 0;
        strrecsec = "";
        SharedPreferences sharedprefer = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        showLatLong = sharedprefer.getBoolean("PlaybackshowLatLong", true);
        showDistance = sharedprefer.getBoolean("PlaybackshowDistance", true);
        showSpeed = sharedprefer.getBoolean("PlaybackshowSpeed", true);
        showAVGSpeed = sharedprefer.getBoolean("PlaybackshowAVGSpeed", true);
        showDateTime = sharedprefer.getBoolean("PlaybackshowDateTime", true);
        showRecStatus = sharedprefer.getBoolean("PlaybackshowRecStatus", true);
        showMap = sharedprefer.getBoolean("PlaybackshowMap", true);

        if (!showMap) {
            mapViewBorder.setVisibility(View.INVISIBLE);
        } else {
            // The map is requested again on every resume while it is enabled.
            mapViewBorder.setVisibility(View.VISIBLE);
            // A map turned on in the playback settings after onCreate hid it is shown and
            // requested here.
            getFragmentManager().beginTransaction().show(getFragmentManager().findFragmentById(R.id.mapview)).commit();
            ((MapFragment) getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(this);
        }

        if (!showLatLong) {
            txtLocation.setVisibility(View.INVISIBLE);
        } else {
            txtLocation.setVisibility(View.VISIBLE);
        }
        if (!showSpeed) {
            txtSpeed.setVisibility(View.INVISIBLE);
        } else {
            txtSpeed.setVisibility(View.VISIBLE);
        }

        if (!showDistance) {
            txtDist.setVisibility(View.INVISIBLE);
        } else {
            txtDist.setVisibility(View.VISIBLE);
        }
        if (!showDateTime) {
            txtDateTime.setVisibility(View.INVISIBLE);
        } else {
            txtDateTime.setVisibility(View.VISIBLE);
        }

        // One flag controls both the recording time and the recording status views.
        if (!showRecStatus) {
            txtRecTime.setVisibility(View.INVISIBLE);
            txtRec.setVisibility(View.INVISIBLE);
        } else {
            txtRecTime.setVisibility(View.VISIBLE);
            txtRec.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Any touch the views do not consume shows the controller; returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        controller.show();
        return false;
    }

    /**
     * Turns the video position into an "HH:MM:SS" key. For example, 3725400 ms gives 3725 s, 62
     * min and 1 h, and after the remainders this becomes "01:02:05". Hours wrap at 24, and the
     * position is also stored in finalTime.
     */
    private String getRecTime() {
        finalTime = videoView.getCurrentPosition();
        int seconds = (int) (finalTime / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 24;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Stops the timer and shows the overlay as the activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new ProgressOverlayTask().execute();
        myHandler.removeCallbacks(updateTimerMethod);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_videoplayer, menu);
        return true;
    }

    /**
     * The settings item is consumed without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty: the VideoView manages its own surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Builds a green polyline 15 px wide from the points in the order given, replacing any earlier
     * route line. It then animates the camera to fit the start and end points into the display
     * size with 150 px padding.
     */
    public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
        PolylineOptions rectLine = new PolylineOptions().width(15).color(
                Color.GREEN);

        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }

        if (newPolyline != null) {
            newPolyline.remove();
        }
        newPolyline = mMap.addPolyline(rectLine);



        /* Google Map Draw  */
        latlngBounds = createLatLngBoundsObject(new LatLng(startLat, startLng), new LatLng(endLat, endLng));
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, this.getWindowManager().getDefaultDisplay().getWidth(), this.getWindowManager().getDefaultDisplay().getHeight(), 150));

    }

    /**
     * Returns null if either point is null; the caller here always passes two points.
     */
    private LatLngBounds createLatLngBoundsObject(LatLng firstLocation, LatLng secondLocation) {
        if (firstLocation != null && secondLocation != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(firstLocation).include(secondLocation);

            return builder.build();
        }
        return null;
    }

    /**
     * Packs both coordinates and the mode as strings under fixed keys and starts
     * AsyncTaskDrawDirectionOnPlayer with this activity.
     */
    public void findDirections(double fromPositionDoubleLat, double fromPositionDoubleLong, double toPositionDoubleLat, double toPositionDoubleLong, String mode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_current_lat", String.valueOf(fromPositionDoubleLat));
        map.put("user_current_long", String.valueOf(fromPositionDoubleLong));
        map.put("destination_lat", String.valueOf(toPositionDoubleLat));
        map.put("destination_long", String.valueOf(toPositionDoubleLong));
        map.put("directions_mode", mode);


        AsyncTaskDrawDirectionOnPlayer asyncTask = new AsyncTaskDrawDirectionOnPlayer(VideoPlayer.this);
        asyncTask.execute(map);
    }


    /**
     * The map is kept only when it is enabled; otherwise mMap stays as it was, and the timer's map
     * updates are skipped because showMap is false.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (showMap) {
            try {
                mMap = googleMap;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fades the progress overlay in over 100 ms, waits about two seconds in the background, then
     * hides it on the main thread.
     */
    private class ProgressOverlayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlphaAnimation inAnimation;
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(100);
            inAnimation.setFillAfter(true);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.startAnimation(inAnimation);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(100);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Two one-second sleeps; an interrupt ends the wait early and the overlay is still
            // hidden afterwards.
            for (int i = 0; i < 2; i++) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }
    }

}
