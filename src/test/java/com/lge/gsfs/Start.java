package com.lge.gsfs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.VelnoNo.LocalDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start under Robolectric: the Application and the launcher activity come from the
 * manifest as on a device, with the permissions the manifest asks for granted and location on;
 * then the web page's part: the plug-in calls given in -Dcalls, through Cordova's bridge, and
 * what comes back. As Android does, the services the app starts run and the ones it stops end.
 * -Ddb=NAME first lays the sync job's local database gsfsldb_NAME.db (as the page delivers it)
 * and prints its synced tables at the end; -Dfix=LAT,LNG gives the device a GPS fix first;
 * -Dwait=N waits N seconds for replies and work that come later.
 * mvn -q test -Dtest=Start -Dcalls='AndSyncPlugin.isRunSync []'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Map<String, ServiceController<?>> services = new HashMap<>();

    /** Lets work that follows a call run for a while: later replies, started and stopped services. */
    private void settle(WebPage page, Application app, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            for (WebPage.Reply reply : page.later()) {
                System.out.println("later: " + reply);
            }
            runServices(app);
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Android's part: runs the services the app started and ends the ones it stopped. */
    private void runServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("service started: " + name);
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1));
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            System.out.println("service stopped: " + intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\s*(\\[.*?\\])\\s*(;|$)", Pattern.DOTALL);

    @Test
    public void start() throws Exception {
        device.AndroidKeyStore.install(); // the device's key store
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (System.getProperty("fix") != null) {
            String[] at = System.getProperty("fix").split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
        }
        String db = System.getProperty("db");
        if (db != null) LocalDatabase.create(app, db);
        WebPage page = new WebPage();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("started activity: " + page.activity.getClass().getName());
        Matcher call = CALL.matcher(System.getProperty("calls", "AndSyncPlugin.isRunSync []"));
        while (call.find()) {
            JSONArray args = new JSONArray(call.group(3));
            System.out.println("call " + call.group(1) + "." + call.group(2) + " " + args);
            for (WebPage.Reply reply : page.exec(call.group(1), call.group(2), args)) {
                System.out.println("reply: " + reply);
            }
            settle(page, app, 1000);
        }
        settle(page, app, 1000L * Integer.getInteger("wait", 0));
        for (ServiceController<?> service : services.values()) service.destroy();
        settle(page, app, 500);
        if (db != null) {
            for (String table : new String[] {"PDA_REPAIR_RES", "FILTER_INFO_LIST", "RENT_INTRANSIT_SHIP_R"}) {
                System.out.println(table + ":");
                for (Map<String, String> row : LocalDatabase.select("SELECT * FROM " + table)) {
                    row.values().removeIf(value -> value == null || value.isEmpty() || value.equals("null"));
                    System.out.println("  " + row);
                }
            }
            System.out.println("SYNC_TABLE_LIST pda_repair_res: " + LocalDatabase.select(
                    "SELECT SYNC_DATE, SYNC_STATUS FROM SYNC_TABLE_LIST WHERE TABLE_NAME = 'pda_repair_res'"));
        }
    }
}
