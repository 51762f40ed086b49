/*
 * Stand-in for Google Play services' fused location client: the last fix and location updates,
 * from Android's own LocationManager (its GPS and network providers).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Registrations by callback, shared by all clients as they are on a device. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new ConcurrentHashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any provider has, or null. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return Task.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                // Each fix arrives alone in its result, never in a batch.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                if (++updates == request.getNumUpdates()) removeLocationUpdates(callback);
            }
        };
        LISTENERS.put(callback, listener);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                // Only the interval and the smallest displacement reach the LocationManager, so a
                // request's priority and other settings have no effect, and onLocationAvailability
                // is never called.
                locationManager.requestLocationUpdates(provider, request.getInterval(),
                        Math.max(0f, request.getSmallestDisplacement()), listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
        }
        return Task.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Task.forResult(null);
    }
}
