/*
 * Stand-in for the MXP hybrid framework's base screen (not served): creates Cordova's web view,
 * loads the page named by res/xml/config.xml, and hands an opening from a local notification
 * (an intent marked isLocalNotification) to the local-notification plug-in, at launch once the
 * page has loaded.
 */
package com.solvador.command;

import android.content.Intent;
import android.os.Bundle;

import com.solvador.MXPApplication;
import com.solvador.api.MxpActivity;

public class MXPBaseActivity extends MxpActivity {

    /** A launch from a notification, handed to the page once the page has loaded. */
    private Intent launchNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchNotification = getIntent();
        loadUrl(launchUrl);
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id) && launchNotification != null) {
            notifyLocalNotification(launchNotification);
            launchNotification = null;
        }
        return super.onMessage(id, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyLocalNotification(intent);
    }

    private void notifyLocalNotification(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isLocalNotification", false)) {
            MXPApplication.getLocalNotification().onLocalNotificationNotify(this, intent);
        }
    }

    /** Hands a script to the page. */
    public void sendJavascript(String statement) {
        appView.sendJavascript(statement);
    }
}
