/* Stand-in for Awareness' activity fence: true while the device recognises the activity. */
package com.google.android.gms.awareness.fence;

import android.location.Location;

/**
 * TRUE for a listed activity, else FALSE; none recognised keeps prior state.
 */
public final class DetectedActivityFence extends AwarenessFence {

    private final int[] types;

    private DetectedActivityFence(int[] types) {
        this.types = types;
    }

    public static AwarenessFence during(int... activityTypes) {
        return new DetectedActivityFence(activityTypes);
    }

    @Override
    int evaluate(Location location, int activity, int previous, long now) {
        if (activity < 0) return previous;
        for (int type : types) {
            if (type == activity) return FenceState.TRUE;
        }
        return FenceState.FALSE;
    }
}
