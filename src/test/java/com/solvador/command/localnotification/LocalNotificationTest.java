/*
 * Drives MLocalNotification as the page's bridge would. Scheduling stores a notification record
 * and arms an AlarmManager alarm for it, and the tests fire those alarms, cancel them, re-arm them
 * on app start and check what reaches the notification shade or the page. Whether a fired alarm
 * shows a system notification or starts the activity depends on whether the app's process counts
 * as in front, which appInBackground() controls through the shadowed ActivityManager. Stored
 * records and scheduled alarms are checked side by side, so listing, cancelling and re-arming must
 * keep them in step.
 */
package com.solvador.command.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lge.gsfs.WebPage;
import com.lge.gsfs.__Template__;
import com.solvador.command.localnotification.exception.NotExistLocalNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

/** Plays the framework's local-notification bridge, which calls MLocalNotification. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private WebPage page;
    private Application app;
    private MLocalNotification bridge;
    private AlarmManager alarms;

    /**
     * The bridge is built on the page's activity and is also given that activity as its context.
     */
    @Before
    public void start() {
        page = new WebPage();
        app = RuntimeEnvironment.getApplication();
        bridge = new MLocalNotification(page.activity);
        bridge.setContext(page.activity);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Builds a payload with an empty sound and image and a badge of 1; individual tests replace or
     * remove the image.
     */
    private static JSONObject payload(String alertBody) throws Exception {
        return new JSONObject().put("alertBody", alertBody).put("sound", "").put("image", "").put("badge", 1);
    }

    /**
     * Schedules with userdata {"visit": id} and returns whether the record was saved.
     */
    private boolean schedule(String id, long at, String alertBody, int interval) throws Exception {
        boolean saved = bridge.scheduleNotification(at, payload(alertBody), new JSONObject().put("visit", id), interval, id);
        // Back-to-back calls must get distinct alarm ids, so both alarms stay listed separately.
        Thread.sleep(2); // alarm ids come from the clock
        return saved;
    }

    /**
     * Registers one running process for the package with background importance, so a fired alarm
     * is handled as if the app were not in front.
     */
    private void appInBackground() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /**
     * Sends the alarm's PendingIntent as the alarm manager would, then runs the main looper so the
     * receiver's work finishes before any check.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both alarms, fired while in the background, produce notifications titled "GSFS" with the
     * push icon. The texts are compared as a set because the order of scheduled alarms is not
     * asserted.
     */
    @Test
    public void twoScheduledNotificationsAreListedAndFireWithTheirTexts() throws Exception {
        long now = System.currentTimeMillis();
        assertTrue(schedule("visit-1", now + 60_000, "Visit Kim at 10:00", 0));
        assertTrue(schedule("visit-2", now + 120_000, "Visit Lee at 15:00", 0));

        JSONArray all = bridge.getAllNotifications();
        assertEquals(2, all.length());
        assertEquals("Visit Lee at 15:00", bridge.getNotification("visit-2").getJSONObject("payload").getString("alertBody"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());

        appInBackground();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) fire(alarm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (Notification n : shown) {
            assertEquals("GSFS", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(app.getResources().getIdentifier("material_push_icon", "drawable", app.getPackageName()),
                    n.getSmallIcon().getResId());
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Visit Kim at 10:00", "Visit Lee at 15:00")), texts);
    }

    /**
     * When the image is an object, its "android" field becomes the alarm intent's "image" extra; a
     * plain-string image or no image at all still saves.
     */
    @Test
    public void theImageMayComeAsAnObjectAsPlainTextOrNotAtAll() throws Exception {
        long now = System.currentTimeMillis();
        JSONObject withObject = payload("object").put("image", new JSONObject().put("android", "visit_photo"));
        assertTrue(bridge.scheduleNotification(now + 60_000, withObject, new JSONObject(), 0, "visit-1"));
        // Reads the intent stored in the next alarm's PendingIntent, which is what the receiver
        // will get.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("visit_photo", alarm.getStringExtra("image"));
        Thread.sleep(2);
        assertTrue(bridge.scheduleNotification(now + 60_000, payload("text").put("image", "visit_photo.png"), new JSONObject(), 0, "visit-2"));
        Thread.sleep(2);
        JSONObject without = payload("none");
        without.remove("image");
        assertTrue(bridge.scheduleNotification(now + 60_000, without, new JSONObject(), 0, "visit-3"));
    }

    @Test
    public void cancellingOneLeavesTheOtherAndAnUnknownIdIsReported() throws Exception {
        long now = System.currentTimeMillis();
        schedule("visit-1", now + 60_000, "first", 0);
        schedule("visit-2", now + 120_000, "second", 0);
        // Cancelling removes both the record and its alarm, leaving one of each.
        assertTrue(bridge.cancelNotification("visit-1"));
        assertNull(bridge.getNotification("visit-1"));
        assertEquals(1, bridge.getAllNotifications().length());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // An id that was never scheduled raises NotExistLocalNotification instead of returning
        // false.
        try {
            bridge.cancelNotification("visit-9");
            fail("an unknown id is reported");
        } catch (NotExistLocalNotification expected) {
        }
        assertTrue(bridge.cancelAllNotifications());
        assertEquals(0, bridge.getAllNotifications().length());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * dayAgo is 24 h plus 1 min before now. Interval 3 repeats every 24 h here, so adding one day
     * still leaves the date 1 min in the past and two days are added, giving now + 23 h 59 min.
     * The non-repeating future alarm keeps its date.
     */
    @Test
    public void appStartReArmsStoredAlarmsMovingRepeatingOnesPastNow() throws Exception {
        long now = System.currentTimeMillis();
        long dayAgo = now - 24 * 3600_000L - 60_000;
        schedule("daily", dayAgo, "daily round", 3);
        schedule("later", now + 3600_000, "later today", 0);
        shadowOf(alarms).getScheduledAlarms().clear();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
            alarm.operation.cancel(); // the device restarted: its alarms' intents are gone
        }

        app.onCreate(); // the app starts again: the framework calls onApplicationCreate

        // Each stored record comes back as exactly one alarm after the restart.
        List<ShadowAlarmManager.ScheduledAlarm> rearmed = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, rearmed.size());
        java.util.Set<String> ids = new java.util.HashSet<>(); // what the page gets to tell them apart
        // The "id" extra on each re-armed intent identifies which record it belongs to.
        for (ShadowAlarmManager.ScheduledAlarm alarm : rearmed) ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("daily", "later")), ids);
        long daily = bridge.getNotification("daily").getLong("date");
        assertEquals(dayAgo + 2 * 24 * 3600_000L, daily);
        assertTrue(daily > now);
        assertEquals(now + 3600_000, bridge.getNotification("later").getLong("date"));
    }

    /**
     * With the app in front, firing shows no notification and starts the activity with
     * isLocalNotification. Building that activity from the intent makes the page receive a
     * localnotification message event carrying the payload and userdata but not the internal
     * alarmId.
     */
    @Test
    public void inFrontOrOpenedFromANotificationTheDataReachesThePage() throws Exception {
        schedule("visit-1", System.currentTimeMillis() + 60_000, "Visit Kim", 0);
        fire(shadowOf(alarms).getScheduledAlarms().get(0)); // the app is in front: no notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isLocalNotification", false));

        __Template__ activity = Robolectric.buildActivity(__Template__.class, opened).setup().get();
        WebPage reopened = new WebPage(activity);
        List<WebPage.Reply> messages = reopened.later();
        String script = messages.get(messages.size() - 1).script;
        assertTrue(script, script.startsWith("Mxp.fireMessageEvent('localnotification', "));
        // Cuts the JSON argument out of the script, from its first brace to its last.
        JSONObject data = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        assertEquals("Visit Kim", data.getString("alertBody"));
        assertEquals("visit-1", data.getJSONObject("userdata").getString("visit"));
        assertFalse(data.has("alarmId"));
    }
}
