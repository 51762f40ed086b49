/*
 * Stand-in for the MXP hybrid framework's plug-in base (not served): a CordovaPlugin whose
 * Cordova execute hands the call to the framework's execute(action, args, callbackId) and sends
 * the PluginResult it returns back to the page.
 */
package com.solvador.api;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class Plugin extends CordovaPlugin {

    /** The activity that hosts the page. */
    public MxpActivity ctx;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        setContext((MxpActivity) cordova.getActivity());
    }

    public void setContext(MxpActivity ctx) {
        this.ctx = ctx;
    }

    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        callbackContext.sendPluginResult(execute(action, args, callbackContext.getCallbackId()));
        return true;
    }

    /** Sends a later result to the page's callback. */
    public void success(org.apache.cordova.PluginResult result, String callbackId) {
        webView.sendPluginResult(result, callbackId);
    }

    public void error(org.apache.cordova.PluginResult result, String callbackId) {
        webView.sendPluginResult(result, callbackId);
    }
}
