/*
 * Stand-in for the MXP hybrid framework's local-notification plug-in base (not served): keeps the
 * context (the application's until setContext) and the hooks the framework calls at app start,
 * when an alarm fires and when the app is opened from a notification.
 */
package com.solvador.nativeapi.localnotification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solvador.MXPApplication;
import com.solvador.command.MXPBaseActivity;

public abstract class MXPLocalNotificationPlugin {

    protected Context context = MXPApplication.getContext();

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean onApplicationCreate(Application application) {
        return true;
    }

    public boolean onLocalNotificationReceive(Context context, Intent intent) {
        return true;
    }

    public boolean onLocalNotificationNotify(MXPBaseActivity activity, Intent intent) {
        return true;
    }
}
