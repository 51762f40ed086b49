/*
 * Stand-in for the MXP hybrid framework's base screen (not served): creates Cordova's web view
 * and loads the page named by res/xml/config.xml.
 */
package com.solvador.command;

import android.os.Bundle;

import com.solvador.api.MxpActivity;

public class MXPBaseActivity extends MxpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    /** Hands a script to the page. */
    public void sendJavascript(String statement) {
        appView.sendJavascript(statement);
    }
}
