/*
 * Stand-in for the MXP hybrid framework's Application (not served): keeps the application
 * context for the framework's static getContext().
 */
package com.solvador;

import android.app.Application;
import android.content.Context;

public class MXPApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
