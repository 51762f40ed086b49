/* Stand-in for Awareness' detected-activity snapshot. */
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResponse {

    private final ActivityRecognitionResult result;

    public DetectedActivityResponse(ActivityRecognitionResult result) {
        this.result = result;
    }

    /** Null while the device has recognised no activity. */
    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
