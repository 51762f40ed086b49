/*
 * Schedules, cancels, restores and shows local notifications, keeping each one as a JSON string in
 * NotificationStore under the caller's id. scheduleNotification saves the job and registers an
 * AlarmManager broadcast to LocalNotificationReceiver, using a stored alarmId as the PendingIntent
 * request code. cancelNotification reads that alarmId back to rebuild and cancel the same
 * PendingIntent. When the broadcast arrives, onLocalNotificationReceive either hands the extras
 * straight to the launch activity (app in foreground) or posts a system notification carrying
 * them, and onLocalNotificationNotify turns them into a JavaScript event. onApplicationCreate
 * re-registers every stored alarm, moving overdue repeating ones into the future.
 */
package com.solvador.command.localnotification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.solvador.api.MxpActivity;
import com.solvador.command.MXPBaseActivity;
import com.solvador.command.MXPNotificationChannel;
import com.solvador.command.MxpBaseProperties;
import com.solvador.command.localnotification.exception.NotExistLocalNotification;
import com.solvador.log.LogUtil;
import com.solvador.nativeapi.localnotification.MXPLocalNotificationPlugin;
import com.solvador.report.MXPReportHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MLocalNotification extends MXPLocalNotificationPlugin {

	/**
	 * Static, so every instance shares it; read only by generateAlarmId, so it decides the ids of
	 * posted notifications, not the alarm ids used for scheduling.
	 */
	private static boolean useTimeBasedIds = true;

	/**
	 * Context for the alarm, intent and PendingIntent in scheduleNotification and
	 * cancelNotification; only the activity constructor assigns it.
	 */
	private MxpActivity hostActivity = null;
	/**
	 * Persistent map from notification id to the JSON job text; must be set, through the activity
	 * constructor or setContext, before any schedule, cancel or read call.
	 */
	private NotificationStore notificationStore;
	private String cachedKey;

	/**
	 * Leaves hostActivity null, so scheduleNotification and cancelNotification need the activity
	 * constructor instead.
	 */
	public MLocalNotification() {

	}

	public MLocalNotification(MxpActivity p_hostActivity) {
		hostActivity = p_hostActivity;

		// Takes the store from the inherited context field as it is at construction time.
		notificationStore = NotificationStore.getInstance(context);
	}

	/**
	 * Use time based ids. setting useTimeBasedIds property. default true.
	 * 
	 * @param value
	 *            If false, all notifications will be replaced by default id.
	 */
	synchronized private static void setTimeBasedIds(boolean value) {
		// Synchronized on the class because the flag is static and shared.
		useTimeBasedIds = value;
	}

	@Override
    public final void setContext(Context context) {

        // The store is fetched before the context is handed to the base class, so store calls work
        // as soon as setContext returns.
        notificationStore = NotificationStore.getInstance(context);

        super.setContext(context);
	}

	/**
	 * Schedule a local notification with android alarm service
	 * 
	 * @param timeInMillis
	 *            time to notify
	 * @param payload
	 *            text, sound file, the image
	 * @param userdata
	 *            user meta data (no UI side not affects)
	 * @param intervalType
	 *            interval time value
	 * @param id
	 *            id of notification
	 * @return true (success), false (fail)
	 * @throws JSONException
	 */
	public final synchronized boolean scheduleNotification(
			long timeInMillis, JSONObject payload, JSONObject userdata,
			int intervalType, String id) throws JSONException {
		// Missing fields come back from JsonUtil and travel as intent extras; they are read back
		// in onLocalNotificationReceive.
		final String alertBody = JsonUtil.getString(payload, payloadKey.alertBody.name());
		final String sound = JsonUtil.getString(payload, payloadKey.sound.name());
		// Stays null when the image entry cannot be read as an object, and the alarm is still
		// scheduled without an image.
		String image = null;
		try {
			// the image is an object, or its JSON text, that names the android image
			image = JsonUtil.getString(JsonUtil.getJSONObject(payload, payloadKey.image.name()), imageKey.android.name());
		} catch (JSONException e) {
			LogUtil.log("MLocalNotification", "image is string called 'null' or image value is not valid.");
		}
		
		// The cast keeps only the low 32 bits of the clock, so the id may be negative and repeats
		// about every 49.7 days; it becomes the PendingIntent request code and is stored so
		// cancelNotification can rebuild the same PendingIntent.
		final int alarmId = (int) System.currentTimeMillis();

		// database 저장
        JSONObject saveJobData = new JSONObject();
        // These keys are the stored record that getNotification, getAllNotifications and
        // onApplicationCreate read back.
        saveJobData.put(lnKey.date.name(), timeInMillis);
        saveJobData.put(lnKey.payload.name(), payload);
        saveJobData.put(lnKey.userdata.name(), userdata);
        saveJobData.put(lnKey.interval.name(), intervalType);
        saveJobData.put(lnKey.id.name(), id);
        saveJobData.put(utilKey.alarmId.name(), alarmId);

        // 같은이름의 알람이 있을 경우 reserved에서 제거처리
        try {
            // Cancelling first means a second schedule with the same id replaces the earlier alarm
            // and record; when nothing is stored yet, the thrown NotExistLocalNotification is only
            // logged.
            cancelNotification(id);
        } catch (NotExistLocalNotification e) {
            LogUtil.log("MLocalNotification", e);
        }

        // A failed save returns false before any alarm is set, so the store and AlarmManager stay
        // consistent.
        boolean ret = notificationStore.save(id, saveJobData.toString());
        if (!ret) return ret;

        // android 알람 매니저 셋팅
        final AlarmManager am = (AlarmManager) hostActivity.getSystemService(Context.ALARM_SERVICE);
        
        Intent i = new Intent(hostActivity, LocalNotificationReceiver.class);
        i.putExtra(payloadKey.alertBody.name(), alertBody);
        i.putExtra(payloadKey.sound.name(), sound);
        i.putExtra(payloadKey.image.name(), image);
        // userdata travels as JSON text; onLocalNotificationNotify parses it back into an object.
        i.putExtra(userDataKey.userdata.name(), userdata.toString());
        i.putExtra(utilKey.intervalType.name(), intervalType);
        i.putExtra(utilKey.alarmId.name(), alarmId);
        i.putExtra(lnKey.id.name(), id);

        // From Android 12 a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT makes a
        // match on the same request code take these new extras.
        int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

        // The request code alarmId, together with the receiver component, is what identifies this
        // PendingIntent; extras are not part of that match.
        final PendingIntent pi = PendingIntent.getBroadcast(hostActivity, alarmId , i, intentFlag);

        // Register the alarm
        am.set(AlarmManager.RTC , timeInMillis, pi);

		// Reaching this point means the save succeeded, so the result is true; the alarm uses RTC,
		// which does not wake a sleeping device.
		return ret;
	}

	/**
	 * Rebuilds the alarm for a stored job using the given Application as context, since
	 * onApplicationCreate has no host activity. It keeps the stored alarmId so later cancels still
	 * match. Unlike scheduleNotification, it registers the alarm before saving and does not cancel
	 * an earlier one first.
	 */
	private boolean rescheduleNotification(
			long timeInMillis, JSONObject payload, JSONObject userdata,
			int intervalType, String id, int alarmId, Application application) throws JSONException {
		final String alertBody = JsonUtil.getString(payload, payloadKey.alertBody.name());
		final String sound = JsonUtil.getString(payload, payloadKey.sound.name());
		String image = null;
		try {
			// the image is an object, or its JSON text, that names the android image
			image = JsonUtil.getString(JsonUtil.getJSONObject(payload, payloadKey.image.name()), imageKey.android.name());
		} catch (JSONException e) {
			LogUtil.log("MLocalNotification", "image is string called 'null' or image value is not valid.");
		}

		// android 알람 매니저 셋팅
		final AlarmManager am = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(application, LocalNotificationReceiver.class);
		i.putExtra(payloadKey.alertBody.name(), alertBody);
		i.putExtra(payloadKey.sound.name(), sound);
		i.putExtra(payloadKey.image.name(), image);
		i.putExtra(userDataKey.userdata.name(), userdata.toString());
		i.putExtra(utilKey.intervalType.name(), intervalType);
		i.putExtra(utilKey.alarmId.name(), alarmId);
		i.putExtra(lnKey.id.name(), id);

		int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

		final PendingIntent pi = PendingIntent.getBroadcast(application, alarmId , i, intentFlag);


		// Register the alarm
		am.set(AlarmManager.RTC , timeInMillis, pi);

		// database 저장
		JSONObject updateJobData = new JSONObject();

		updateJobData.put(lnKey.date.name(), timeInMillis);
		updateJobData.put(lnKey.payload.name(), payload);
		updateJobData.put(lnKey.userdata.name(), userdata);
		updateJobData.put(lnKey.interval.name(), intervalType);
		updateJobData.put(lnKey.id.name(), id);
		updateJobData.put(utilKey.alarmId.name(), alarmId);

		// Overwrites the record under the same id, possibly with a date moved forward by
		// onApplicationCreate.
		return notificationStore.save(id, updateJobData.toString());
	}

	/**
	 * Cancel a local notification that was scheduled.
	 * 
	 * @param id
	 *            Notification id
	 * @return true (success), false (fail)
	 */
	public final boolean cancelNotification(String id) throws NotExistLocalNotification {
		// Throws NotExistLocalNotification when the id is unknown, the record lacks alarmId, or
		// the record is not valid JSON. Otherwise the result is whatever the store's remove
		// returns.
		boolean result = false;
		
		try {

			final String notification = notificationStore.get(id);
			if (notification == null) throw new NotExistLocalNotification("파라메터가 이상함.");

			JSONObject json = new JSONObject(notification);

			if (json.has(utilKey.alarmId.name())) {
				final int alarmId =  json.getInt(utilKey.alarmId.name());

				final AlarmManager alm = (AlarmManager) hostActivity.getSystemService(Context.ALARM_SERVICE);
				// The intent carries no extras, yet it still matches the scheduled PendingIntent,
				// because only the component and the request code alarmId are compared.
				Intent intent2 = new Intent(hostActivity,
						LocalNotificationReceiver.class);

				int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

				PendingIntent p = PendingIntent.getBroadcast(hostActivity,
						alarmId, intent2, intentFlag);

				// Both steps are needed: the first drops the pending alarm, the second invalidates
				// the PendingIntent token itself.
				alm.cancel(p);
				p.cancel();
				
				result = notificationStore.remove(id);
			} else {
				throw new NotExistLocalNotification("파라메터가 이상함.");
			}
		} catch (JSONException e) {
			MXPReportHandler.getInstance().report(e);
			LogUtil.log("MLocalNotification", e);
			throw new NotExistLocalNotification("파라메터가 이상함.");
		}
		
		return result;
	}

	/**
	 * Cancel all local notifications that were scheduled.
	 * 
	 * @return true (success), false (fail)
	 */
	public final boolean cancelAllNotifications() throws JSONException, NotExistLocalNotification {

		// An empty or null store throws rather than returning true; the loop stops at the first
		// cancel that returns false, leaving later entries in place.
		boolean result = true;

		Map<String, ?> notification = notificationStore.getAll();
		if (notification != null && notification.size() > 0) {
			for (String key : notification.keySet()) {
				result = cancelNotification(key);
				if (!result) break;
			}
		} else {
			throw new NotExistLocalNotification("파라메터가 이상함.");
		}

		return result;
	}

	/**
	 * 알림 받아오기
	 * 
	 * @param id
	 *            Notification id
	 * @return alarm info in json format, or null if no notification is stored under the id.
	 * @throws JSONException
	 */
	public final JSONObject getNotification(String id) throws JSONException {
		
		// Returns null for an unknown id; a stored value that is not JSON throws JSONException.
		String notification = notificationStore.get(id);
		if (notification == null) return null;

		return new JSONObject(notification);
	}
	
	/**
	 * Retrieve all stored local notifications.
	 * 
	 * @return local notification array
	 */
	public final JSONArray getAllNotifications() throws JSONException {
		// Empty store gives an empty array; each element is the parsed record, in the store's key
		// order.
		JSONArray notificationArray = new JSONArray();
		Map<String, ?> notification = notificationStore.getAll();
		if (notification != null) {
			for (String key : notification.keySet()) {
				notificationArray.put(getNotification(key));
			}
		}

		return notificationArray;
	}

	@Override
	public final boolean onLocalNotificationReceive(Context context, Intent intent) {
		// notify the notification on the notification center.
		final NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Time-based unless setUseTimeBasedIds(false) was called; it serves both as the
		// notification id and as the request code of the content intent, so the two stay paired.
		final int notificationId = generateAlarmId();

		// Built before the foreground check because both branches use it: sent directly in one,
		// attached to the notification in the other.
		PendingIntent contentIntent = createContentIntent(intent, notificationId); // generate bundled  intent

		//어플리케이션이 실행중인지 체크한다.
		try {
			boolean mIsRunning = false;
			ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			// The app counts as running only when a process at IMPORTANCE_FOREGROUND lists this
			// package; the loop does not stop at the first match.
			for (int i = 0; i < procInfos.size(); i++) {
				if (procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					String pkgLis[] = procInfos.get(i).pkgList;
					for (int j = 0; j < pkgLis.length; j++) {
						if (pkgLis[j].equals(this.context.getPackageName())) {
							mIsRunning = true;
						}
					}
				}
			}
			
			// In the foreground no system notification is posted; the launch activity receives the
			// extras at once through the PendingIntent.
			if (mIsRunning) {
				// send local notification payload to application.
				contentIntent.send();
			} else {
				// Static setting; the wake lock has a 10-second timeout, so it releases itself
				// without an explicit release call.
				if (MxpBaseProperties.forceWakeScreenOnLocalNotification) {
					PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DMS:" + "MLocalNotification");
					wakeLock.acquire(10000); // in a reasonable time, lock must be released.
				}

				// create local notification
				Notification notification;

				// variables
				String appName = this.context.getPackageManager().getApplicationLabel(this.context.getApplicationInfo()).toString();
				String alertBody = intent.getStringExtra(payloadKey.alertBody.name());
				String sound = intent.getStringExtra(payloadKey.sound.name());
				String image = intent.getStringExtra(payloadKey.image.name());

				// setting small icon
				int smallIconResId;
				// Default icon: material_push_icon when both the device and the app target
				// Lollipop or newer, otherwise the drawable named icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Lollipop or above
					ApplicationInfo ai = this.context.getApplicationInfo();
					int targetSdkVersion = (ai != null) ? ai.targetSdkVersion : 0;
					if (targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
						// if targetSdkVersion is Lollipop or above, using material icon.
						smallIconResId = this.context.getResources().getIdentifier("material_push_icon", "drawable", this.context.getPackageName());
					} else {
						smallIconResId = this.context.getResources().getIdentifier("icon", "drawable", this.context.getPackageName());
					}
				} else {
					// Prev. Lollipop
					smallIconResId = this.context.getResources().getIdentifier("icon", "drawable", this.context.getPackageName());
				}
				// An image name such as "bell.png" is cut at the last dot to "bell" and looked up
				// as a drawable; getIdentifier returns 0 when none exists, and the default icon is
				// then chosen again.
				if (image != null && image.length() > 0) {
					if (image.contains("."))
						image = image.substring(0, image.lastIndexOf('.'));

					smallIconResId = this.context.getResources().getIdentifier(image, "drawable", this.context.getPackageName());

					if (smallIconResId <= 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// Lollipop or above
							ApplicationInfo ai = this.context.getApplicationInfo();
							int targetSdkVersion = (ai != null) ? ai.targetSdkVersion : 0;
							if (targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
								// if targetSdkVersion is Lollipop or above, using material icon.
								smallIconResId = this.context.getResources().getIdentifier("material_push_icon", "drawable", this.context.getPackageName());
							} else {
								smallIconResId = this.context.getResources().getIdentifier("icon", "drawable", this.context.getPackageName());
							}
						} else {
							// Prev. Lollipop
							smallIconResId = this.context.getResources().getIdentifier("icon", "drawable", this.context.getPackageName());
						}
					}
				}

				// sound is looked up in resource/raw.
				// create sound uri.
				Uri soundUri;
				// Starts from the system notification sound; a sound name such as "chime.mp3"
				// becomes "chime", and only a raw resource that exists replaces the default with
				// an android.resource URI built from its numeric id.
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				if (sound != null && sound.length() > 0) {
					// variable sound is a file name; its extension is stripped.
					// 자동으로 app/src/main/res/raw 폴더의 있는것을 찾는다.
					if (sound.contains("."))
						sound = sound.substring(0, sound.lastIndexOf('.'));
					int soundId = this.context.getResources().getIdentifier(sound, "raw", this.context.getPackageName());
					if (soundId > 0)
						soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + soundId);
				}

				// Before Honeycomb the Notification fields are filled by hand, and the ringer mode
				// decides between vibration and the custom sound.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					// custom notification set
					notification = new Notification();
					notification.icon = smallIconResId;
					notification.tickerText = appName;
					notification.when = System.currentTimeMillis();
					notification.flags = (Notification.FLAG_AUTO_CANCEL);

					// vibrate in vibrate mode, play the sound in normal mode.
					AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
					switch (audioManager.getRingerMode()) {
					case AudioManager.RINGER_MODE_VIBRATE:
						notification.defaults |= Notification.DEFAULT_VIBRATE;
						break;
					case AudioManager.RINGER_MODE_NORMAL:
						notification.sound = soundUri;
						break;
					}
					// notification text setting
					Method method = notification.getClass().getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class,
							CharSequence.class, PendingIntent.class);
					// setLatestEventInfo is reached by reflection because it is absent from newer
					// Android SDKs.
					method.invoke(notification, this.context, appName, alertBody, contentIntent);
				} else {
					// custom notification set
					Notification.Builder builder = null;
					// On Android 8.0 and above the default channel decides sound and vibration, so
					// soundUri and DEFAULT_VIBRATE are applied only in this older branch.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						builder = new Notification.Builder(this.context).setSmallIcon(smallIconResId).setTicker(appName)
								.setWhen(System.currentTimeMillis()).setContentTitle(appName).setContentText(alertBody).setDefaults(Notification.DEFAULT_VIBRATE)
								.setContentIntent(contentIntent).setSound(soundUri); // notification text, sound, pending intent setting

					} else {
						//Set Default notification channel when Android 8.0+ versions
						NotificationChannel mChannel = new MXPNotificationChannel(this.context.getApplicationContext()).getDefaultChannel();

						// create notification object
						builder = new Notification.Builder(this.context, mChannel.getId())
								.setSmallIcon(smallIconResId)
								.setTicker(appName)
								.setWhen(System.currentTimeMillis())
								.setContentTitle(appName)
								.setContentText(alertBody)
								.setContentIntent(contentIntent);
					}

					// For showing WhenTime of Notification
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
						builder.setShowWhen(true); // For showing When Time
												   // (minute:i,Hours:h)

					if (builder == null)
						notification = null;
					else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						notification = builder.build();
					else
						notification = builder.getNotification();
				}

				// execute local notification
				mNotificationManager.notify(notificationId, notification);
			}
		} catch (Exception e) {
			// Any failure while building or sending is reported and logged, and the base handler
			// is still called below.
			MXPReportHandler.getInstance().report(e);
			LogUtil.log("MLocalNotification", e.getMessage());
		}

		return super.onLocalNotificationReceive(context, intent);
	}

	/**
	 * Builds the same notification as the inline code in onLocalNotificationReceive, using
	 * getSmallIconResId, getSoundUri and createBuilder. It returns null when no builder is
	 * produced. Reflection failures on the pre-Honeycomb path are thrown to the caller.
	 */
	private Notification buildNotification(Intent intent, PendingIntent contentIntent) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Notification notification;
		// variables
		String appName = this.context.getPackageManager().getApplicationLabel(this.context.getApplicationInfo()).toString();
		String alertBody = intent.getStringExtra(payloadKey.alertBody.name());
		String sound = intent.getStringExtra(payloadKey.sound.name());
		String image = intent.getStringExtra(payloadKey.image.name());

		// setting small icon
		int smallIconResId = getSmallIconResId(image);

		// create sound uri from sound filename.
		Uri soundUri = getSoundUri(sound);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// custom notification set
			notification = new Notification();
			notification.icon = smallIconResId;
			notification.tickerText = appName;
			notification.when = System.currentTimeMillis();
			notification.flags = (Notification.FLAG_AUTO_CANCEL);

			// vibrate in vibrate mode, play the sound in normal mode.
			AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
			switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_VIBRATE:
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					notification.sound = soundUri;
					break;
			}
			// notification text setting
			Method method = notification.getClass().getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class,
					CharSequence.class, PendingIntent.class);
			method.invoke(notification, this.context, appName, alertBody, contentIntent);
		} else {
			// custom notification set
			Notification.Builder builder = createBuilder(smallIconResId, appName, alertBody, contentIntent, soundUri);
			if (builder == null) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				notification = builder.build();
			else
				notification = builder.getNotification();
		}
		return notification;
	}

	/**
	 * title becomes the content text, while appName fills both the ticker and the content title.
	 */
	private Notification.Builder createBuilder(int smallIconResId, String appName, String title, PendingIntent contentIntent, Uri soundUri) {
		Notification.Builder builder = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			builder = new Notification.Builder(this.context).setSmallIcon(smallIconResId).setTicker(appName)
					.setWhen(System.currentTimeMillis()).setContentTitle(appName).setContentText(title).setDefaults(Notification.DEFAULT_VIBRATE)
					.setContentIntent(contentIntent).setSound(soundUri); // notification text, sound, pending intent setting

		} else {
			//Set Default notification channel when Android 8.0+ versions
			NotificationChannel mChannel = new MXPNotificationChannel(this.context.getApplicationContext()).getDefaultChannel();

			// create notification object
			builder = new Notification.Builder(this.context, mChannel.getId())
					.setSmallIcon(smallIconResId)
					.setTicker(appName)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(appName)
					.setContentText(title)
					.setContentIntent(contentIntent);
		}

		// For showing WhenTime of Notification
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			builder.setShowWhen(true); // For showing When Time
		// (minute:i,Hours:h)

		return builder;
	}

	/**
	 * Targets the class named by the package's launch intent and falls back to Notification.class
	 * when that class cannot be loaded. All alarm extras are copied, and localNotificationId and
	 * isLocalNotification are added. With FLAG_UPDATE_CURRENT, a repeated notificationId replaces
	 * the extras of the earlier PendingIntent.
	 */
	private PendingIntent createContentIntent(Intent intent, int notificationId) {
		Intent launchIntent = this.context.getPackageManager().
				getLaunchIntentForPackage(this.context.getApplicationContext().getPackageName());
		Class<?> classRef = null;

		try {
			classRef = Class.forName(launchIntent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			LogUtil.log("MLocalNotification", e);
		}
		
		if (classRef == null)
			classRef = Notification.class;

		Intent clIntent = new Intent(this.context, classRef);
		clIntent.putExtras(intent.getExtras());
		clIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		clIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		clIntent.putExtra("localNotificationId", notificationId);
		clIntent.putExtra("isLocalNotification", true);

		int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;

		return PendingIntent.getActivity(this.context, notificationId, clIntent, intentFlag);
	}
	
	private static int generateAlarmId() {
		// With the fixed id, each new notification replaces the one shown before, since
		// NotificationManager reuses an id.
		return (useTimeBasedIds) ? (int) System.currentTimeMillis() : 12345;
	}

	@Override
	public final boolean onLocalNotificationNotify(MXPBaseActivity activity, Intent intent) {
		// Logs at error level on every call.
		Log.e("alarm", "MLocal Notification - onLocalNotificationNotify call");
		// make json format data from intent bundle.
		JSONObject jsonData = new JSONObject();
		for (final String key : intent.getExtras().keySet()) {
			// Bookkeeping extras are dropped, so the script sees only the payload fields, userdata
			// and id.
			if (key.equals("localNotificationId") ||
					key.equals("isLocalNotification") ||
					key.equals("isNewIntent") ||
					key.equals("android.intent.extra.ALARM_COUNT") ||
					key.equals("loadUrlTimeoutValue") ||
					key.equals(utilKey.alarmId.name()) ||
					key.equals(utilKey.intervalType.name())
					)
				continue;
			
			try {
				// userdata arrives as JSON text and is nested back as an object; for example,
				// userdata "{\"k\":1}" and alertBody "Hi" give a JSON object holding
				// "userdata":{"k":1} and "alertBody":"Hi". A bad userdata string is reported and
				// left out, and the loop carries on.
				if (key.equals("userdata")) {
					jsonData.put("userdata", new JSONObject((String)intent.getExtras().get(key)));
				} else {
					jsonData.put(key, intent.getExtras().get(key));
				}
			} catch (JSONException e) {
				MXPReportHandler.getInstance().report(e);
				LogUtil.log("MLocalNotification", e);
			}
		}
		String jsonString = jsonData.toString();
		LogUtil.log("MLocalNotification", "localNotificationCallBack(" + jsonString + ")");

		// The JSON text is placed directly into the script as an object literal argument.
		activity.sendJavascript("Mxp.fireMessageEvent('localnotification', " + jsonString + ", false);");
		return super.onLocalNotificationNotify(activity, intent);
	}

	@Override
	public final boolean onApplicationCreate(Application application) {
		try {

			// A JSONException on any record ends the whole loop, so later records are not
			// rescheduled; the base method is still called.
			JSONArray jobArray = getAllNotifications();

			// recreate all stored alarms.
			if (jobArray.length() > 0) {
				for (int i = 0; i < jobArray.length(); i++) {
					JSONObject noti = jobArray.getJSONObject(i);
					
					int intervalType = noti.getInt(lnKey.interval.name());
					long date = noti.getLong(lnKey.date.name());
					JSONObject payload = noti.getJSONObject(lnKey.payload.name());
					JSONObject userdata = noti.getJSONObject(lnKey.userdata.name());
					String id = noti.getString(lnKey.id.name());
					int alarmId = noti.getInt(utilKey.alarmId.name());

					// Records dated in the future are re-registered unchanged; overdue ones are
					// first moved forward by their interval.
					long currentTime = System.currentTimeMillis();

					// if alarm time has already passed.
					if (currentTime > date) {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(date);

						// move the alarm forward by its interval until it lies in the future.
						if (intervalType != 100) {
							switch (intervalType) {
							case 1:
								// add 1 minute to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 1);
								}
								break;
							case 2:
								// add 1 hour to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + 1);
								}
								break;
							case 3:
								// add 1 day to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
								}
								break;
							case 4:
								// add 1 week to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 7);
								}
								break;
							case 5:
								// add 1 month to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
								}
								break;
							case 6:
								// add 1 year to calendar
								while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
									cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
								}
								break;
							default:
								break;
							}
						} else {
							// add 10 seconds to calendar
							while (System.currentTimeMillis() >= cal.getTimeInMillis()) {
								cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 10);
							}
						}

						// Passes the Application, since rescheduleNotification needs a context
						// without a host activity.
						rescheduleNotification(cal.getTimeInMillis(), payload, userdata, intervalType, id, alarmId, application);
					} else {

						rescheduleNotification(date, payload, userdata, intervalType, id, alarmId, application);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.log("MLocalNotification", e);
		}
		return super.onApplicationCreate(application);
	}

	/**
	 * default true
	 * @param useTimeBasedIds
	 *            If false, all notifications will be replaced by default id.
	 * @return always true
	 */
	public final synchronized boolean setUseTimeBasedIds(boolean useTimeBasedIds) {
		// The setting is static, so it affects every instance and only the ids of posted
		// notifications, not the alarm ids.
		setTimeBasedIds(useTimeBasedIds);
		return true;
	}
	
	/**
	 * Names of these constants are used as intent extra and JSON keys through name(), so renaming
	 * a constant changes the stored and delivered keys.
	 */
	private enum utilKey {
		intervalType,
		alarmId
	}

	private enum userDataKey {
		userdata
	}

	private enum payloadKey {
		alertBody,
		badge,
		sound,
		image
	}

	/**
	 * Only the android entry is read when the payload image is parsed.
	 */
	private enum imageKey {
		android,
		ios
	}

	/**
	 * Keys of the JSON record held in the store for each notification.
	 */
	private enum lnKey {
		date,
		payload,
		userdata,
		interval,
		id
	}

    /**
     * Same rule as the inline sound lookup: the extension is stripped, the raw resource is looked
     * up, and the system notification sound is kept when none is found.
     */
    private Uri getSoundUri(String sound) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (sound != null && sound.length() > 0) {
            // variable sound is a file name; its extension is stripped.
            // 자동으로 app/src/main/res/raw 폴더의 있는것을 찾는다.
            if (sound.contains("."))
                sound = sound.substring(0, sound.lastIndexOf('.'));
            int soundId = this.context.getResources().getIdentifier(sound, "raw", this.context.getPackageName());
            if (soundId > 0)
                soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/" + soundId);
        }
        return soundUri;
    }

    private int getTargetSdkVersion() {
        ApplicationInfo ai = this.context.getApplicationInfo();
        // Returns 0 when no ApplicationInfo is available, which makes the Lollipop check in
        // getSmallIconResId fail.
        return (ai != null) ? ai.targetSdkVersion : 0;
    }

    private int getSmallIconResId(String image) {
        int smallIconResId;
        // Unlike the inline code, the default is picked once, and an image drawable replaces it
        // only when the lookup finds one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getTargetSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconResId = this.context.getResources().getIdentifier("material_push_icon", "drawable", this.context.getPackageName());
        } else {
            smallIconResId = this.context.getResources().getIdentifier("icon", "drawable", this.context.getPackageName());
        }

        if (image != null && image.length() > 0) {
            if (image.contains("."))
                image = image.substring(0, image.lastIndexOf('.'));

            int imageId = this.context.getResources().getIdentifier(image, "drawable", this.context.getPackageName());
            if (imageId > 0)
                smallIconResId = imageId;
        }
        return smallIconResId;
    }

    /**
     * Returns at the first foreground process that lists this package; a package listed only in
     * background processes gives false.
     */
    private boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : process.pkgList) {
                    if (activeProcess.equals(this.context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void wakeScreen() {
        PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Same flags and 10-second timeout as the inline wake in onLocalNotificationReceive.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "DMS:" + "MLocalNotification");
        // release lock in case of zombie
        wl.acquire(10000);
    }
}
