/*
 * Stand-in for Google Play services Awareness (not served; the real one talks to the Play
 * services app): fence and snapshot clients that work from what the device senses, its
 * LocationManager's fixes and the activity the device recognises (device.ActivityRecognizer).
 */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class Awareness {

    public static final Api<Api<?>> API = new Api<>("Awareness.API");

    private Awareness() {
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }
}
