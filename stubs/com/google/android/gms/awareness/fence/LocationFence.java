/*
 * Stand-in for Awareness' location fences: inside a circle (for a dwell time), or the moment of
 * entering or exiting it.
 */
package com.google.android.gms.awareness.fence;

import android.location.Location;

public final class LocationFence extends AwarenessFence {

    private static final int IN = 0, ENTERING = 1, EXITING = 2;

    private final int kind;
    private final double latitude, longitude, radius;
    private final long dwellMillis;
    private Boolean inside;
    private long insideSince;

    private LocationFence(int kind, double latitude, double longitude, double radius, long dwellMillis) {
        this.kind = kind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellMillis = dwellMillis;
    }

    public static AwarenessFence in(double latitude, double longitude, double radius, long dwellTimeMillis) {
        return new LocationFence(IN, latitude, longitude, radius, dwellTimeMillis);
    }

    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new LocationFence(ENTERING, latitude, longitude, radius, 0);
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new LocationFence(EXITING, latitude, longitude, radius, 0);
    }

    @Override
    int evaluate(Location location, int activity, int previous, long now) {
        if (location == null) return previous;
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        boolean nowInside = distance[0] <= radius;
        Boolean before = inside;
        if (nowInside && !Boolean.TRUE.equals(before)) insideSince = now;
        inside = nowInside;
        switch (kind) {
            case ENTERING:
                return before != null && !before && nowInside ? FenceState.TRUE : FenceState.FALSE;
            case EXITING:
                return before != null && before && !nowInside ? FenceState.TRUE : FenceState.FALSE;
            default:
                // Checked only when a fix arrives, so the dwell turns TRUE at the first fix after
                // it has passed, not when the dwell time itself runs out.
                return nowInside && now - insideSince >= dwellMillis ? FenceState.TRUE : FenceState.FALSE;
        }
    }
}
