/* Stand-in for Awareness' location snapshot. */
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

public class LocationResponse {

    private final Location location;

    public LocationResponse(Location location) {
        this.location = location;
    }

    /** Null while the device has no fix. */
    public Location getLocation() {
        return location;
    }
}
