/*
 * Drives the fingerprint plug-in through WebPage calls on a Robolectric device that has a sensor,
 * one enrolled finger and a secure keyguard, then reads its answers as JSON payloads. The match
 * tests follow one path: the call starts MOFingerprintVerifyActivity for a result, the test builds
 * that screen from the captured intent, and it feeds scan results through the fingerprint shadow.
 * It then advances the main looper and hands the screen back so the page receives its final reply.
 * Other tests change one piece of the device setup to reach the dialog, availability and settings
 * branches.
 */
package com.wellevel.ems.screenlock.pluginFingerPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.gsfs.WebPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private WebPage page;
    private Context app;
    private FingerprintManager sensor;

    @Before
    public void start() {
        device.AndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        // The sensor, the enrolled finger and the secure keyguard below are the starting device
        // for every test; a test changes one of them to reach another branch, as the dialog test
        // sets zero fingerprints.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = app.getSystemService(FingerprintManager.class);
        fingers().setIsHardwareDetected(true);
        fingers().setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        page = new WebPage();
    }

    /**
     * Shadow of the manager fetched in start; tests set enrollment and hardware and trigger scan
     * results through it.
     */
    private ShadowFingerprintManager fingers() {
        return Shadow.extract(sensor);
    }

    /**
     * Looks the resource up by name in the app's package; getIdentifier gives 0 for an unknown
     * name, so a misspelt view or drawable makes the lookups below fail instead of matching.
     */
    private int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    /** Asks for a match and opens the verify screen the plug-in starts, until it scans. */
    private MOFingerprintVerifyActivity openVerifyScreen() throws Exception {
        // A null here means the call left its callback open; the match result comes later through
        // page.later().
        assertEquals("nothing closes the page's callback before the outcome", null,
                page.call("PluginFingerPrint", "matchFingerPrint"));
        // peek leaves the intent queued, so the same request can still be inspected afterwards.
        Intent request = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        assertEquals(MOFingerprintVerifyActivity.class.getName(), request.getComponent().getClassName());
        // Built from the plug-in's own intent so the screen gets whatever extras the plug-in put
        // in it; setup runs create, start and resume.
        MOFingerprintVerifyActivity screen = Robolectric.buildActivity(MOFingerprintVerifyActivity.class, request).setup().get();
        Thread.sleep(100); // the screen checks the device from a thread of its own
        // Runs what that thread posted back to the main looper, so the screen shows its first
        // state before the test reads it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Hands the screen's result back to the page's activity, as Android does when it closes. */
    private WebPage.Reply outcome(MOFingerprintVerifyActivity screen) {
        // Lets delayed main-thread work due within one second run, such as the screen finishing
        // after a result, before the result is handed back.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        page.handBack(screen);
        List<WebPage.Reply> replies = page.later();
        // Takes the newest reply; if the page has received none, get(-1) throws
        // IndexOutOfBoundsException.
        return replies.get(replies.size() - 1);
    }

    private String guide(MOFingerprintVerifyActivity screen) {
        return ((TextView) screen.findViewById(id("verify_guidetext", "id"))).getText().toString();
    }

    private int image(MOFingerprintVerifyActivity screen, String view) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with id(name, "drawable").
        return shadowOf(((ImageView) screen.findViewById(id(view, "id"))).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aMatchingFingerAnswersOk200() throws Exception {
        MOFingerprintVerifyActivity screen = openVerifyScreen();
        fingers().authenticationSucceeds();
        WebPage.Reply reply = outcome(screen);
        assertTrue(reply.success);
        // The payload is JSON, and a match is expected to answer resultCode 200.
        assertEquals(200, new JSONObject(reply.payload).getInt("resultCode"));
    }

    @Test
    public void theVerifyScreenShowsItsStepsAndRetriesAWrongFinger() throws Exception {
        MOFingerprintVerifyActivity screen = openVerifyScreen();
        assertEquals("Touch the sensor", guide(screen));
        assertEquals(id("fingerprint_icon_scanning_bg", "drawable"), image(screen, "finger_confirm_bg_view"));
        assertEquals(id("fingerprint_icon_confirm", "drawable"), image(screen, "finger_confirm_view"));

        fingers().authenticationFails();
        ShadowLooper.idleMainLooper();
        assertEquals("Not recognised. Try again", guide(screen));
        assertEquals(id("fingerprint_icon_confirm_fail", "drawable"), image(screen, "finger_confirm_view"));
        // A wrong finger only changes the text and icon; the screen stays open for another try.
        assertFalse(screen.isFinishing());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // the retry text, then a new scan
        assertEquals("Touch the sensor", guide(screen));
        fingers().authenticationSucceeds();
        // 100 ms is enough for the success text and done background to show, but the 200 is read
        // only after outcome hands the screen back.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Fingerprint confirmed", guide(screen));
        assertEquals(id("fingerprint_icon_done_bg", "drawable"), image(screen, "finger_confirm_bg_view"));
        assertEquals(200, new JSONObject(outcome(screen).payload).getInt("resultCode"));
    }

    @Test
    public void cancelAnswersErrorWithTheScreensCode() throws Exception {
        MOFingerprintVerifyActivity screen = openVerifyScreen();
        screen.findViewById(id("btnConfirmCalcel", "id")).performClick();
        WebPage.Reply reply = outcome(screen);
        assertFalse(reply.success);
        // A cancel is expected to reply as a failure carrying FingerprintUtil.ERROR_USER_CANCELED
        // as its resultCode.
        assertEquals(FingerprintUtil.ERROR_USER_CANCELED, new JSONObject(reply.payload).getInt("resultCode"));
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        // Each round advances the looper 50 ms and sleeps 20 ms of real time, so the wait gives up
        // after 100 rounds and returns null, which makes the caller fail.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); // the dialog is posted 30 ms on
            Thread.sleep(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noEnrolledFingerOrNoScreenLockShowsTheDialog() throws Exception {
        fingers().setDefaultFingerprints(0);
        page.call("PluginFingerPrint", "registFingerPrint");
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(id("not_enroll_fingerprint", "string")), shadowOf(dialog).getMessage().toString());
        android.content.Context owner = dialog.getContext();
        while (!(owner instanceof android.app.Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        assertEquals("the dialog belongs to the page's activity", page.activity, owner);
        // With no finger enrolled, the dialog appears instead of a screen started for a result.
        assertEquals(null, shadowOf(page.activity).getNextStartedActivityForResult());
    }

    @Test
    public void checksAnswerFromTheDevice() throws Exception {
        assertEquals("Y", new JSONObject(page.call("PluginFingerPrint", "checkFingerprintAvail").payload).getString("fingerPrintAvail"));
        fingers().setIsHardwareDetected(false);
        assertEquals("N", new JSONObject(page.call("PluginFingerPrint", "checkFingerprintAvail").payload).getString("fingerPrintAvail"));

        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        assertEquals("Y", new JSONObject(page.call("PluginFingerPrint", "checkDeviceSetting").payload).getString("fingerPrintAvail"));
    }

    @Test
    public void moveDeviceFingerprintSettingOpensTheSettingsScreen() {
        // The test expects argument 4 to open security settings and 7 the new-password screen.
        assertTrue(page.call("PluginFingerPrint", "moveDeviceFingerprintSetting", 4).success);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
        page.call("PluginFingerPrint", "moveDeviceFingerprintSetting", 7);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(page.activity).getNextStartedActivity().getAction());
    }
}
