/* Stand-in for Awareness' fence: a condition on what the device senses, true or false. */
package com.google.android.gms.awareness.fence;

import android.location.Location;

public abstract class AwarenessFence {

    /**
     * The fence's state for a new fix (or null) and the recognised activity (or -1), given its
     * state before; TRUE, FALSE or UNKNOWN as in FenceState.
     */
    abstract int evaluate(Location location, int activity, int previous, long now);
}
