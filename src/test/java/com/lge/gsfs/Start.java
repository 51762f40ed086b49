package com.lge.gsfs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: the Application and the launcher activity come from the
 * manifest as on a device; then the web page's part, one plug-in call through Cordova's bridge.
 * mvn -q test -Dtest=Start [-Dservice=AndSyncPlugin -Daction=isRunSync -Dargs='[]']
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        WebPage page = new WebPage();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("started activity: " + page.activity.getClass().getName());
        String service = System.getProperty("service", "AndSyncPlugin");
        String action = System.getProperty("action", "isRunSync");
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        System.out.println("call " + service + "." + action + " " + args);
        for (WebPage.Reply reply : page.exec(service, action, args)) {
            System.out.println("reply: " + reply);
        }
        for (WebPage.Reply reply : page.later()) {
            System.out.println("later: " + reply);
        }
    }
}
