/*
 * Base service that connects to Play services with only the location API and leaves the start of
 * location watching to its subclass. onInitService registers the API and creates a
 * LocationAwareManager with the service as its location listener. When the connector reports
 * CONNECTED, callbackPlayService turns the parameter map from the start intent into a
 * LocationParam and hands it to onStartLocationAwareService, or hands null when no map exists; the
 * subclass then decides whether to call startLocationAwareService. onStopService only calls
 * onStopLocationAwareService, so stopping the manager is up to the subclass through
 * stopLocationAwareService.
 */
package com.selvitia.kagos.locationawareframework.locationaware.service.abstracts;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.location.LocationCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.manager.LocationAwareManager;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.PlayServiceConnector;

import java.util.ArrayList;

public abstract class AbstractLocationService extends AbstractService
        implements LocationCallbackListener {

    private String LOG_TAG = "AbstractLocationService";

    private LocationAwareManager locationAwareManager;

    protected LocationAwareManager getLocationAwareManager() {
        return locationAwareManager;
    }

    /**
     * The manager used here exists only after onInitService has run in onCreate.
     */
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

                // Each key must be present with a numeric value; a missing key becomes the text
                // "null" through String.valueOf and the parse then throws NumberFormatException,
                // which is not caught in this method.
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

                // Starts from constructor defaults; intervalForReporting is not read from the map
                // and stays 60000 ms.
                LocationParam locationParam = new LocationParam();
                locationParam.setInterval(interval);
                locationParam.setFastestInterval(fastestInterval);
                locationParam.setPriorityType(priorityType);

                // 추가설정값
                locationParam.setIntervalForCheckStop(intervalForCheckStop);
                locationParam.setMaxDistanceForCheckStop(maxDistanceForCheckStop);

                // For example, a maxWaitTime of 20000 is stored, while -1 skips the setter and
                // keeps the constructor's -1; the float check below compares against -1 promoted
                // to -1.0f.
                if (expirationDuration != -1) {
                    locationParam.setExpirationDuration(expirationDuration);
                }

                if (expirationTime != -1) {
                    locationParam.setExpirationTime(expirationTime);
                }

                if (maxWaitTime != -1) {
                    locationParam.setMaxWaitTime(maxWaitTime);
                }

                if (smallestDisplacement != -1) {
                    locationParam.setSmallestDisplacement(smallestDisplacement);
                }

                if (numUpdates != -1) {
                    locationParam.setNumUpdates(numUpdates);
                }

                // 위치 서비스 시작.
                onStartLocationAwareService(locationParam);

            } else {
                // 위치 서비스 시작.
                onStartLocationAwareService(null);
            }


        } else {
            // Failures only log; the subclass hook is not called.
            Log.getInstance().print(LOG_TAG, "==> callbackPlayService : FAIL : " + callbackType);
        }
    }

    @Override
    public void onInitService() {

        ArrayList<Api> playServiceApi = new ArrayList<>();
        playServiceApi.add(LocationServices.API);
        this.setPlayService(playServiceApi);
        // Only the service itself is passed as listener here, matching its single
        // LocationCallbackListener interface.
        locationAwareManager = new LocationAwareManager(super.getContext(), this);

    }

    @Override
    public void onStopService() {
        // Unlike AbstractLocationAwareService, the manager is not stopped here; a subclass that
        // started watching has to call stopLocationAwareService itself.
        onStopLocationAwareService();
    }

    /**
     * Receives null when no parameter map is held, that is when no param extra was given or it
     * failed to parse on the first start, so implementations must handle a null argument.
     */
    public abstract void onStartLocationAwareService(LocationParam locationParams);

    public abstract void onStopLocationAwareService();

}
