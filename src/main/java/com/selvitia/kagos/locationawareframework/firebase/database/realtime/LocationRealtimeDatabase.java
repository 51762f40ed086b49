/*
 * Serializes a LocationResult by reflection into JSON text and hands it to the inherited setValue
 * at a path built from a caller id and the result's id.
 */
package com.selvitia.kagos.locationawareframework.firebase.database.realtime;

import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.abstracts.AbstractRealTimeDatabase;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;

import java.util.Map;

import org.json.JSONObject;

public class LocationRealtimeDatabase extends AbstractRealTimeDatabase {
    private String PREFIX_DATA_STORAGE_NAME = "LocationAware";
    private String PREFIX_DATA_TYPE = "Location";


    public void setLocationData(String id, LocationResult data){
        // For ids "u1" and "7" the path is "LocationAware/u1/7/Location", next to the
        // "DetectedActivity" path built from the same ids.
        String targetPath = this.PREFIX_DATA_STORAGE_NAME + "/" + id + "/" + data.getId() + "/" + this.PREFIX_DATA_TYPE;

        Map<String, Object> map = data.toMap();
        JSONObject json = (JSONObject) JsonUtil.getInstance().toJSON(map);

        setValue(targetPath, json.toString());
    }

}
