/*
 * Lists the .mp4 recordings in the output folder chosen by the OutputStorage preference, with each
 * file's size, duration and path, and lets the user delete that folder's contents from the options
 * menu. Each onResume calls getData, which resolves the folder into the static path, fills four
 * parallel static arrays through getRowDetails, and shows the file count and free space. onResume
 * then hands those arrays to a LoadArrayAdapter. The clear action reads path, so it depends on
 * getData having run first. ProgressOverlayTask fades in a loading overlay for about two seconds
 * when loadProgressBar is called.
 */
package com.application.dps.freetravelercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VDOListActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "VDOListActivity";

    /**
     * Overlay frame that ProgressOverlayTask fades in and then hides.
     */
    private FrameLayout progressBarHolder;
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;

    /**
     * Parallel arrays that hold one entry per listed file at the same index. getRowDetails
     * rebuilds them and onResume passes them to the adapter. Being static, they are shared by
     * every instance of this activity.
     */
    private static String[] listFiles;
    private static String[] listFileSize;
    private static String[] listDuration;
    private static String[] listFilePath;
    /**
     * Length of those arrays, which is 0 when the folder can't be listed.
     */
    private static int filecount;
    /**
     * Output folder resolved by getData. The clear action deletes everything under it.
     */
    private static String path;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdolist);
        progressBarHolder = findViewById(R.id.progressBarHolder);

        // Moves recordings still kept in the old shared database into their own .INF files
        // before the list loads in onResume.
        new MigrateDataToNewSolution(this, getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt("OutputStorage", 1));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VDO List Activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "On Create");

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        AdView mAdView = findViewById(R.id.adViewListView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Fills the parallel arrays from the files in path whose lower-cased names end with
     * strFileType, so "CLIP.MP4" matches ".mp4". Common supplies the size, asked for in MB, and
     * the duration read from each file.
     */
    private void getRowDetails(String path, String strFileType) {
        final String ext = strFileType;
        File dir = new File(path);
        Common common = new Common();

        File[] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(ext);
            }
        });
        if (files != null) {
            // Sorts in the reverse of File's natural path order, so names come out descending and
            // "b.mp4" is listed before "a.mp4".
            Arrays.sort(files, Collections.reverseOrder());
        }

        // When listFiles returns null because the folder is missing or unreadable, reading its
        // length throws. The error is then reported and filecount becomes 0, so all four arrays
        // are empty and the loop is skipped.
        try {
            filecount = files.length;
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrash.logcat(Log.ERROR, TAG, "NPE caught");
            FirebaseCrash.report(ex);
            filecount = 0;
        }

        listFiles = new String[filecount];
        listFileSize = new String[filecount];
        listDuration = new String[filecount];
        listFilePath = new String[filecount];

        for (int f = 0; f < filecount; f++) {
            listFiles[f] = files[f].getName();
            // The full path is built by plain concatenation, so path must end with a separator for
            // this string to name the file.
            listFileSize[f] = common.getFileSize((path + files[f].getName()), "MB");
            listDuration[f] = common.getDurationOfVideoFile(this, (path + files[f].getName()));
            listFilePath[f] = (path + files[f].getName());

        }
    }

    /**
     * Resolves the output folder, using storage 1 when no preference is saved, and loads the rows.
     * It then writes a summary with the file count on one line and the internal and external free
     * space on the next.
     */
    private void getData() {
        SharedPreferences sharedprefer = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Common common = new Common();
        path = common.getOutputPath(sharedprefer.getInt("OutputStorage", 1));
        getRowDetails(path, ".mp4");

        TextView txtfreedisk = findViewById(R.id.txtdiskspace);

        String strDisplay = "";
        strDisplay += (getResources().getString(R.string.txtfilecount) + " (" + filecount + ")") + "\n";
        strDisplay += getResources().getString(R.string.txtfreespace) + " ";
        strDisplay += (getResources().getString(R.string.txtfreespaceinternal) + " (" + common.formatSize(common.getAvailableInternalMemorySize()) + ") ");

        strDisplay += (getResources().getString(R.string.txtfreespaceexternal) + " ("
                + common.formatSize(common.getAvailableExternalMemorySize()) + ")");

        txtfreedisk.setText(strDisplay);
    }

    /**
     * Deletes depth-first, so a subfolder's contents go before the subfolder itself, because
     * File.delete doesn't remove a non-empty directory. dir itself is kept.
     */
    public void clearAllVDOList(File dir) {
        for (File child : dir.listFiles()) {
            if (child.isDirectory())
                clearAllVDOList(child);
            child.delete();
        }
    }

    private void sortAscending(String[] toSort) {
        List<String> sortedList = Arrays.asList(toSort);
        Collections.sort(sortedList);
        String sortedArray[] = (String[]) sortedList.toArray();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so files added or removed while the screen was away show up.
        getData();
        LoadArrayAdapter adapter = new LoadArrayAdapter(this, listFiles, listFileSize, listDuration, listFilePath);
        ListView lv = findViewById(R.id.listView);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A tap on the row plays that recording, as a tap on its thumbnail does.
                view.findViewById(R.id.Thumbnail).performClick();

            }
        });
    }

    /**
     * Shows a toast and starts the overlay task. Each call starts a new task.
     */
    public void loadProgressBar() {
        Toast.makeText(VDOListActivity.this, "Click Item", Toast.LENGTH_LONG).show();
        new ProgressOverlayTask().execute();
    }

    private class ProgressOverlayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //To show loading animation, we set alpha to 1 and start at 0.
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(100);
            // Keeps the overlay at full alpha after the fade ends instead of snapping back.
            inAnimation.setFillAfter(true);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.startAnimation(inAnimation);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //To hide the loading, we set alpha to 0 and start at 1.
            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(100);
            progressBarHolder.setAnimation(outAnimation);
            progressBarHolder.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Two one-second sleeps keep the overlay up for about two seconds. An interrupt
            // reports the error and ends the wait early.
            for (int i = 0; i < 2; ++i) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    FirebaseCrash.logcat(Log.ERROR, TAG, "NPE caught");
                    FirebaseCrash.report(e);
                    break;
                }
            }
            return null;
        }
    }

    /**
     * Only satisfies the interface. Row taps are handled by the listener set in onResume.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vdolist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        int id = item.getItemId();

        // Asks for confirmation first, and only Yes deletes.
        if (id == R.id.action_clear_vdolist) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_confirm_dialog)
                    .setMessage(R.string.dialog_msg_clear_hist)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                // On success the activity closes. If deleting throws, the error is
                                // reported and the list stays open.
                                clearAllVDOList(new File(path));
                                Toast.makeText(VDOListActivity.this, getResources().getString(R.string.txtallhistorycleaned), Toast.LENGTH_LONG).show();
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FirebaseCrash.logcat(Log.ERROR, TAG, "NPE caught");
                                FirebaseCrash.report(ex);
                            }
                        }
                    }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
            // true marks the item as handled. Other items go to the default handling.
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }
}
