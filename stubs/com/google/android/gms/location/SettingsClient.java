/*
 * Stand-in for Google Play services' settings client: a location request can be met when the
 * device's location is on.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class SettingsClient {

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (locationManager.isLocationEnabled()) return Task.forResult(new LocationSettingsResponse());
        return Task.forException(new IllegalStateException("Location settings are not satisfied: location is off"));
    }
}
