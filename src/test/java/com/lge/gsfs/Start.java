package com.lge.gsfs;

import com.VelnoNo.LocalDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start under Robolectric: the Application and the launcher activity come from the
 * manifest as on a device; then the web page's part: the plug-in calls given in -Dcalls, through
 * Cordova's bridge, and what comes back. -Ddb=NAME first lays the sync job's local database
 * gsfsldb_NAME.db (as the page delivers it) and prints its synced tables at the end; -Dwait=N
 * waits N seconds for replies and work that come later.
 * mvn -q test -Dtest=Start -Dcalls='AndSyncPlugin.isRunSync []'
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\s*(\\[.*?\\])\\s*(;|$)", Pattern.DOTALL);

    @Test
    public void start() throws Exception {
        device.AndroidKeyStore.install(); // the device's key store
        String db = System.getProperty("db");
        if (db != null) LocalDatabase.create(RuntimeEnvironment.getApplication(), db);
        WebPage page = new WebPage();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("started activity: " + page.activity.getClass().getName());
        Matcher call = CALL.matcher(System.getProperty("calls", "AndSyncPlugin.isRunSync []"));
        while (call.find()) {
            JSONArray args = new JSONArray(call.group(3));
            System.out.println("call " + call.group(1) + "." + call.group(2) + " " + args);
            for (WebPage.Reply reply : page.exec(call.group(1), call.group(2), args)) {
                System.out.println("reply: " + reply);
            }
            for (WebPage.Reply reply : page.later()) {
                System.out.println("later: " + reply);
            }
        }
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 0);
        while (System.currentTimeMillis() < end) {
            for (WebPage.Reply reply : page.later()) {
                System.out.println("later: " + reply);
            }
            Thread.sleep(100);
        }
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
