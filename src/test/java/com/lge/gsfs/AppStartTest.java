/*
 * Starts the app as the manifest declares it and checks that the Application is SyncApp and that
 * __Template__ is the launcher activity. It then checks that an isRunSync call made through
 * WebPage's Cordova bridge, with nothing set beforehand, succeeds with result ok and isRunSync
 * false.
 */
package com.lge.gsfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.VelnoNo.SyncApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndAPluginAnswersThroughTheBridge() throws Exception {
        WebPage page = new WebPage();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SyncApp);
        assertEquals(__Template__.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lge.gsfs").getComponent().getClassName());

        WebPage.Reply reply = page.call("AndSyncPlugin", "isRunSync");
        assertTrue(reply.toString(), reply.success);
        JSONObject answer = new JSONObject(reply.payload);
        assertEquals("ok", answer.getString("result"));
        assertEquals(false, answer.getBoolean("isRunSync"));
    }
}
