package com.selvitia.kagos.locationawareframework.locationaware.module.abstracts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the location-aware modules: the context they work in, the Play services client they
 * may be given, and the location permission check they make before each request.
 */
public abstract class AbstractLocationAwareModule {
    private Context context;
    private GoogleApiClient googleApiClient;

    public AbstractLocationAwareModule(Context context) {
        this.context = context;
    }

    public AbstractLocationAwareModule(Context context, GoogleApiClient googleApiClient) {
        this.context = context;
        this.googleApiClient = googleApiClient;
    }

    public Context getContext() {
        return context;
    }

    /** True when fine or coarse location access is granted. */
    protected boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
