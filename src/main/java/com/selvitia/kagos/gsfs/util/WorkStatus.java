/*
 * Holds the current work status code with the time it was set, the previous location status, an
 * auth token, a device id and an interface URL, all as JVM system properties behind a lazily
 * created singleton. The values live in System properties rather than fields, so every caller in
 * the process reads and writes the same data. Creating the instance seeds status 61 when no status
 * exists yet.
 */
package com.selvitia.kagos.gsfs.util;

public class WorkStatus {
    public static final String STATUS_MOVING = "41";
    public static final String STATUS_AAAA = "18";
    public static final String STATUS_WORK_START = "51";
    public static final String STATUS_WORK_END = "61";
    public static final String STATUS_REST_START = "91";
    public static final String STATUS_REST_ING = "97";

    public static final String STATUS_REST_END = "96";
    public static final String STATUS_LOCATION_EVENT = "22";
    public static final String STATUS_LOCATION_LONG_STOP_START = "26";
    public static final String STATUS_LOCATION_LONG_STOP_END = "27";
    public static final String STATUS_LOCATION_LONG_STOPING = "28";
    public static final String STATUS_LOCATION_NORMAL = "21";
    public static final String STATUS_LOCATION_UNKNOWN = "29";

    /**
     * Property keys under which all state is kept; the instance itself holds no data.
     */
    private static final String PROPERTY_CURRENT_STATUS = "CURRENT_STATUS";
    private static final String PROPERTY_CURRENT_STATUS_TIME = "CURRENT_STATUS_TIME";
    private static final String PROPERTY_LOCATION_PREV_STATUS = "LOCATION_PREV_STATUS";
    private static final String PROPERTY_AUTH_TOKEN = "AUTH_TOKEN";
    private static final String PROPERTY_DEVICE_ID = "DEVICE_ID";
    private static final String PROPERTY_INTERFACE_URL = "INTERFACE_URL";

    private static WorkStatus instance;

    private WorkStatus(){
        // Seeds only when no status is present, so a status already set in this process survives;
        // going through setWorkStatus also writes the time that getWorkStatusTime parses.
        if(System.getProperty(PROPERTY_CURRENT_STATUS) == null) {
            setWorkStatus(STATUS_WORK_END);
        }
    }

    public static WorkStatus getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (WorkStatus.class) {
                if (instance == null) {
                    instance = new WorkStatus();
                }
            }
        }
        return instance;
    }

    public void setWorkStatus(String status) {
        // Status and current epoch millis are written together; System.setProperty throws
        // NullPointerException for a null status.
        System.setProperty(PROPERTY_CURRENT_STATUS, status);
        System.setProperty(PROPERTY_CURRENT_STATUS_TIME, Long.toString(System.currentTimeMillis()));
    }

    public String getWorkStatus() {
        return System.getProperty(PROPERTY_CURRENT_STATUS);
    }

    public long getWorkStatusTime() {
        // Throws NumberFormatException if the time property was never set.
        return Long.parseLong(System.getProperty(PROPERTY_CURRENT_STATUS_TIME));
    }

    public void setAuthToken(String authToken) {
        System.setProperty(PROPERTY_AUTH_TOKEN, authToken);
    }

    public String getAuthToken() {
        return System.getProperty(PROPERTY_AUTH_TOKEN);
    }

    public void setDeviceId(String deviceId) {
        System.setProperty(PROPERTY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return System.getProperty(PROPERTY_DEVICE_ID);
    }

    public void setInterfaceUrl(String url) {
        System.setProperty(PROPERTY_INTERFACE_URL, url);
    }

    public String getInterfaceUrl() {
        return System.getProperty(PROPERTY_INTERFACE_URL);
    }

    public void setPrevLocationStatus(String status) {
        System.setProperty(PROPERTY_LOCATION_PREV_STATUS, status);
    }

    public String getPrevLocationStatus() {
        return System.getProperty(PROPERTY_LOCATION_PREV_STATUS);
    }

}
