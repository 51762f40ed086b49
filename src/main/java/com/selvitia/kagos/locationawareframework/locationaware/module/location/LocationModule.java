/*
 * Gets device positions from the fused location provider of Google Play services and delivers them
 * to a CallbackListener as LocationResult objects with a success or failure code. getLastLocation
 * asks once for the cached fix. requestLocationUpdates first runs the settings check in
 * LocationSetting and registers continuous updates only if that check passes. Both return a
 * LocationStatus at once that reports only the permission check, since the positions arrive later
 * on the listener. The stored locationCallback is the one piece of state shared by registration,
 * the settings callback and removeLocationUpdates, so a new request replaces the old one.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.GeoMath;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.module.abstracts.AbstractLocationAwareModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationStatus;

public class LocationModule extends AbstractLocationAwareModule {
    /**
     * Codes passed to the listener and stored in the result: SUCCESS when a position was
     * delivered, FAIL when none was available and the coordinates were zeroed.
     */
    public static final String GETLOCATION_SUCCESS = "LM90003";
    public static final String GETLOCATION_FAIL    = "LM90004";

    private String LOG_TAG = "LocationModule";

    /**
     * Created once per module from the context and used for every request and removal.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Callback of the current update registration. It is set in requestLocationUpdates and read by
     * LocationSettingCallback and by the no-argument removeLocationUpdates.
     */
    private LocationCallback locationCallback;

    public LocationModule(Context context) {
        super(context);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
    }

    public LocationModule(Context context, GoogleApiClient mGoogleApiClient) {
        super(context, mGoogleApiClient);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
    }

    /**
     * Asks for the provider's last known fix and returns right away. PMS90001 only means the
     * permission check passed and the request went out; PMS90002 means nothing was requested and
     * the listener is never called.
     */
    public LocationStatus getLastLocation(CallbackListener callback) {
        LocationStatus countModuleStatus = new LocationStatus();

        if(checkPermission()){
            // Local listener class, so each call keeps its own CallbackListener; it turns the fix,
            // or its absence, into a LocationResult.
            class GetLastLocationOnSuccessListener implements OnSuccessListener<Location> {
                private CallbackListener callbackListener;

                public GetLastLocationOnSuccessListener(CallbackListener callbackListener) {
                    this.callbackListener = callbackListener;
                }

                @Override
                public void onSuccess(final Location location) {
                    LocationResult locationResult = new LocationResult();
                    if (location != null) { //CodeNo : LM90003
                        // The id is derived from the fix's own time, while the time field below is
                        // the moment the result was built, so the two can differ for an old cached
                        // fix.
                        locationResult.setId(GeoMath.getInstance().getPositionId(location.getTime()));
                        locationResult.setTime(System.currentTimeMillis());

                        locationResult.setLatitude(location.getLatitude());
                        locationResult.setLongitude(location.getLongitude());
                        locationResult.setAccuracy(location.getAccuracy());
                        locationResult.setAltitude(location.getAltitude());
                        locationResult.setSpeed(location.getSpeed());

                        locationResult.setCode(GETLOCATION_SUCCESS);

                        callbackListener.callback(GETLOCATION_SUCCESS, locationResult);
                    } else { //CodeNo : LM90004
                        // No cached fix exists. The result still carries an id from the current
                        // time, zero coordinates and the FAIL code, so the listener gets an answer
                        // either way.
                        long start = System.currentTimeMillis();
                        String id = GeoMath.getInstance().getPositionId(start);

                        locationResult.setId(id);
                        locationResult.setTime(System.currentTimeMillis());

                        locationResult.setLatitude(0);
                        locationResult.setLongitude(0);
                        locationResult.setAccuracy(0);
                        locationResult.setAltitude(0);
                        locationResult.setSpeed(0);

                        locationResult.setCode(GETLOCATION_FAIL);
                        locationResult.setMessage("location data is null.");
                        callbackListener.callback(GETLOCATION_FAIL, locationResult);
                    }
                }
            }

            // Runs asynchronously. Only a successful task reaches the listener; a failed task
            // calls nothing.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new GetLastLocationOnSuccessListener(callback));
            countModuleStatus.setCode("PMS90001");
        }else{
            countModuleStatus.setCode("PMS90002");
            countModuleStatus.setMessage("Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        }

        return countModuleStatus;
    }


    /**
     * Same as the two-argument form with a freshly constructed LocationParam, so that class's
     * defaults decide the interval and priority.
     */
    public LocationStatus requestLocationUpdates(CallbackListener callback) {
        LocationParam locationParam = new LocationParam();
        return requestLocationUpdates(locationParam, callback);
    }

    public LocationStatus requestLocationUpdates(LocationParam locationParam, CallbackListener callback){
        LocationStatus countModuleStatus = new LocationStatus();

        if(checkPermission()){
            // Stored before the settings check because LocationSettingCallback reads
            // locationModule.locationCallback once the check passes. An earlier registration is
            // removed first, since only the stored callback can be removed later.
            removeLocationUpdates();
            locationCallback = new RequestLocationUpdatesCallback(callback);

            // Interval, fastest interval and priority are always copied; the optional values below
            // are copied only when set.
            LocationRequest locationRequest = new LocationRequest();

            locationRequest.setInterval(locationParam.getInterval());
            locationRequest.setFastestInterval(locationParam.getFastestInterval());
            locationRequest.setPriority(locationParam.getPriorityType());

            // -1 marks an unset parameter
            if(locationParam.getExpirationDuration() != -1L) locationRequest.setExpirationDuration(locationParam.getExpirationDuration());
            if(locationParam.getExpirationTime() != -1L) locationRequest.setExpirationTime(locationParam.getExpirationTime());
            if(locationParam.getMaxWaitTime() != -1L) locationRequest.setMaxWaitTime(locationParam.getMaxWaitTime());
            if(locationParam.getSmallestDisplacement() != -1.0F) locationRequest.setSmallestDisplacement(locationParam.getSmallestDisplacement());
            if(locationParam.getNumUpdates() != -1) locationRequest.setNumUpdates(locationParam.getNumUpdates());

            // The settings check is asynchronous. LocationSettingCallback registers updates only
            // on LOCATION_SETTING_SUCCESS, so a failed check means no updates and no call to the
            // caller's listener, just a log line.
            LocationSettingCallback locationSettingCallback = new LocationSettingCallback(locationRequest, this);
            LocationSetting locationSetting = new LocationSetting(getContext());
            locationSetting.checkLocationSetting(locationRequest, locationSettingCallback);

            // Set before the settings check has answered, so it does not mean that updates are
            // running.
            countModuleStatus.setCode("PMS90001");
        }else{
            countModuleStatus.setCode("PMS90002");
            countModuleStatus.setMessage("Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        }

        return countModuleStatus;
    }

    /**
     * Unregisters the stored callback, if there is one. The field keeps its value, so a later call
     * just repeats the removal on the provider.
     */
    public void removeLocationUpdates(){
        if(locationCallback != null){
            removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Removes the given registration; null is ignored.
     */
    public void removeLocationUpdates(LocationCallback locationCallbackParam){
        if(locationCallbackParam != null){
            fusedLocationProviderClient.removeLocationUpdates(locationCallbackParam);
        }
    }

    /**
     * Receives each batch of updates and reduces it to one LocationResult for the caller's
     * listener.
     */
    private class RequestLocationUpdatesCallback extends LocationCallback {
        private String LOG_TAG = "RequestLocationUpdatesCallback";
        private CallbackListener callbackListener;

        public RequestLocationUpdatesCallback(CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            Log.getInstance().debug(LOG_TAG, "onLocationAvailability : " + locationAvailability);
        }

        @Override
        public void onLocationResult(com.google.android.gms.location.LocationResult locationResult) {
            Log.getInstance().debug(LOG_TAG, "onLocationResult : " + locationResult.toString());

            LocationResult locationResultData = new LocationResult();

            // An empty batch is reported like a missing last location: an id from the current
            // time, zero coordinates and the FAIL code.
            if(locationResult.getLocations().size() == 0){
                String id = GeoMath.getInstance().getPositionId(System.currentTimeMillis());
                long time = System.currentTimeMillis();

                locationResultData.setId(id);
                locationResultData.setTime(time);
                locationResultData.setLatitude(0);
                locationResultData.setLongitude(0);
                locationResultData.setAccuracy(0);
                locationResultData.setAltitude(0);
                locationResultData.setSpeed(0);

                locationResultData.setCode(GETLOCATION_FAIL);
                locationResultData.setMessage("location data is null.");
                callbackListener.callback(GETLOCATION_FAIL, locationResultData);
            }else{
                // Keeps the location with the smallest accuracy value, which is the tightest
                // radius; on a tie the earlier one stays. Example: accuracies 12, 5, 5 select the
                // second location.
                Location bestLocation = null;
                for (Location location : locationResult.getLocations()) {
                    long time = location.getTime();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double accuracy =  location.getAccuracy();
                    double altitude = location.getAltitude();
                    double speed =  location.getSpeed();

                    Log.getInstance().print(LOG_TAG, "==> location : " + time + " : ( " + latitude + ", " + longitude + " ) : " + accuracy);

                    if(bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy()){
                        bestLocation = location;
                    }
                }

                // bestLocation cannot be null here because the batch is non-empty. Unlike
                // getLastLocation, the time is the fix time, not the current time.
                String id = GeoMath.getInstance().getPositionId(bestLocation.getTime());

                locationResultData.setId(id);
                locationResultData.setTime(bestLocation.getTime());
                locationResultData.setLatitude(bestLocation.getLatitude());
                locationResultData.setLongitude(bestLocation.getLongitude());
                locationResultData.setAccuracy(bestLocation.getAccuracy());
                locationResultData.setAltitude(bestLocation.getAltitude());
                locationResultData.setSpeed(bestLocation.getSpeed());

                locationResultData.setCode(GETLOCATION_SUCCESS);
                callbackListener.callback(GETLOCATION_SUCCESS, locationResultData);
            }
        }
    }

    /**
     * Listener handed to LocationSetting. It carries the request built in requestLocationUpdates
     * and the module whose stored callback it registers.
     */
    private class LocationSettingCallback implements CallbackListener {
        private String LOG_TAG = "LocationSettingCallback";

        private LocationModule    locationModule;
        private LocationRequest   locationRequest;
        public LocationSettingCallback(LocationRequest locationRequest, LocationModule locationModule) {
            this.locationModule = locationModule;
            this.locationRequest = locationRequest;
        }

        @Override
        public void callback(String code, AbstractData abstractData) {
            // The cast relies on LocationSetting always passing a LocationStatus. The status code
            // is compared rather than the code argument, and both hold the same value.
            LocationStatus locationModuleStatus = (LocationStatus)abstractData;
            if(LocationSetting.LOCATION_SETTING_SUCCESS.equals(locationModuleStatus.getCode())){
                // Looper.myLooper() is the looper of the thread that delivers the settings result,
                // so updates arrive on that thread. The callback used is whatever is stored in the
                // module at that moment.
                locationModule.fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationModule.locationCallback, Looper.myLooper());
            }else{
                // On failure only a log line is written; the caller's listener receives nothing.
                Log.getInstance().print(LOG_TAG, "Location Setting Error : " + locationModuleStatus.getMessage());
            }
        }
    }
}
