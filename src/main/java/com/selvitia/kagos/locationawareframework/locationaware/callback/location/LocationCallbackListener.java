package com.selvitia.kagos.locationawareframework.locationaware.callback.location;

import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;

/**
 * Google Location Api(Location) 위치 정보 얻을 때 callback
 */
public interface LocationCallbackListener {

    /**
     * location callback method
     *
     * @param data - location information
     */
    void onGetLocation(LocationResult data);
}
