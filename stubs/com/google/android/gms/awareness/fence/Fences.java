/*
 * Part of the Awareness stand-in: the fences registered on the device. Each is evaluated on every
 * fix of the fused location client and every activity the device recognises; a change of
 * state is sent through the fence's PendingIntent, as FenceState reads it.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.LinkedHashMap;
import java.util.Map;

import device.ActivityRecognizer;

public final class Fences {

    private static final class Registered {
        final AwarenessFence fence;
        final PendingIntent intent;
        int state = FenceState.UNKNOWN;

        Registered(AwarenessFence fence, PendingIntent intent) {
            this.fence = fence;
            this.intent = intent;
        }
    }

    /**
     * Fences live only in this static map, so they are lost when the app's process ends, unlike
     * Awareness, whose Play services process keeps them.
     */
    private static final Map<String, Registered> FENCES = new LinkedHashMap<>();
    private static Context context;

    private Fences() {
    }

    public static synchronized void update(Context appContext, FenceUpdateRequest request) {
        for (String key : request.removed) FENCES.remove(key);
        for (Map.Entry<String, AwarenessFence> added : request.added.entrySet()) {
            FENCES.put(added.getKey(), new Registered(added.getValue(), request.intents.get(added.getKey())));
        }
        if (context != appContext) {
            context = appContext;
            LocationServices.getFusedLocationProviderClient(appContext).requestLocationUpdates(
                    new LocationRequest().setInterval(0L), new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult result) {
                            for (Location location : result.getLocations()) evaluate(location, -1);
                        }
                    }, Looper.getMainLooper());
            ActivityRecognizer.listen(activity -> evaluate(null, activity));
        }
    }

    private static synchronized void evaluate(Location location, int activity) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Registered> entry : FENCES.entrySet()) {
            Registered registered = entry.getValue();
            int previous = registered.state;
            int current = registered.fence.evaluate(location, activity, previous, now);
            if (current == previous) continue;
            registered.state = current;
            Intent state = new Intent()
                    .putExtra(FenceState.KEY, entry.getKey())
                    .putExtra(FenceState.CURRENT, current)
                    .putExtra(FenceState.PREVIOUS, previous)
                    .putExtra(FenceState.TIME, now);
            try {
                registered.intent.send(context, 0, state);
            } catch (PendingIntent.CanceledException e) {
                FENCES.remove(entry.getKey());
            }
        }
    }
}
