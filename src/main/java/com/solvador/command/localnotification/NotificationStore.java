package com.solvador.command.localnotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps the scheduled local notifications by id, as JSON text, in the app's preferences, so they
 * outlive a restart and can be re-armed at app start.
 */
public final class NotificationStore {

	private static final String PREFS = "MXPLocalNotification";

	private final SharedPreferences prefs;

	private NotificationStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** A store over the app's one preferences file, which Android shares within the process. */
	public static NotificationStore getInstance(Context context) {
		return new NotificationStore(context);
	}

	public boolean save(String id, String notification) {
		return prefs.edit().putString(id, notification).commit();
	}

	/** The notification stored under the id, or null. */
	public String get(String id) {
		return prefs.getString(id, null);
	}

	public boolean remove(String id) {
		return prefs.edit().remove(id).commit();
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();
	}
}
