/*
 * Plain carrier of one stored fix. It adds the fix's own values to AbstractResult's code, message
 * and send state, and each setter stores its argument unchanged, with no range checks. Numeric
 * fields start at 0 and strings at null, so a field that was never set reads as 0.0 or null rather
 * than as missing.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.location.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractResult;

/**
 * One fix as LOCATION_HISTORY keeps it: position, accuracy, altitude, speed, time and distance
 * from the previous fix, with its location status (LRS...), job and action status and send state.
 */
public class LocationResult extends AbstractResult {
    /**
     * Text id of the fix, the same kind of id that DetectedActivityResult stamps on an activity
     * detected at a fix.
     */
    private String id;
    private double latitude;
    private double longitude;
    private double accuracy;
    private double altitude;
    private double speed;
    private long time;
    /**
     * Nothing here computes the distance from the previous fix; it holds only what the setter was
     * given.
     */
    private double distance;
    /**
     * The three status strings are independent of each other and of AbstractResult's send state;
     * setting one changes none of the others.
     */
    private String status;
    private String jobStatus;
    private String actionStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }
}
