/*
 * Shows seven checkboxes that choose what playback displays, fills them from the app's private
 * SharedPreferences and writes them back when the user submits. The stored values live under
 * "Playback..." keys, and any key that is missing reads as true. If loading throws, initPreference
 * first overwrites every key with true and then the load is retried. Both buttons start
 * ProgressOverlayTask and then finish the activity. The task fades in progressBarHolder on the UI
 * thread, waits about two seconds on a worker thread, then hides the holder. onCreate also sends
 * one analytics screen view through the application's tracker.
 */
package com.application.dps.freetravelercamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeUnit;

public class PreferencePlaybackActivity extends Activity {
    private Tracker mTracker;
    /**
     * Each onCreate assigns them to the views of the layout it just inflated.
     */
    private CheckBox chkboxLatLong;
    private CheckBox chkboxSpeed;
    private CheckBox chkboxAVGSpeed;
    private CheckBox chkboxDateTime;
    private CheckBox chkboxRecStatus;
    private CheckBox chkboxDistance;
    private CheckBox chkboxMap;
    private Button btnSubmit;
    private Button btnCancel;
    private FrameLayout progressBarHolder;
    /**
     * Static, so they are shared by every instance of this activity, and each overlay run replaces
     * them with new objects.
     */
    private static AlphaAnimation inAnimation;
    private static AlphaAnimation outAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_playback);

        //Load the banner ad.
        AdView mAdView = findViewById(R.id.adViewSettingplayback);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get tracker.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // This is set before sendScreenImageName so that the first screen-view hit is sent with
        // advertising ID collection already on.
        mTracker.enableAdvertisingIdCollection(true);
        sendScreenImageName();

        // These lookups must come before loadPreference, which writes into these fields.
        progressBarHolder = findViewById(R.id.progressBarHolder);
        chkboxLatLong = findViewById(R.id.chkbox_pref_latlongplayback);
        chkboxDistance = findViewById(R.id.chkbox_pref_distanceplayback);
        chkboxSpeed = findViewById(R.id.chkbox_pref_speedplayback);
        chkboxAVGSpeed = findViewById(R.id.chkbox_pref_avgspeedplayback);
        chkboxDateTime = findViewById(R.id.chkbox_pref_datetimeplayback);
        chkboxRecStatus = findViewById(R.id.chkbox_pref_recstatusplayback);
        chkboxMap = findViewById(R.id.chkbox_pref_mapplayback);

        // getBoolean throws ClassCastException if a key was stored with a non-boolean type. In
        // that case the keys are reset to true and loaded again, and this second load runs outside
        // any try.
        try {
            loadPreference();
        }
        catch(Exception ex){
            ex.printStackTrace();

            //Now init, and then attempt to try and load again.
            initPreference();
            loadPreference();
        }

        btnSubmit = findViewById(R.id.btn_submitplayback);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay task runs on its own while finish() proceeds; the task does not
                // delay the save or the close.
                new ProgressOverlayTask().execute();
                try {
                    // If savePreference throws, finish() is skipped and the screen stays open with
                    // its current checks.
                    savePreference();
                    PreferencePlaybackActivity.this.finish();
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        btnCancel = findViewById(R.id.btn_cancelplayback);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ProgressOverlayTask().execute();
                PreferencePlaybackActivity.this.finish();
            }
        });
    }

    //Reports this screen to Google Analytics.
    private void sendScreenImageName() {

        //[ANALYTICS SCREEN]:
        //The name of the screen from the current Activity
        mTracker.setScreenName("PreferencePlaybackActivity");

        //Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each checkbox gets the stored value or true when the key is absent, so a first visit shows
     * every option checked.
     */
    private void loadPreference(){
        SharedPreferences sharedprefer =
                getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        chkboxLatLong.setChecked(sharedprefer.getBoolean("PlaybackshowLatLong", true));

        chkboxDistance.setChecked(sharedprefer.getBoolean("PlaybackshowDistance", true));

        chkboxSpeed.setChecked(sharedprefer.getBoolean("PlaybackshowSpeed", true));

        chkboxAVGSpeed.setChecked(sharedprefer.getBoolean("PlaybackshowAVGSpeed", true));

        chkboxDateTime.setChecked(sharedprefer.getBoolean("PlaybackshowDateTime", true));

        chkboxRecStatus.setChecked(sharedprefer.getBoolean("PlaybackshowRecStatus", true));

        chkboxMap.setChecked(sharedprefer.getBoolean("PlaybackshowMap", true));
    }

    private void savePreference(){
        SharedPreferences sharedprefer =
                getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Seven keys are written, the same ones that loadPreference reads, taken from the current
        // checkbox states.
        SharedPreferences.Editor init = sharedprefer.edit();
        init.putBoolean("PlaybackshowLatLong", chkboxLatLong.isChecked());
        init.putBoolean("PlaybackshowDistance", chkboxDistance.isChecked());
        init.putBoolean("PlaybackshowSpeed", chkboxSpeed.isChecked());
        init.putBoolean("PlaybackshowAVGSpeed", chkboxAVGSpeed.isChecked());
        init.putBoolean("PlaybackshowDateTime", chkboxDateTime.isChecked());
        init.putBoolean("PlaybackshowRecStatus", chkboxRecStatus.isChecked());
        init.putBoolean("PlaybackshowMap", chkboxMap.isChecked());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the toast shows without waiting for storage.
        init.apply();

        Toast.makeText(getBaseContext(), getResources().getString(R.string.msgprefsave), Toast.LENGTH_SHORT).show();
    }

    private void initPreference(){
        SharedPreferences sharedprefer =
                getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor init = sharedprefer.edit();
        // PlaybackFirstTime is only written here, set to false, alongside the display defaults.
        init.putBoolean("PlaybackFirstTime", false);
        init.putBoolean("PlaybackshowLatLong", true);
        init.putBoolean("PlaybackshowDistance", true);
        init.putBoolean("PlaybackshowSpeed", true);
        init.putBoolean("PlaybackshowAVGSpeed", true);
        init.putBoolean("PlaybackshowDateTime", true);
        init.putBoolean("PlaybackshowRecStatus", true);
        init.putBoolean("PlaybackshowMap", true);
        // commit writes synchronously before returning, so the retried loadPreference that follows
        // reads these defaults.
        init.commit();
    }

    /**
     * Its onPreExecute and onPostExecute run on the UI thread, while doInBackground runs on a
     * worker thread.
     */
    private class ProgressOverlayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            inAnimation = new AlphaAnimation(0.000000f, 1.000000f);
            inAnimation.setDuration(100);
            // FillAfter keeps the holder fully opaque after the 100 ms fade-in ends, for the rest
            // of the wait.
            inAnimation.setFillAfter(true);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.startAnimation(inAnimation);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            outAnimation = new AlphaAnimation(1.000000f, 0.000000f);
            outAnimation.setDuration(100);
            progressBarHolder.setAnimation(outAnimation);
            // GONE takes the holder out of the layout right away, so the overlay disappears when
            // the wait ends.
            progressBarHolder.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //Keep the progress overlay visible for about 2 seconds.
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
