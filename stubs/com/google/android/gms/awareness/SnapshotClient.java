/* Stand-in for Awareness' snapshot client: what the device senses now (see Awareness). */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import device.ActivityRecognizer;

public class SnapshotClient {

    private final FusedLocationProviderClient locations;

    SnapshotClient(Context context) {
        locations = LocationServices.getFusedLocationProviderClient(context);
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        return Task.forResult(new DetectedActivityResponse(ActivityRecognizer.current()));
    }

    public Task<LocationResponse> getLocation() {
        // Completes at once with a stored fix; the real client's task completes only after Play
        // services answers.
        return Task.forResult(new LocationResponse(locations.getLastLocation().getResult()));
    }
}
