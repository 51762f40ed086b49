package com.solvador.command.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a scheduled local notification and hands it to MLocalNotification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MLocalNotification localNotification = new MLocalNotification();
        localNotification.setContext(context);
        localNotification.onLocalNotificationReceive(context, intent);
    }
}
