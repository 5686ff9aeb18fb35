/*
 * Checks fine and coarse location and storage read and write, and asks the user in one request for
 * only those not yet granted.
 */
package com.application.dps.freetravelercamera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests, in one dialog, the location and storage permissions that are not granted yet.
 */
public class PermissionChecking {
    /**
     * The request code the activity's permission-result callback receives with the answer.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void checkAndRequestPermissions(Activity activity) {
        List<String> needed = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already granted, no dialog is shown and no result callback
        // follows.
        if (!needed.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needed.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }
}
