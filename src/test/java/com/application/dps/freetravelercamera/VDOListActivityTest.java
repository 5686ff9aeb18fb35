package com.application.dps.freetravelercamera;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VDOListActivityTest {

    @Test
    public void listsRecordingsOfTheOutputFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String folder = new Common().getOutputPhat(1);
        for (String name : new String[]{"VDO_20260101_100000.mp4", "VDO_20260102_100000.mp4"}) {
            try (FileOutputStream out = new FileOutputStream(folder + name)) {
                out.write(new byte[1024 * 1024]);
            }
        }
        VDOListActivity activity = Robolectric.setupActivity(VDOListActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("VDO_20260102_100000.mp4", list.getAdapter().getItem(0));
        System.out.println(((TextView) activity.findViewById(R.id.txtdiskspace)).getText());
    }
}
