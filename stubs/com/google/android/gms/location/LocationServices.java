/*
 * Stand-in for Google Play services' location entry point (the served client only talks to the
 * Play services app, absent here). Its clients hand on to Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api<?>> API = new Api<>("LocationServices.API");

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
