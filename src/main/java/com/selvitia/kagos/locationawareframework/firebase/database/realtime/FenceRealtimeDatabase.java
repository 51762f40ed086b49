/*
 * Serializes a FenceResult by reflection into JSON text and hands it to the inherited setValue at
 * a path built from a caller id and the result's id.
 */
package com.selvitia.kagos.locationawareframework.firebase.database.realtime;

import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.abstracts.AbstractRealTimeDatabase;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;

import java.util.Map;

import org.json.JSONObject;

public class FenceRealtimeDatabase extends AbstractRealTimeDatabase {
    private String PREFIX_DATA_STORAGE_NAME = "Fencing";
    private String PREFIX_DATA_TYPE = "LocationFence";


    public void setFenceData(String id, FenceResult data){
        // For caller id "u1" and result id "7" the path is "Fencing/u1/7/LocationFence".
        String targetPath = this.PREFIX_DATA_STORAGE_NAME + "/" + id + "/" + data.getId() + "/" + this.PREFIX_DATA_TYPE;

        Map<String, Object> map = data.toMap();
        JSONObject json = (JSONObject) JsonUtil.getInstance().toJSON(map);

        // The JSON is passed on as a string, not as a map.
        setValue(targetPath, json.toString());
    }

}
