/*
 * Holds one scanned access point in two groups: the scan's own values, and the values a
 * geolocation request takes. The two groups are set separately, and nothing here copies one into
 * the other.
 */
package com.selvitia.kagos.locationawareframework.system.network.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;

/**
 * One access point of a Wi-Fi scan, with the fields a geolocation request takes (macAddress,
 * signalStrength, age).
 */
public class WifiData extends AbstractData {
    private String bssid;
    private String ssid;
    private int level;
    private String capabilities;
    private int describeContents;
    private long timestamp;
    /**
     * Set apart from bssid; the class does not derive one from the other.
     */
    private String macAddress;
    /**
     * Separate from level; a scan's level does not reach this field unless a caller sets it.
     */
    private int signalStrength;
    /**
     * Not derived from timestamp here; the caller sets each one.
     */
    private long age;

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setDescribeContents(int describeContents) {
        this.describeContents = describeContents;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setAge(long age) {
        this.age = age;
    }
}
