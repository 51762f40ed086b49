/* Stand-in for Awareness' fence state, as the fence's PendingIntent carries it. */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

/**
 * Reads the key, states and update time from the intent's extras; missing extras give null,
 * UNKNOWN or 0.
 */
public final class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    static final String KEY = "com.google.android.gms.awareness.fence.KEY";
    static final String CURRENT = "com.google.android.gms.awareness.fence.CURRENT";
    static final String PREVIOUS = "com.google.android.gms.awareness.fence.PREVIOUS";
    static final String TIME = "com.google.android.gms.awareness.fence.TIME";

    private final Intent intent;

    private FenceState(Intent intent) {
        this.intent = intent;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent);
    }

    public String getFenceKey() {
        return intent.getStringExtra(KEY);
    }

    public int getCurrentState() {
        return intent.getIntExtra(CURRENT, UNKNOWN);
    }

    public int getPreviousState() {
        return intent.getIntExtra(PREVIOUS, UNKNOWN);
    }

    public long getLastFenceUpdateTimeMillis() {
        return intent.getLongExtra(TIME, 0L);
    }
}
