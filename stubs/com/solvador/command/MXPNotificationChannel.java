/*
 * Stand-in for the MXP hybrid framework's notification channel (not served): creates and
 * registers the app's default channel.
 */
package com.solvador.command;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class MXPNotificationChannel {

    public static final String DEFAULT_CHANNEL_ID = "mxp_default";

    private final Context context;

    public MXPNotificationChannel(Context context) {
        this.context = context;
    }

    public NotificationChannel getDefaultChannel() {
        CharSequence name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return channel;
    }
}
