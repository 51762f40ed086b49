/*
 * Stand-in for the MXP hybrid framework's activity (not served). The framework is built on
 * Apache Cordova, so Cordova's own activity (an AppCompatActivity) hosts the page and plug-ins.
 */
package com.solvador.api;

import android.content.Intent;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;

public class MxpActivity extends CordovaActivity {

    /** Starts an activity whose result goes back to the plug-in's onActivityResult. */
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        cordovaInterface.startActivityForResult(plugin, intent, requestCode);
    }
}
