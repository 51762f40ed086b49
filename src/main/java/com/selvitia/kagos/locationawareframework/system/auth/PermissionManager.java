/*
 * Requests and checks, for one activity, the fine location, coarse location and phone-state
 * permissions. requestLocationAwarePermissions sends the system request tagged with
 * LOCATION_AWARE_PERMISSION; the grant results come back to the activity, where checkPermissions
 * can judge them, while haveLocationAwarePermissions reads the current state directly.
 */
package com.selvitia.kagos.locationawareframework.system.auth;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionManager {
    private String LOG_TAG = "PermissionManager";


    private Activity activity = null;

    /**
     * Request code the activity's result callback must match to recognise the answer to
     * requestLocationAwarePermissions.
     */
    public static final int LOCATION_AWARE_PERMISSION = 6001;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void requestLocationAwarePermissions() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};
        requestPermissions(permissions, LOCATION_AWARE_PERMISSION);
    }

    public boolean haveLocationAwarePermissions() {
        // Must stay the same list as in requestLocationAwarePermissions; the loop returns false at
        // the first permission not granted, so all three must be granted to get true.
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE};

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
               return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public boolean checkPermissions(String[] permissions, int[] grantResults) {
        int grantCount = 0;
        // Only grantResults is read. An empty array (the dialog was dismissed) yields false.
        for (int i = 0; i < grantResults.length; i++) {
            // For results {granted, denied, granted} the count reaches 2 of 3, so the method
            // returns false.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantCount++;
            }

        }
        return grantResults.length > 0 && grantCount == grantResults.length;
    }


}
