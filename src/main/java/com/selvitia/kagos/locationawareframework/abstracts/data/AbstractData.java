/*
 * Reads a subclass's fields by reflection into a name-to-value map, from which toString, toJSON
 * and toJSONString are all built.
 */
package com.selvitia.kagos.locationawareframework.abstracts.data;

import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractData {

    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<>();
        try {
            // The first pass takes public fields, inherited ones included; the second adds every
            // field declared on the runtime class, private ones too, and a name seen twice is
            // simply overwritten.
            for (Field field : getClass().getFields()){
                field.setAccessible(true);
                String key = field.getName();
                Object value = field.get(this);

                if("serialVersionUID".equals(key) || "$change".equals(key)) continue;
                map.put(key,value);
            }

            for (Field field : getClass().getDeclaredFields()){
                field.setAccessible(true);
                String key = field.getName();
                Object value = field.get(this);
                if("serialVersionUID".equals(key) || "$change".equals(key)) continue;

                map.put(key,value);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }

    public String toString(){
        return toMap().toString();
    }

    public JSONObject toJSON(){
        return (JSONObject)JsonUtil.getInstance().toJSON(toMap());
    }

    public String toJSONString(){
        return toJSON().toString();
    }

}
