/*
 * Stand-in for the MXP hybrid framework's plug-in result (not served): a Cordova PluginResult
 * with the constructors the plug-ins call.
 */
package com.solvador.api;

import org.json.JSONObject;

public class PluginResult extends org.apache.cordova.PluginResult {

    public PluginResult(Status status) {
        super(status);
    }

    public PluginResult(Status status, JSONObject message) {
        super(status, message);
    }

    public PluginResult(Status status, String message) {
        super(status, message);
    }

    public PluginResult(Status status, int message) {
        super(status, message);
    }
}
