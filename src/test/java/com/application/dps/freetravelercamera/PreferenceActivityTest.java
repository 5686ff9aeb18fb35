/*
 * Drives PreferenceActivity under Robolectric using the preferences file it reads and writes. It
 * fakes the mount state and StatFs sizes of internal storage and of the card named by
 * SECONDARY_STORAGE. Stored values are the raw control states: OutputStorage 1 is internal and 2
 * the card, and PercentUsage holds seek-bar progress p, shown as 5 + 5p percent (0 → 5%, 1 → 10%,
 * 5 → 30%, 17 → 90%). DiskForUse is the chosen storage's total bytes times that percent over 100.
 * The tests cover defaults, submit and cancel, a missing storage, the reserved-size colour,
 * lowering the percent to fit, and initPreference.
 */
package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
    private static final int[] BOXES = {R.id.chkbox_pref_latlong, R.id.chkbox_pref_distance, R.id.chkbox_pref_speed,
            R.id.chkbox_pref_avgspeed, R.id.chkbox_pref_datetime, R.id.chkbox_pref_recstatus, R.id.chkbox_pref_autorec,
            R.id.chkbox_pref_map};
    /**
     * SECONDARY_STORAGE must be set when the tests run; Common uses the part before the first
     * colon, so it must name a single path for the stats registered here to match.
     */
    private final File card = new File(System.getenv("SECONDARY_STORAGE"));
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This name must be the one the activity uses, or the asserts read a different file.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("OnTheRodeCameraPreference", Context.MODE_PRIVATE);
        // Default sizes: internal 24414062 blocks of 4096 bytes, about 93.1 GB; card 15625000
        // blocks, 64,000,000,000 bytes, with 4882812 blocks, 31.25%, free.
        storage(true, 24414062, 21972656, true, 15625000, 4882812);
    }

    /** Mounts or removes each storage and gives its size in blocks of 4096 bytes. */
    private void storage(boolean internal, int internalBlocks, int internalFree, boolean external, int cardBlocks, int cardFree) {
        // The internal and card mount states are set separately, so either storage can be missing
        // on its own.
        ShadowEnvironment.setExternalStorageState(internal ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageState(card, external ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        // The free count is given as both free and available blocks; Common reads the available
        // count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), internalBlocks, internalFree, internalFree);
        ShadowStatFs.registerStats(card, cardBlocks, cardFree, cardFree);
    }

    private boolean checked(PreferenceActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private String text(PreferenceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsTheDefaultsAndSubmitSavesTheChoices() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        // The preferences file is empty here, so each control shows its first-run state.
        assertTrue(checked(activity, R.id.rdvideo_low));
        for (int box : BOXES) {
            assertTrue(checked(activity, box));
        }
        assertEquals("[85%]", text(activity, R.id.txtPercent));
        assertEquals("[Unlimited]", text(activity, R.id.txtLimitTime));
        assertTrue(checked(activity, R.id.rd_pref_unitKM));
        assertTrue(checked(activity, R.id.rd_internalstorage));

        ((RadioButton) activity.findViewById(R.id.rdvideo_high)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chkbox_pref_map)).setChecked(false);
        ((RadioButton) activity.findViewById(R.id.rd_pref_unitMI)).setChecked(true);
        // Switches output to the card the way a tap would, so the click listener runs.
        activity.findViewById(R.id.rd_externalstorage).performClick();
        ((SeekBar) activity.findViewById(R.id.sk_customspace)).setProgress(1);
        ((SeekBar) activity.findViewById(R.id.sk_custome_duration)).setProgress(3);
        // Submit saves every control, shows the toast and finishes.
        activity.findViewById(R.id.btn_submit).performClick();

        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The high-quality radio is stored as 3.
        assertEquals(3, prefs.getInt("VideoQuality", 0));
        assertFalse(prefs.getBoolean("showMap", true));
        assertTrue(prefs.getBoolean("AutoRec", false));
        assertEquals(2, prefs.getInt("OutputStorage", 0));
        assertEquals(1, prefs.getInt("PercentUsage", 0));
        assertEquals(3, prefs.getInt("RecDuration", 0));
        assertEquals(2, prefs.getInt("ShowUnit", 0));
        // 15625000 × 4096 = 64,000,000,000 bytes; 10% of that is 6,400,000,000.
        assertEquals(15625000L * 4096 * 10 / 100, prefs.getLong("DiskForUse", 0));

        // This screen's click on low quality is discarded by cancel, so the third screen below
        // still shows what the first one saved.
        activity = Robolectric.setupActivity(PreferenceActivity.class);
        activity.findViewById(R.id.rdvideo_low).performClick();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(PreferenceActivity.class);
        assertTrue(checked(activity, R.id.rdvideo_high));
        assertFalse(checked(activity, R.id.chkbox_pref_map));
        assertTrue(checked(activity, R.id.rd_externalstorage));
        assertTrue(checked(activity, R.id.rd_pref_unitMI));
        assertEquals("[10%]", text(activity, R.id.txtPercent));
        assertEquals("[10]", text(activity, R.id.txtLimitTime));
    }

    @Test
    public void aMissingStorageIsHiddenAndTheOtherOneChosen() {
        // The saved choice points at the card, which the next line unmounts.
        prefs.edit().putInt("OutputStorage", 2).commit();
        storage(true, 1000, 900, false, 1000, 900);
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.rd_externalstorage).getVisibility());
        assertTrue(checked(activity, R.id.rd_internalstorage));
        // The activity rewrites OutputStorage to the storage that is present, hides the other
        // option and names the missing one in a toast.
        assertEquals(1, prefs.getInt("OutputStorage", 0));
        assertEquals("External storage not found", ShadowToast.getTextOfLatestToast());

        storage(false, 1000, 900, true, 1000, 900);
        activity = Robolectric.setupActivity(PreferenceActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.rd_internalstorage).getVisibility());
        assertTrue(checked(activity, R.id.rd_externalstorage));
        assertEquals(2, prefs.getInt("OutputStorage", 0));
        assertEquals("Internal storage not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReservedSizeIsColouredByHowMuchOfTheFreeSpaceItTakes() {
        // Internal storage is 1000 blocks, 4,096,000 bytes shown as 3.9 MB, with 900 free,
        // 3,686,400 bytes shown as 3.5 MB; the card is 2000 blocks with 1000 free.
        storage(true, 1000, 900, true, 2000, 1000);
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        TextView reserved = activity.findViewById(R.id.customdiskspace);
        SeekBar percent = activity.findViewById(R.id.sk_customspace);
        int red = activity.getResources().getColor(R.color.red_font);
        int yellow = activity.getResources().getColor(R.color.yellow_font);
        int green = activity.getResources().getColor(R.color.green_font);

        assertEquals("Total: 3.9 MB", text(activity, R.id.txttotalspace));
        assertEquals("Free: 3.5 MB", text(activity, R.id.txtfreespace));
        // At the default 85%, 4,096,000 × 85 / 100 = 3,481,600 bytes, shown as 3.3 MB, against 3.5
        // MB free, so the text is yellow.
        assertEquals("Reserved space (3.3 MB)", reserved.getText().toString());
        assertEquals(yellow, reserved.getCurrentTextColor());
        // Progress 17 is 90%, exactly the free share, which turns the text red; progress 13, 70%,
        // turns it green.
        percent.setProgress(17);
        assertEquals(red, reserved.getCurrentTextColor());
        percent.setProgress(13);
        assertEquals(green, reserved.getCurrentTextColor());

        activity.findViewById(R.id.rd_externalstorage).performClick();
        assertEquals("Total: 7.8 MB", text(activity, R.id.txttotalspace));
        assertEquals("Free: 3.9 MB", text(activity, R.id.txtfreespace));
        // On the card, 85% of 8,192,000 bytes is 6,963,200, more than its 4,096,000 free, so the
        // text is red.
        assertEquals(red, reserved.getCurrentTextColor());
    }

    @Test
    public void aReservedSizeNearTheFreeSpaceIsLoweredToTheChosenStoragesLargestFit() {
        // With the default sizes the card has 31.25% free, so the default 85% cannot be reserved
        // there.
        prefs.edit().putInt("OutputStorage", 2).commit();
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        // The largest 5% step that fits under 31.25% is 30%, progress 5, and DiskForUse is
        // recomputed from it.
        activity.savePreference();

        assertEquals(2, prefs.getInt("OutputStorage", 0));
        assertEquals(5, prefs.getInt("PercentUsage", 0));
        assertEquals(15625000L * 4096 * 30 / 100, prefs.getLong("DiskForUse", 0));

        // under 5% free: nothing fits, so 5% is kept and the next open still loads
        storage(true, 1000, 900, true, 1000, 40);
        Robolectric.setupActivity(PreferenceActivity.class).savePreference();
        // With 4% free, no step fits, so progress 0 (5%) is stored.
        assertEquals(0, prefs.getInt("PercentUsage", -1));
        activity = Robolectric.setupActivity(PreferenceActivity.class);
        // The lowest value still loads, and the card stays the chosen storage.
        assertEquals("[5%]", text(activity, R.id.txtPercent));
        assertTrue(checked(activity, R.id.rd_externalstorage));
    }

    /**
     * Saves duration progress 0, which is shown as "[1]", then moves the bar on a second screen
     * and cancels.
     */
    @Test
    public void aCancelledDurationIsNotSavedByTheNextSubmit() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        ((SeekBar) activity.findViewById(R.id.sk_custome_duration)).setProgress(0);
        activity.findViewById(R.id.btn_submit).performClick();

        activity = Robolectric.setupActivity(PreferenceActivity.class);
        ((SeekBar) activity.findViewById(R.id.sk_custome_duration)).setProgress(5);
        activity.findViewById(R.id.btn_cancel).performClick();

        activity = Robolectric.setupActivity(PreferenceActivity.class);
        // The cancelled change is not shown, and the next submit saves 0 again.
        assertEquals("[1]", text(activity, R.id.txtLimitTime));
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(0, prefs.getInt("RecDuration", -1));
    }

    @Test
    public void initPreferenceWritesTheFirstRunDefaults() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        // initPreference overwrites the choices made at start with its own defaults.
        activity.initPreference();

        assertEquals(2, prefs.getInt("VideoQuality", 0));
        assertEquals(1, prefs.getInt("OutputStorage", 0));
        // Progress 17 is 90%, so DiskForUse is 90% of the internal total.
        assertEquals(17, prefs.getInt("PercentUsage", 0));
        assertEquals(24414062L * 4096 * 90 / 100, prefs.getLong("DiskForUse", 0));
        assertTrue(prefs.getBoolean("showLatLong", false));
    }
}
