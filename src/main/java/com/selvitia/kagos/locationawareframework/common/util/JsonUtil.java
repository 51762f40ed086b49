package com.selvitia.kagos.locationawareframework.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between maps and lists and their JSON form, recursively: maps become JSONObjects,
 * collections become JSONArrays, and back.
 */
public class JsonUtil {

    private static JsonUtil instance;

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        if (instance == null) {
            synchronized (JsonUtil.class) {
                if (instance == null) {
                    instance = new JsonUtil();
                }
            }
        }
        return instance;
    }

    /** A JSONObject for a map, a JSONArray for a collection, the value itself otherwise. */
    public Object toJSON(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
                } catch (JSONException e) {
                    // a number JSON cannot hold (NaN, infinite) is left out
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection<?>) value) {
                json.put(toJSON(item));
            }
            return json;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /** The object's keys and values, nested objects as maps and arrays as lists. */
    public Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(json.get(key)));
        }
        return map;
    }

    public List<Object> toList(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(fromJSON(json.get(i)));
        }
        return list;
    }

    private Object fromJSON(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }
}
