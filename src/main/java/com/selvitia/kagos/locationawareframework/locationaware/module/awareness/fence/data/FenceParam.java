/*
 * Carries the settings of one fence from the caller to the code that registers it, as plain fields
 * with no checks: each setter stores its argument unchanged and each getter returns it. Numeric
 * fields start at 0 until set, so a circle that was never set sits at latitude 0, longitude 0 with
 * radius 0.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data;

import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractParam;

/**
 * A location fence to register: its key and name, its action (FenceModule.FENCE_ACTION_...), the
 * circle (latitude, longitude, radius in meters), the dwell time for "in", and the listener of
 * its registration.
 */
public class FenceParam extends AbstractParam {
    private String fenceKey;
    private String fenceName;
    private String fenceType;
    /**
     * Free text kept beside fenceType; nothing here keeps it in step with the type code.
     */
    private String fenceTypeDesc;
    private double latitude;
    private double longitude;
    private double radius;
    private long duringtime;
    /**
     * Held only by reference, so the listener stays reachable for as long as this param object is
     * kept.
     */
    private CallbackListener callbackListener;

    public String getFenceKey() {
        return fenceKey;
    }

    public void setFenceKey(String fenceKey) {
        this.fenceKey = fenceKey;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public String getFenceType() {
        return fenceType;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceTypeDesc() {
        return fenceTypeDesc;
    }

    public void setFenceTypeDesc(String fenceTypeDesc) {
        this.fenceTypeDesc = fenceTypeDesc;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public long getDuringtime() {
        return duringtime;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }
}
