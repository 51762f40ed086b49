/*
 * Holds the settings for one location watch: a request interval, fastest interval and priority,
 * five optional request limits, and the stop-detection interval, stop-detection distance and
 * reporting interval. The constructor fills every field, so a new instance is usable as is, and
 * the service classes then overwrite the fields they parse from their start parameters. A value of
 * -1 in the optional fields means not given, and those services call the matching setter only when
 * the parsed value differs from -1.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.location.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractParam;

/**
 * 위치 감지 서비스에 사용되는 파라미터 정보
 */
public class LocationParam extends AbstractParam {
    // 설정
    private long interval;
    /**
     * Set to 5000 in the constructor, half of the 10000 given to interval.
     */
    private long fastestInterval;
    private int priorityType;

    // 선택
    private long expirationDuration;
    /**
     * The optional fields start at -1 in the constructor; AbstractLocationService and
     * AbstractLocationAwareService skip their setter when a parsed value equals -1, so -1 stays
     * the stored value.
     */
    private long expirationTime;
    private long maxWaitTime;
    private float smallestDisplacement;
    private int numUpdates;

    // 멈춤감지 간격 (ms)
    private long intervalForCheckStop = 0L;

    // 멈춤감지 거리 (m)
    private double maxDistanceForCheckStop = 0D;

    // 이벤트 간격 (ms)
    private long intervalForReporting = 0L;

    /**
     * Runs after the field initializers, so the 0L and 0D values on the stop-detection and
     * reporting fields are always replaced here.
     */
    public LocationParam () {
        this.setInterval(10 * 1000);                // 고정값
        this.setFastestInterval(5 * 1000);          // 고정값
        this.setPriorityType(100);                  // 고정값
        this.setExpirationDuration(-1L);
        this.setExpirationTime(-1L);
        this.setMaxWaitTime(-1L);
        this.setSmallestDisplacement(-1.0F);
        this.setNumUpdates(-1);


        this.setIntervalForCheckStop(480 * 1000);       // 고정값   (480초 : 8분)
        this.setMaxDistanceForCheckStop(100);        // 고정값    (100 m)
        // Neither service class reads a reporting interval from its parameter map, so this 60000
        // ms stays unless setIntervalForReporting is called directly.
        this.setIntervalForReporting(60 * 1000);        // 고정값   (60초 : 1분)

    }

    /**
     * 위치 업데이트 요청의 기본 간격(밀리 초)을 반환합니다.
     *
     * @return 위치 업데이트 요청의 밀리 초 단위의 간격
     *
     * @see #setFastestInterval
     * @see #setInterval
     *
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 위치 업데이트 요청의 간격(밀리 초)을 설정합니다.
     * @param interval
     */
    public void setInterval(long interval) {
        // Stores the value unchecked; zero or negative values are kept as given.
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

   // 고정값 : LocationRequest.PRIORITY_HIGH_ACCURACY

    public int getPriorityType() {
        return priorityType;
    }

    public void setPriorityType(int priorityType) {
        this.priorityType = priorityType;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public void setExpirationDuration(long expirationDuration) {
        this.expirationDuration = expirationDuration;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    public void setMaxWaitTime(long maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public void setSmallestDisplacement(float smallestDisplacement) {
        this.smallestDisplacement = smallestDisplacement;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public void setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
    }


    /*
     *  추가 설정 정보들 : 멈춤 감지, 이벤트 간격
     */


    public long getIntervalForCheckStop() {
        return intervalForCheckStop;
    }

    public void setIntervalForCheckStop(long intervalForCheckStop) {
        this.intervalForCheckStop = intervalForCheckStop;
    }

    public double getMaxDistanceForCheckStop() {
        return maxDistanceForCheckStop;
    }

    public void setMaxDistanceForCheckStop(double maxDistanceForCheckStop) {
        this.maxDistanceForCheckStop = maxDistanceForCheckStop;
    }

    public long getIntervalForReporting() {
        return intervalForReporting;
    }

    public void setIntervalForReporting(long intervalForReporting) {
        this.intervalForReporting = intervalForReporting;
    }
}
