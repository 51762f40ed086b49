/*
 * Checks through the Google Play services SettingsClient whether the device's location settings
 * meet a given LocationRequest. It reports the outcome to a CallbackListener as a LocationStatus
 * with LOCATION_SETTING_SUCCESS or LOCATION_SETTING_FAIL. The overloads all lead to
 * checkLocationSetting(LocationRequest, CallbackListener): a default LocationParam is turned into
 * a request, and the request goes to the actual check. The check is asynchronous and returns
 * nothing; the answer arrives only through the listener.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.location;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.module.abstracts.AbstractLocationAwareModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationStatus;

public class LocationSetting extends AbstractLocationAwareModule {
    public static final String LOCATION_SETTING_SUCCESS = "LS90003";
    public static final String LOCATION_SETTING_FAIL    = "LS90004";

    private String LOG_TAG = "LocationSetting";

    public LocationSetting(Context context) {
        super(context);
    }

    /**
     * Copies the params into a request the same way requestLocationUpdates in LocationModule does,
     * so equal params check the same settings. Interval, fastest interval and priority are always
     * copied; the rest only when set.
     */
    public void checkLocationSetting(LocationParam locationParam, CallbackListener callback) {
        LocationRequest locationRequest = new LocationRequest();

        locationRequest.setInterval(locationParam.getInterval());
        locationRequest.setFastestInterval(locationParam.getFastestInterval());
        locationRequest.setPriority(locationParam.getPriorityType());

        // -1 marks an unset parameter
        if(locationParam.getExpirationDuration() != -1L) locationRequest.setExpirationDuration(locationParam.getExpirationDuration());
        if(locationParam.getExpirationTime() != -1L) locationRequest.setExpirationTime(locationParam.getExpirationTime());
        if(locationParam.getMaxWaitTime() != -1L) locationRequest.setMaxWaitTime(locationParam.getMaxWaitTime());
        if(locationParam.getSmallestDisplacement() != -1.0F) locationRequest.setSmallestDisplacement(locationParam.getSmallestDisplacement());
        if(locationParam.getNumUpdates() != -1) locationRequest.setNumUpdates(locationParam.getNumUpdates());

        checkLocationSetting(locationRequest, callback);
    }

    /**
     * Checks against a freshly constructed LocationParam, so its defaults decide the request.
     */
    public void checkLocationSetting(CallbackListener callback) {
        LocationParam locationParam = new LocationParam();
        checkLocationSetting(locationParam, callback);
    }

    public void checkLocationSetting(LocationRequest locationRequest, CallbackListener callback) {
        SettingsClient settingsClient = LocationServices.getSettingsClient(getContext());

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        // BLE is requested as well, so the check also covers Bluetooth scanning, not only the
        // location provider.
        builder.setNeedBle(true);

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // The task ends in either success or failure, so exactly one of these listeners calls the
        // callback, once per check.
        task.addOnSuccessListener(new SettingLocationOnSuccessListener(callback));
        task.addOnFailureListener(new SettingLocationOnFailureListener(callback));
    }

    private class SettingLocationOnSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
        private String LOG_TAG = "SettingLocationOnSuccessListener";

        private CallbackListener callback;

        public SettingLocationOnSuccessListener(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            Log.getInstance().print(LOG_TAG, "==> SettingLocationOnSuccessListener : onSuccess : ");

            LocationStatus locationModuleStatus = new LocationStatus();
            // Success carries only the code, with no message or exception.
            locationModuleStatus.setCode(LOCATION_SETTING_SUCCESS);

            callback.callback(LOCATION_SETTING_SUCCESS, locationModuleStatus);
        }
    }

    private class SettingLocationOnFailureListener implements OnFailureListener {
        private String LOG_TAG = "SettingLocationOnFailureListener";

        private CallbackListener callback;

        public SettingLocationOnFailureListener(CallbackListener callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Log.getInstance().print(LOG_TAG, "==> SettingLocationOnFailureListener : onFailure");

            // Prints the stack trace to standard error in addition to the framework log line
            // above.
            e.printStackTrace();

            LocationStatus locationModuleStatus = new LocationStatus();
            locationModuleStatus.setCode(LOCATION_SETTING_FAIL);
            // The message and the exception itself are passed on, so the caller can inspect the
            // exception type of a failed check.
            locationModuleStatus.setMessage(e.getMessage());
            locationModuleStatus.setException(e);

            callback.callback(LOCATION_SETTING_FAIL, locationModuleStatus);
        }
    }
}
