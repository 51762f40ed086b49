/*
 * Declares the callback that receives a result code and a data map.
 */
package com.selvitia.kagos.gsfs.interfaces.callback;

import java.util.Map;

public interface InterfaceCallback {
    void response(String code, Map<String, Object> data);
}
