/*
 * Coordinates location tracking and activity detection: it stores each result in local databases
 * and forwards it to listeners the caller supplies. At construction the manager builds a
 * LocationModule, a LocationManagerCallback and the DB helpers. It builds the activity module, its
 * callback and its helper only when an activity listener exists. Starting the watch service
 * registers LocationManagerCallback, which compares each fix with recently stored fixes, assigns a
 * status code, saves the fix, notifies the location listener and, if an activity listener is set,
 * asks for the current activity. DetectedActivityManagerCallback then tags that activity result
 * with the id and time of its location fix before saving and forwarding it, while getLastLocation
 * serves one-off reads through a per-call LastLocationCallback.
 */
package com.selvitia.kagos.locationawareframework.locationaware.manager;

import android.content.Context;

import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.GeoMath;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.detectedActivity.DetectedActivityCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.callback.location.LocationCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.database.awareness.detectedactivity.DetectedActivityDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.database.location.LocationDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.database.log.ErrorLogDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.DetectedActivityModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.LocationModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance holds one set of modules, DB helpers and callbacks; the inner callback classes
 * read this instance's listener fields and error log helper directly, so listener changes made
 * after construction apply to the next callback.
 */
public class LocationAwareManager {
    private String TAG = "LocationAwareManager";
    private Context context;

    private LocationModule locationModule = null;
    private DetectedActivityModule detectedActivityModule = null;
    private LocationCallbackListener locationCallbackListener = null;
    private DetectedActivityCallbackListener detectedActivityCallbackListener = null;

    private LocationDbHelper locationDbHelper = null;
    private DetectedActivityDbHelper detectedActivityDbHelper = null;
    private ErrorLogDbHelper errorLogDbHelper = null;

    private LocationManagerCallback locationManagerCallback = null;
    private DetectedActivityManagerCallback detectedActivityManagerCallback = null;

    /**
     * Location-only setup: the activity listener stays null, so no activity module, callback or DB
     * helper is built until setDetectedActivityCallbackListener receives a listener.
     */
    public LocationAwareManager(Context context, LocationCallbackListener locationCallbackListener) {
        this.context = context;

        setLocationCallbackListener(locationCallbackListener);

        initLocationAwareManager();
    }

    public LocationAwareManager(Context context, LocationCallbackListener locationCallbackListener, DetectedActivityCallbackListener detectedActivityCallbackListener) {
        this.context = context;

        // Both listeners are stored before initLocationAwareManager so that its second call of the
        // activity setter can see them; here locationModule is still null, so this call only
        // stores the listener.
        setLocationCallbackListener(locationCallbackListener);
        setDetectedActivityCallbackListener(detectedActivityCallbackListener);

        initLocationAwareManager();
    }

    private void initLocationAwareManager() {
        // locationModule must be assigned before the activity setter runs below, because the
        // setter builds nothing while it is null.
        locationModule = new LocationModule(this.context);
        locationManagerCallback = new LocationManagerCallback(this);
        locationDbHelper = new LocationDbHelper(this.context);

        // The activity module, its callback and its DB helper are created only with a listener,
        // whether it was passed to the constructor or is set later.
        setDetectedActivityCallbackListener(getDetectedActivityCallbackListener());

        // Used by the status checks in the three execute methods and by the failure branches of
        // both location callbacks.
        errorLogDbHelper = new ErrorLogDbHelper(this.context);
    }

    public LocationModule getLocationModule() {
        return locationModule;
    }

    public LocationManagerCallback getLocationManagerCallback() {
        return locationManagerCallback;
    }

    public DetectedActivityModule getDetectedActivityModule() {
        return detectedActivityModule;
    }

    public DetectedActivityManagerCallback getDetectedActivityManagerCallback() {
        return detectedActivityManagerCallback;
    }

    public LocationDbHelper getLocationDbHelper() {
        return locationDbHelper;
    }

    public DetectedActivityDbHelper getDetectedActivityDbHelper() {
        return detectedActivityDbHelper;
    }

    public LocationCallbackListener getLocationCallbackListener() {
        return locationCallbackListener;
    }

    public void setLocationCallbackListener(LocationCallbackListener locationCallbackListener) {
        this.locationCallbackListener = locationCallbackListener;
    }

    public DetectedActivityCallbackListener getDetectedActivityCallbackListener() {
        return detectedActivityCallbackListener;
    }

    public void setDetectedActivityCallbackListener(DetectedActivityCallbackListener detectedActivityCallbackListener) {
        this.detectedActivityCallbackListener = detectedActivityCallbackListener;
        // The activity module, callback and helper are built at most once: only after
        // locationModule exists, only while no activity module exists, and only for a non-null
        // listener. Passing null later keeps them, and LocationManagerCallback then skips activity
        // detection because it checks the listener field.
        if (locationModule != null && detectedActivityModule == null && detectedActivityCallbackListener != null) {
            detectedActivityModule = new DetectedActivityModule(this.context);
            detectedActivityManagerCallback = new DetectedActivityManagerCallback(this);
            detectedActivityDbHelper = new DetectedActivityDbHelper(this.context);
        }
    }

    /**
     * Starts continuous updates with the module's own settings and whatever stop-check thresholds
     * locationManagerCallback currently holds. A status code equal to PMS90002 is also written to
     * the error log under the table name shown; other codes are only printed.
     */
    public LocationStatus executeWatchLocationService() {
        LocationStatus locationStatus = locationModule.requestLocationUpdates(locationManagerCallback);

        Log.getInstance().print(TAG, "==> Call Location Status : " + locationStatus.toString());

        if (locationStatus.getCode().equals("PMS90002")) {
            String infoCode = locationStatus.getCode();
            String infoMessage = locationStatus.getMessage();
            String tableName = "Location Permission ChecK";

            errorLogDbHelper.insertInfo(tableName, infoCode, infoMessage);
        }

        return locationStatus;
    }

    public LocationStatus executeWatchLocationService(LocationParam locationParam) {
        // The thresholds are set before updates are requested, so the first fix is judged with
        // them; they stay on the shared callback and also apply to later calls of the
        // parameterless overload.
        locationManagerCallback.setIntervalForCheckStop(locationParam.getIntervalForCheckStop());
        locationManagerCallback.setMaxDistanceForCheckStop(locationParam.getMaxDistanceForCheckStop());

        LocationStatus locationStatus = locationModule.requestLocationUpdates(locationParam, locationManagerCallback);
        Log.getInstance().print(TAG, "==> Call Location Status : " + locationStatus.toString());

        if (locationStatus.getCode().equals("PMS90002")) {
            String infoCode = locationStatus.getCode();
            String infoMessage = locationStatus.getMessage();
            String tableName = "Location Permission ChecK";

            errorLogDbHelper.insertInfo(tableName, infoCode, infoMessage);
        }

        return locationStatus;
    }

    /**
     * Unlike the watch service, this sends the result to the listener passed here, not to the
     * stored locationCallbackListener, and no activity detection follows; each call gets its own
     * callback object.
     */
    public LocationStatus getLastLocation(LocationCallbackListener locationCallbackListener) {
        LastLocationCallback lastLocationCallback = new LastLocationCallback(this, locationCallbackListener);
        LocationStatus locationStatus = locationModule.getLastLocation(lastLocationCallback);

        Log.getInstance().print(TAG, "==> Call Location Status : " + locationStatus.toString());

        if (locationStatus.getCode().equals("PMS90002")) {
            String infoCode = locationStatus.getCode();
            String infoMessage = locationStatus.getMessage();
            String tableName = "Location Permission ChecK";

            errorLogDbHelper.insertInfo(tableName, infoCode, infoMessage);
        }

        return locationStatus;
    }

    /**
     * Handles a single last-location reply. It marks a success with LRS0008; on failure it fills
     * the result from the newest row of the whole location table. In both cases it saves the
     * result before passing it on.
     */
    private class LastLocationCallback implements CallbackListener {
        private LocationAwareManager locationAwareManager;
        private LocationCallbackListener locationCallbackListener;

        public LastLocationCallback(LocationAwareManager locationAwareManager, LocationCallbackListener locationCallbackListener) {
            this.locationAwareManager = locationAwareManager;
            this.locationCallbackListener = locationCallbackListener;
        }

        @Override
        public void callback(String errorCode, AbstractData result) {
            LocationResult locationResult = (LocationResult) result;
            Log.getInstance().print(TAG, "==> Error Code : " + errorCode);
            Log.getInstance().print(TAG, "==> LocationResult Map : " + locationResult.toString());

            if(LocationModule.GETLOCATION_SUCCESS.equals(errorCode)) {
                locationResult.setStatus("LRS0008");
            } else {
                // Unlike the watch callback, this fallback reads every stored row with no time
                // window and treats the final list element as the newest.
                ArrayList<LocationResult> locationResultList = locationAwareManager.getLocationDbHelper().selectAll();
                Log.getInstance().print(TAG, "==> LocationManagerCallback : locationResultList : size : " + locationResultList.size());

                if (locationResultList.size() != 0) {
                    LocationResult lastLocationResult = (LocationResult) locationResultList.get(locationResultList.size() - 1);

                    locationResult.setLatitude(lastLocationResult.getLatitude());
                    locationResult.setLongitude(lastLocationResult.getLongitude());
                    locationResult.setAccuracy(lastLocationResult.getAccuracy());
                    locationResult.setAltitude(lastLocationResult.getAltitude());
                    locationResult.setSpeed(lastLocationResult.getSpeed());
                    locationResult.setStatus("LRS0005");
                } else {
                    // With an empty table the result keeps the coordinates it arrived with; only
                    // its status changes.
                    locationResult.setStatus("LRS0005");
                }

                // The logged code and message come from the result object, not from the errorCode
                // argument.
                String infoCode = locationResult.getCode();
                String infoMessage = locationResult.getMessage();
                String tableName = "Get Last Location";

                locationAwareManager.errorLogDbHelper.insertInfo(tableName, infoCode, infoMessage);
            }

            // Successful and fallback results are both stored, so later fallbacks and stop checks
            // can draw on them.
            locationAwareManager.getLocationDbHelper().insertInfo(locationResult);

            locationCallbackListener.onGetLocation(locationResult);
        }
    }

    /**
     * Only location updates are removed; nothing is called on the activity module, which this
     * class asks for an activity only after a location fix arrives.
     */
    public void stop() {
        locationModule.removeLocationUpdates();
    }

    /**
     * Processes each fix from the watch service. The stop check uses the fixes stored within the
     * last intervalForCheckStop milliseconds, and an accuracy of 100 or more separates inaccurate
     * fixes from accurate ones.
     */
    private class LocationManagerCallback implements CallbackListener {
        private String TAG = "LocationManagerCallback";
        private LocationAwareManager locationAwareManager = null;
        private long intervalForCheckStop = 0L;
        private double maxDistanceForCheckStop = 0.0;

        public LocationManagerCallback(LocationAwareManager locationAwareManager) {
            this.locationAwareManager = locationAwareManager;

            // Defaults: 360000 ms gives a six-minute look-back window, and 100.0 is the distance,
            // in the units GeoMath.getDistance returns, at which a fix counts as having moved.
            intervalForCheckStop = 360000L;
            maxDistanceForCheckStop = 100.0;
        }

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

        @Override
        public void callback(String errorCode, AbstractData result) {
            LocationResult locationResult = (LocationResult) result;
            boolean isStop = false;
            Log.getInstance().print(TAG, "==> Error Code : " + errorCode);
            Log.getInstance().print(TAG, "==> LocationResult Map : " + locationResult.toString());

            if(LocationModule.GETLOCATION_SUCCESS.equals(errorCode)) {
                // Example: with the clock at 1,000,000 ms and the default 360,000 ms interval,
                // startTime is 640,000 and selectInfo receives that cutoff.
                long startTime = System.currentTimeMillis() - getIntervalForCheckStop();
                ArrayList<LocationResult> locationResultLists = locationAwareManager.getLocationDbHelper().selectInfo(startTime);
                Log.getInstance().print(TAG, "==> LocationManagerCallback : locationResultList : size : " + locationResultLists.size());

                // If the window holds no stored fixes, the status becomes LRS0004 further down
                // whatever the accuracy.
                if(locationResultLists.size() >= 1) {
                    if(locationResult.getAccuracy() >= 100) {
                        // Inaccurate fix: shift it toward the last stored location and keep that location's status
                        LocationResult lastLocationResult = (LocationResult) locationResultLists.get(locationResultLists.size() - 1);

                        double distance = GeoMath.getInstance().getDistance(lastLocationResult.getLatitude(), lastLocationResult.getLongitude(), locationResult.getLatitude(), locationResult.getLongitude());
                        // Despite the names, currentAccuracy holds the stored fix's accuracy and
                        // previousAccuracy holds the new fix's. The larger one is reduced: by the
                        // smaller accuracy when the distance exceeds it, otherwise it becomes the
                        // distance minus the smaller accuracy. Example: stored 20, new 150 and
                        // distance 200 give previousAccuracy 130; distance 80 gives 60;
                        // currentAccuracy stays 20.
                        double currentAccuracy = lastLocationResult.getAccuracy();
                        double previousAccuracy = locationResult.getAccuracy();

                        if(currentAccuracy < previousAccuracy) {
                            if(distance > previousAccuracy) {
                                previousAccuracy -= currentAccuracy;
                            } else {
                                previousAccuracy = (distance - currentAccuracy);
                            }
                        } else {
                            if(distance > currentAccuracy) {
                                currentAccuracy -= previousAccuracy;
                            } else {
                                currentAccuracy = (distance - previousAccuracy);
                            }
                        }

                        double[] newLocationLatLng = GeoMath.getInstance().calPointUsingAccuracy(lastLocationResult.getLatitude(), lastLocationResult.getLongitude(), currentAccuracy, locationResult.getLatitude(), locationResult.getLongitude(), previousAccuracy);
                        Log.getInstance().print(TAG, "===> prevLocationLatLng[0] : " + lastLocationResult.getLatitude());
                        Log.getInstance().print(TAG, "===> prevLocationLatLng[1] : " + lastLocationResult.getLongitude());
                        Log.getInstance().print(TAG, "===> newLocationLatLng[0] : " + newLocationLatLng[0]);
                        Log.getInstance().print(TAG, "===> newLocationLatLng[1] : " + newLocationLatLng[1]);

                        // The point from calPointUsingAccuracy replaces the new coordinates only
                        // when it is non-null and neither component is NaN; otherwise the raw fix
                        // is kept.
                        if(newLocationLatLng != null && !(Double.isNaN(newLocationLatLng[0])) && !(Double.isNaN(newLocationLatLng[1]))) {
                            locationResult.setLatitude(newLocationLatLng[0]);
                            locationResult.setLongitude(newLocationLatLng[1]);
                        }

                        // The distance is measured after any replacement, so it reflects the
                        // adjusted point. The status is copied unchanged from the stored fix, so
                        // an inaccurate fix never advances the status.
                        locationResult.setDistance(GeoMath.getInstance().getDistance(lastLocationResult.getLatitude(), lastLocationResult.getLongitude(), locationResult.getLatitude(), locationResult.getLongitude()));
                        locationResult.setStatus(lastLocationResult.getStatus());
                    } else {
                        // Stopped when every accurate recent location lies within the max distance
                        isStop = true;
                        // Inaccurate stored fixes are skipped, so if every fix in the window is
                        // inaccurate nothing is compared and isStop stays true. Example with the
                        // default 100: stored distances of 30 and 250 give false, while 30 and 60
                        // give true.
                        for (int i = 0; i < locationResultLists.size(); i++) {
                            LocationResult locationResultList = (LocationResult) locationResultLists.get(i);
                            if (locationResultList.getAccuracy() >= 100) {
                                continue;
                            }

                            double distance = GeoMath.getInstance().getDistance(locationResultList.getLatitude(), locationResultList.getLongitude(), locationResult.getLatitude(), locationResult.getLongitude());
                            // The formatted timestamp is only for the log line below and plays no
                            // part in the decision.
                            Date locationDate = new Date();
                            locationDate.setTime(locationResultList.getTime());
                            SimpleDateFormat locationDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            String locationDateString = locationDateFormat.format(locationDate);

                            if (distance >= getMaxDistanceForCheckStop()) {
                                isStop = false;
                                break;
                            }

                            Log.getInstance().print(TAG, "==> CheckActivityStatusTimerTask : CheckLongStopStatus : " + locationDateString + " = " + getMaxDistanceForCheckStop() + " : " + isStop);
                        }

                        // The newest stored fix is the last list element; its status drives the
                        // transition below and its position gives the recorded distance.
                        LocationResult lastLocationResult = (LocationResult) locationResultLists.get(locationResultLists.size() - 1);
                        locationResult.setDistance(GeoMath.getInstance().getDistance(lastLocationResult.getLatitude(), lastLocationResult.getLongitude(), locationResult.getLatitude(), locationResult.getLongitude()));

                        Log.getInstance().print(TAG, "==> CheckActivityStatusTimerTask : Last LocationResult : isStop : " + isStop);
                        Log.getInstance().print(TAG, "==> CheckActivityStatusTimerTask : Last LocationResult : Status    : " + lastLocationResult.getStatus());

                        // Transitions when stopped: LRS0001 or LRS0002 becomes LRS0002; LRS0003,
                        // LRS0004, LRS0006 or LRS0007 becomes LRS0001; any other stored status,
                        // including LRS0005, LRS0008 or null, becomes LRS0004.
                        if (isStop) {
                            if ("LRS0001".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0002");
                            }
                            else if ("LRS0002".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0002");
                            } else if ("LRS0003".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0001");
                            } else if ("LRS0004".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0001");
                            } else if ("LRS0006".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0001");
                            } else if ("LRS0007".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0001");
                            } else {
                                locationResult.setStatus("LRS0004");
                            }
                        } else {
                            // Transitions when moved: LRS0001 or LRS0002 becomes LRS0003, and
                            // every other stored status becomes LRS0004.
                            if ("LRS0001".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0003");
                            } else if ("LRS0002".equals(lastLocationResult.getStatus())) {
                                locationResult.setStatus("LRS0003");
                            } else {
                                locationResult.setStatus("LRS0004");
                            }
                        }
                    }
                } else {
                    locationResult.setStatus("LRS0004");
                }
            } else {
                // On a failed fix, the newest stored fix within the same look-back window supplies
                // position, accuracy, altitude and speed; with none in the window the raw result
                // is kept. Either way the status is LRS0005, which both transition tables above
                // turn into LRS0004 on the next accurate fix.
                long startTime = System.currentTimeMillis() - getIntervalForCheckStop();
                ArrayList<LocationResult> locationResultList = locationAwareManager.getLocationDbHelper().selectInfo(startTime);
                Log.getInstance().print(TAG, "==> LocationManagerCallback : locationResultList : size : " + locationResultList.size());

                if (locationResultList.size() != 0) {
                    LocationResult lastLocationResult = (LocationResult) locationResultList.get(locationResultList.size() - 1);

                    locationResult.setLatitude(lastLocationResult.getLatitude());
                    locationResult.setLongitude(lastLocationResult.getLongitude());
                    locationResult.setAccuracy(lastLocationResult.getAccuracy());
                    locationResult.setAltitude(lastLocationResult.getAltitude());
                    locationResult.setSpeed(lastLocationResult.getSpeed());
                    locationResult.setStatus("LRS0005");
                } else {
                    locationResult.setStatus("LRS0005");
                }

                String infoCode = locationResult.getCode();
                String infoMessage = locationResult.getMessage();
                String tableName = "Watch Location Service";

                // errorLogDbHelper is the enclosing manager's field, reached directly rather than
                // through locationAwareManager; the code and message come from the result, not
                // from errorCode.
                errorLogDbHelper.insertInfo(tableName, infoCode, infoMessage);
            }

            // The fix is saved before listeners are notified, so the next callback's window query
            // already includes it.
            locationAwareManager.getLocationDbHelper().insertInfo(locationResult);

            // The outer listener fields are read at call time, so a listener set after startup
            // takes effect on the next fix.
            if (locationCallbackListener != null) {
                locationCallbackListener.onGetLocation(locationResult);
            }

            if (detectedActivityCallbackListener != null) {
                // The location result must be handed over before detection is requested, because
                // the activity callback copies its id and time.
                detectedActivityManagerCallback.setLocationResult(locationResult);
                detectedActivityModule.getDetectedActivity(detectedActivityManagerCallback);
            }
        }
    }

    /**
     * Links each detected activity to the location fix that triggered its request by copying that
     * fix's id and time onto the activity result.
     */
    private class DetectedActivityManagerCallback implements CallbackListener {
        private String TAG = "DetectedActivityManagerCallback";
        private LocationAwareManager locationAwareManager = null;
        /**
         * Holds one result at a time, whichever was set most recently when callback runs; it stays
         * null until LocationManagerCallback sets it.
         */
        private LocationResult locationResult = null;

        public DetectedActivityManagerCallback(LocationAwareManager locationAwareManager) {
            this.locationAwareManager = locationAwareManager;
        }

        public LocationResult getLocationResult() {
            return locationResult;
        }

        public void setLocationResult(LocationResult locationResult) {
            this.locationResult = locationResult;
        }

        @Override
        public void callback(String errorCode, AbstractData result) {
            DetectedActivityResult detectedActivityResult = (DetectedActivityResult) result;
            // Overwriting id and time gives the stored activity row the same id and time as the
            // location result it follows.
            detectedActivityResult.setId(getLocationResult().getId());
            detectedActivityResult.setTime(getLocationResult().getTime());

            locationAwareManager.getDetectedActivityDbHelper().insertInfo(detectedActivityResult);

            // The listener is read from the manager at call time; if it has been cleared since the
            // request, the result is still stored but not forwarded.
            if (detectedActivityCallbackListener != null) {
                detectedActivityCallbackListener.onGetDetectedActivity(detectedActivityResult);
            }
        }
    }
}
