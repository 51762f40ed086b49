/* Stand-in for Google Play services' activity recognition result. */
package com.google.android.gms.location;

public class ActivityRecognitionResult {

    private final DetectedActivity mostProbable;
    private final long time;

    /**
     * Keeps one activity; the real result also lists the other probable ones.
     */
    public ActivityRecognitionResult(DetectedActivity mostProbable, long time) {
        this.mostProbable = mostProbable;
        this.time = time;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbable;
    }

    public long getTime() {
        return time;
    }
}
