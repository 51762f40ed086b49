package com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.detectedActivity;

import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;

/**
 * Google Location Api(Awareness) Detected Activity 얻을 때 callback
 */
public interface DetectedActivityCallbackListener {

    /**
     * detectedActivity callback method
     *
     * @param data - detectedActivity result
     */
    void onGetDetectedActivity(DetectedActivityResult data);
}
