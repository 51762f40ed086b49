/*
 * Serializes a DetectedActivityResult by reflection into JSON text and hands it to the inherited
 * setValue at a path built from a caller id and the result's id.
 */
package com.selvitia.kagos.locationawareframework.firebase.database.realtime;

import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.abstracts.AbstractRealTimeDatabase;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;

import java.util.Map;

import org.json.JSONObject;

public class DetectedActivityRealtimeDatabase extends AbstractRealTimeDatabase {
    private String PREFIX_DATA_STORAGE_NAME = "LocationAware";
    private String PREFIX_DATA_TYPE = "DetectedActivity";


    public void setDetectedActivityData(String id, DetectedActivityResult data){
        // For caller id "u1" and result id "7" the path is "LocationAware/u1/7/DetectedActivity".
        String targetPath = this.PREFIX_DATA_STORAGE_NAME + "/" + id + "/" + data.getId() + "/" + this.PREFIX_DATA_TYPE;

        Map<String, Object> map = data.toMap();
        JSONObject json = (JSONObject) JsonUtil.getInstance().toJSON(map);

        // The JSON is passed on as a string, not as a map.
        setValue(targetPath, json.toString());
    }

}
