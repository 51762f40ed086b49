/*
 * Stand-in for the MXP hybrid framework's Application (not served): keeps the application
 * context for the framework's static getContext() and gives the local-notification plug-in its
 * app-start hook.
 */
package com.solvador;

import android.app.Application;
import android.content.Context;

import com.solvador.command.localnotification.MLocalNotification;
import com.solvador.nativeapi.localnotification.MXPLocalNotificationPlugin;

public class MXPApplication extends Application {

    private static Context context;
    private static MXPLocalNotificationPlugin localNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        localNotification = new MLocalNotification();
        localNotification.setContext(this);
        localNotification.onApplicationCreate(this);
    }

    public static MXPLocalNotificationPlugin getLocalNotification() {
        return localNotification;
    }

    public static Context getContext() {
        return context;
    }
}
