/*
 * Stand-in for the MXP hybrid framework's logger (not served): writes to Android's log.
 */
package com.solvador.log;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
