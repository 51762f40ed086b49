/*
 * Base service that connects to Play services with the location and Awareness APIs and starts
 * watching location as soon as the connection succeeds. onInitService registers both APIs and
 * creates the LocationAwareManager. When the connector reports CONNECTED, callbackPlayService
 * turns the parameter map read from the start intent into a LocationParam and starts the manager
 * with it, or with its no-argument form when no map exists, and then calls
 * onStartLocationAwareService. onStopService stops the manager before calling
 * onStopLocationAwareService.
 */
package com.selvitia.kagos.locationawareframework.locationaware.service.abstracts;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.detectedActivity.DetectedActivityCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.callback.location.LocationCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.manager.LocationAwareManager;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.PlayServiceConnector;

import java.util.ArrayList;

public abstract class AbstractLocationAwareService extends AbstractService
        implements LocationCallbackListener, DetectedActivityCallbackListener {

    private String LOG_TAG = "AbstractLocationAwareService";

    private LocationAwareManager locationAwareManager;

    /**
     * Null until onInitService runs in onCreate; the start and stop helpers below depend on it
     * being set.
     */
    protected LocationAwareManager getLocationAwareManager() {
        return locationAwareManager;
    }

    protected void startLocationAwareService(LocationParam locationParam) {
        getLocationAwareManager().executeWatchLocationService(locationParam);
    }

    protected void startLocationAwareService() {
        getLocationAwareManager().executeWatchLocationService();
    }

    protected void stopLocationAwareService() {
        getLocationAwareManager().stop();
    }

    @Override
    public void callbackPlayService(String callbackType, AbstractData connectionData) {
        if (PlayServiceConnector.CONNECTED.equals(callbackType)) {

            Log.getInstance().print(LOG_TAG, "==> callbackPlayService : SUCCESS : " + callbackType);

            Log.getInstance().debug(LOG_TAG, "===> this.getParameterMap() : Have Param : " + this.getParameterMap());

            // 파라메터 값을 분석해서 LocationParam으로 넘김.
            if (this.getParameterMap() != null) {
                Log.getInstance().debug(LOG_TAG, "===> this.getParameterMap() : Have Param : " + this.getParameterMap().toString());

                // Every key read below must be present with a numeric value: a missing key makes
                // String.valueOf return the text "null", and the parse call then throws
                // NumberFormatException, which this method does not catch.
                long interval = Long.parseLong(String.valueOf(this.getParameterMap().get("interval")));
                long fastestInterval = Long.parseLong(String.valueOf(this.getParameterMap().get("fastestInterval")));
                int priorityType = Integer.parseInt(String.valueOf(this.getParameterMap().get("priorityType")));
                long expirationDuration = Long.parseLong(String.valueOf(this.getParameterMap().get("expirationDuration")));      // 기본값 : -1
                long expirationTime = Long.parseLong(String.valueOf(this.getParameterMap().get("expirationTime")));              // 기본값 : -1
                long maxWaitTime = Long.parseLong(String.valueOf(this.getParameterMap().get("maxWaitTime")));                    // 기본값 : -1
                float smallestDisplacement = Float.parseFloat(String.valueOf(this.getParameterMap().get("smallestDisplacement")));    // 기본값 : -1
                int numUpdates = Integer.parseInt(String.valueOf(this.getParameterMap().get("numUpdates")));                        // 기본값 : -1
                // 추가설정
                long intervalForCheckStop = Long.parseLong(String.valueOf(this.getParameterMap().get("intervalForCheckStop")));    // 기본값 : 480 * 1000
                double maxDistanceForCheckStop = Double.parseDouble(String.valueOf(this.getParameterMap().get("maxDistanceForCheckStop")));   // 기본값 : 100

                // Starts from the constructor defaults, so intervalForReporting keeps 60000 ms
                // because no key is read for it.
                LocationParam locationParam = new LocationParam();
                locationParam.setInterval(interval);
                locationParam.setFastestInterval(fastestInterval);
                locationParam.setPriorityType(priorityType);

                locationParam.setIntervalForCheckStop(intervalForCheckStop);
                locationParam.setMaxDistanceForCheckStop(maxDistanceForCheckStop);

                // For example, an expirationDuration of 30000 is stored, while -1 skips the setter
                // and leaves the constructor's -1 in place.
                if (expirationDuration != -1) {
                    locationParam.setExpirationDuration(expirationDuration);
                }

                if (expirationTime != -1) {
                    locationParam.setExpirationTime(expirationTime);
                }

                if (maxWaitTime != -1) {
                    locationParam.setMaxWaitTime(maxWaitTime);
                }

                // The float is compared with int -1, which is promoted to -1.0f, so only exactly
                // -1.0 skips the setter.
                if (smallestDisplacement != -1) {
                    locationParam.setSmallestDisplacement(smallestDisplacement);
                }

                if (numUpdates != -1) {
                    locationParam.setNumUpdates(numUpdates);
                }

                // 위치 서비스 시작.
                startLocationAwareService(locationParam);

            } else {
                // 위치 서비스 시작.
                startLocationAwareService();
            }

            // 위치 서비스가 시작한 후 실행되어야 할 부분을 위해서 콜백처리를 이곳에서 다시 한번 제공함.
            onStartLocationAwareService();

        } else {
            // On any callback type other than CONNECTED nothing is started and neither hook runs;
            // only a log line is written.
            Log.getInstance().print(LOG_TAG, "==> callbackPlayService : FAIL : " + callbackType);
        }
    }

    @Override
    public void onInitService() {

        ArrayList<Api> playServiceApi = new ArrayList<>();
        playServiceApi.add(LocationServices.API);
        playServiceApi.add(Awareness.API);
        this.setPlayService(playServiceApi);
        // Built after setPlayService, using the application context stored in onCreate; the
        // service itself is passed twice, as it implements both LocationCallbackListener and
        // DetectedActivityCallbackListener.
        locationAwareManager = new LocationAwareManager(super.getContext(), this, this);

    }

    @Override
    public void onStopService() {
        // Stops watching before the subclass hook runs, so the hook sees the manager already
        // stopped.
        locationAwareManager.stop();
        onStopLocationAwareService();
    }

    public abstract void onStartLocationAwareService();

    public abstract void onStopLocationAwareService();

}
