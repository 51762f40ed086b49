/*
 * Exercises the location framework under Robolectric by driving its managers against shadowed
 * Android services. Simulated GPS fixes flow through a fence manager and a location-aware manager,
 * and the tests check the callbacks those managers raise and the rows they store in the local
 * databases. Every test starts from a setup that grants fine and coarse location, enables the GPS
 * provider and resets the fake activity recognizer, so each test begins with the same enabled
 * location state. Other tests read the Wi-Fi scan, GPS state, phone number and permission state
 * through the framework's helpers, and check what each realtime-database writer stores in Firebase
 * under its path.
 */
package com.selvitia.kagos.locationawareframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.database.FirebaseDatabase;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.DetectedActivityRealtimeDatabase;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.FenceRealtimeDatabase;
import com.selvitia.kagos.locationawareframework.firebase.database.realtime.LocationRealtimeDatabase;
import com.selvitia.kagos.locationawareframework.locationaware.database.awareness.detectedactivity.DetectedActivityDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.database.awareness.fence.FenceDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.manager.FenceManager;
import com.selvitia.kagos.locationawareframework.locationaware.manager.LocationAwareManager;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.DetectedActivityModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.FenceModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceStatus;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.system.auth.PermissionManager;
import com.selvitia.kagos.locationawareframework.system.network.NetworkManager;
import com.selvitia.kagos.locationawareframework.system.network.TelephoneManager;
import com.selvitia.kagos.locationawareframework.system.network.data.WifiScanResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.ActivityRecognizer;

/** A caller of the location framework, through its own classes. */
@RunWith(RobolectricTestRunner.class)
public class LocationFrameworkTest {

    /**
     * Robolectric's application, which is passed as the context to every framework class built
     * here.
     */
    private Application app;
    /**
     * Shadowed location manager: fix() pushes simulated fixes through it, and the GPS test
     * switches its provider off.
     */
    private LocationManager locations;

    /**
     * Runs before every test, so a test that denies permissions or turns GPS off does not change
     * the next test's starting state.
     */
    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions must be granted before fences register or location watching
        // starts; one test denies them again to reach the failure path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The detected-activity test expects its first fix to come with no recognized activity,
        // which depends on this reset running before each test.
        ActivityRecognizer.forget();
    }

    /**
     * Delivers one simulated GPS fix and runs the listeners it triggers before returning.
     */
    private void fix(double latitude, double longitude) {
        // Advances the looper clock 11 seconds before each fix, so consecutive fixes are spaced in
        // time rather than arriving at the same instant.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        // Both the wall-clock time and the elapsed-realtime stamp are set, so the fix looks
        // current to whichever clock a consumer checks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        // Runs the callbacks queued by the simulated location, so the resulting events are already
        // recorded when fix() returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a fence with a 200 m radius around one fixed centre, (37.5665, 126.9780). Fences
     * differ only in key and action, so the name check later holds for whichever event arrives
     * first.
     */
    private static FenceParam fence(String key, String action) {
        FenceParam param = new FenceParam();
        param.setFenceKey(key);
        param.setFenceName("Seoul office");
        param.setFenceType(action);
        param.setLatitude(37.5665);
        param.setLongitude(126.9780);
        param.setRadius(200);
        return param;
    }

    /**
     * The entering fence should turn TRUE only at the second fix, which is about 14 m from the
     * centre (0.0001° of latitude is about 11 m). The exiting fence should turn TRUE only at the
     * third fix, which moves 0.0335° north, roughly 3.7 km, well outside 200 m.
     */
    @Test
    public void aRegisteredFenceReportsEnteringAndExitingAndStoresTheEvents() {
        List<FenceResult> events = new ArrayList<>();
        List<String> registrations = new ArrayList<>();
        // Every fence event the manager raises is appended to events in the order it is raised.
        FenceManager fences = new FenceManager(app, events::add);
        FenceParam entering = fence("office-in", FenceModule.FENCE_ACTION_ENTERING);
        FenceParam exiting = fence("office-out", FenceModule.FENCE_ACTION_EXITING);
        // Only the entering fence gets a registration listener, so exactly one success code is
        // expected.
        entering.setCallbackListener((code, data) -> registrations.add(code));
        // Fences are registered first and then executed; the location checks run only on
        // registered fences.
        fences.registerFenceInfo(new ArrayList<>(Arrays.asList(entering, exiting)));
        fences.executeLocationFence(new ArrayList<>(Arrays.asList(entering, exiting)));
        // Registration results are delivered through the main looper, so the looper must run
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(FenceModule.SERVICES_SUCCESS), registrations);

        fix(37.6000, 126.9780); // about 3.8 km north
        fix(37.5666, 126.9781); // at the office
        fix(37.6000, 126.9780); // away again

        // Keeps only TRUE transitions. The FALSE events raised by the first fix, which is outside
        // both fences, are ignored, so the check reduces to the order of entry and exit.
        List<String> seen = new ArrayList<>();
        for (FenceResult event : events) {
            if (event.getCurrentState() == com.google.android.gms.awareness.fence.FenceState.TRUE) seen.add(event.getFencekey());
        }
        assertEquals(List.of("office-in", "office-out"), seen);
        assertEquals("Seoul office", events.get(0).getFenceName());
        // Reads back the first stored event row and rewrites its states, to check that updateInfo
        // persists both state descriptions by row id.
        FenceDbHelper stored = new FenceDbHelper(app);
        FenceResult update = stored.selectInfo(0L).get(0);
        update.setPreviousState(com.google.android.gms.awareness.fence.FenceState.FALSE);
        update.setPreviousStateDesc("FALSE");
        update.setCurrentState(com.google.android.gms.awareness.fence.FenceState.TRUE);
        update.setCurrentStateDesc("TRUE");
        stored.updateInfo(update.getId(), update);
        assertEquals("FALSE", stored.selectInfoForId(update.getId()).getPreviousStateDesc());
        assertEquals("TRUE", stored.selectInfoForId(update.getId()).getCurrentStateDesc());

        // Once both fences are unregistered, a fix inside the fence must add no event; the count
        // taken just before the fix proves this.
        fences.unregisterFenceInfo(entering);
        fences.unregisterFenceInfo(exiting);
        ShadowLooper.idleMainLooper();
        int before = events.size();
        fix(37.5666, 126.9781);
        assertEquals("no events after unregistering", before, events.size());
        fences.stopLocationFence();
    }

    /**
     * A walking-type fence is not a location action, so its registration fails by itself. A
     * location fence registered after the permissions are denied fails with an exception whose
     * message names both missing permissions.
     */
    @Test
    public void aFenceThatCannotBeBuiltFailsItsRegistration() {
        List<String> registrations = new ArrayList<>();
        FenceManager fences = new FenceManager(app, events -> { });
        FenceParam unknown = fence("office-near", FenceModule.FENCE_TYPE_WALKING);
        unknown.setCallbackListener((code, data) -> registrations.add(code));
        fences.registerFenceInfo(unknown);
        // Permissions are denied only after the first registration, so the first failure can come
        // from the fence type alone.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FenceParam denied = fence("office-in", FenceModule.FENCE_ACTION_ENTERING);
        denied.setCallbackListener((code, data) -> registrations.add(code + " " + ((FenceStatus) data).getException().getMessage()));
        fences.registerFenceInfo(denied);
        ShadowLooper.idleMainLooper();
        // Both failure callbacks arrive in registration order, and only the second carries an
        // exception message.
        assertEquals(List.of(FenceModule.SERVICES_FAIL, FenceModule.SERVICES_FAIL
                + " PMS90002 : Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION"), registrations);
    }

    /**
     * Each fix reports a location and also raises one detected-activity report, so activities
     * grows by exactly one per fix.
     */
    @Test
    public void aDetectedActivityIsReportedAndStoredWithEachFix() {
        List<DetectedActivityResult> activities = new ArrayList<>();
        List<LocationResult> fixes = new ArrayList<>();
        LocationAwareManager manager = new LocationAwareManager(app, fixes::add);
        manager.setDetectedActivityCallbackListener(activities::add);
        manager.executeWatchLocationService();
        ShadowLooper.idleMainLooper();

        fix(37.5665, 126.9780);
        assertEquals(1, activities.size());
        // With no activity recognized, the report still arrives, but it carries the failure code.
        assertEquals("no recognition is a failure", DetectedActivityModule.SERVICES_FAIL, activities.get(0).getCode());
        assertNotEquals(DetectedActivityModule.SERVICES_SUCCESS, activities.get(0).getCode());

        // Sets walking with confidence 80, so the next fix reports that activity.
        ActivityRecognizer.recognize(DetectedActivity.WALKING, 80);
        fix(37.5670, 126.9785);
        DetectedActivityResult walking = activities.get(1);
        assertEquals(DetectedActivityModule.SERVICES_SUCCESS, walking.getCode());
        // DetectedActivity.WALKING is 7, so the stored type is the prefix followed by the activity
        // constant.
        assertEquals("ACT_TP_7", walking.getType());
        assertEquals(80, walking.getConfidence());
        // The activity report takes the id of the location fix it came with, which links the two
        // stored rows; the lookup below uses that id.
        assertEquals(fixes.get(1).getId(), walking.getId());
        DetectedActivityResult stored = new DetectedActivityDbHelper(app).selectInfoForId(walking.getId());
        assertEquals("ACT_TP_7", stored.getType());
        manager.stop();
    }

    /**
     * The two shadowed scan results come back in their given order, with SSID as ssid, BSSID as
     * mac address and level as signal strength.
     */
    @Test
    public void aWifiScanListsTheDevicesNetworks() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult office = new ScanResult();
        office.SSID = "office";
        office.BSSID = "00:11:22:33:44:55";
        office.level = -40;
        ScanResult guest = new ScanResult();
        guest.SSID = "guest";
        guest.BSSID = "66:77:88:99:aa:bb";
        guest.level = -70;
        shadowOf(wifi).setScanResults(Arrays.asList(office, guest));
        // A one-element array lets the lambda store the result, because a lambda can only capture
        // effectively final locals.
        WifiScanResult[] found = new WifiScanResult[1];
        new NetworkManager(app).scanWifiInfo((code, data) -> found[0] = (WifiScanResult) data);
        // The scan callback runs on the main looper, so found[0] is filled only after the looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals(2, found[0].size());
        assertEquals("NW90001", found[0].getCode());
        assertEquals("guest", found[0].get(1).getSsid());
        assertEquals("00:11:22:33:44:55", found[0].get(0).getMacAddress());
        assertEquals(-40, found[0].get(0).getSignalStrength());
    }

    @Test
    public void gpsTelephonyAndPermissionsAnswerFromTheDevice() throws Exception {
        // checkGPSInfo follows the GPS provider flag that was set in setup and is cleared on the
        // next line.
        assertTrue(new NetworkManager(app).checkGPSInfo());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(new NetworkManager(app).checkGPSInfo());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("01055501010");
        // A leading "0" and a leading "82" both produce the same "+82)" form followed by the
        // remaining digits, as the two cases show.
        assertEquals("only the leading prefix", "+82)1055501010", new TelephoneManager(app).getMyTelephoneNumber());
        shadowOf(telephony).setLine1Number("821082828282");
        assertEquals("+82)1082828282", new TelephoneManager(app).getMyTelephoneNumber());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager permissions = new PermissionManager(activity);
        // Setup granted only the location permissions, and the location-aware set also needs phone
        // state, so this check is false.
        assertFalse("phone state is not granted yet", permissions.haveLocationAwarePermissions());
        permissions.requestLocationAwarePermissions();
        // The request goes through the activity with LOCATION_AWARE_PERMISSION as its request
        // code, which the activity's result handler must match.
        assertEquals(PermissionManager.LOCATION_AWARE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting every permission the manifest requests covers the whole location-aware set.
        shadowOf(app).grantPermissions(app.getPackageManager() // what the manifest asks for
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(permissions.haveLocationAwarePermissions());
        // Any non-zero grant result (-1 is PackageManager.PERMISSION_DENIED) makes
        // checkPermissions false, and an empty result array also counts as not granted.
        assertFalse(permissions.checkPermissions(new String[2], new int[] {0, -1}));
        assertFalse("a dismissed dialog grants nothing", permissions.checkPermissions(new String[0], new int[0]));
    }

    /**
     * Parses the value stored at path as JSON; the cast to String requires the writers to store a
     * JSON string rather than a map.
     */
    private JSONObject stored(String path) throws Exception {
        return new JSONObject((String) FirebaseDatabase.getInstance().getReference(path).get().getResult().getValue());
    }

    /**
     * Location and activity records go under LocationAware/<device>/<id>/ and fence records under
     * Fencing/<device>/<id>/LocationFence. Each record is keyed by its own id, so the three writes
     * with different ids do not overwrite one another.
     */
    @Test
    public void eachRealtimeDatabaseWriterStoresItsJsonUnderItsPath() throws Exception {
        LocationResult location = new LocationResult();
        location.setId("1001");
        location.setLatitude(37.5);
        new LocationRealtimeDatabase().setLocationData("device-7", location);
        assertEquals(37.5, stored("LocationAware/device-7/1001/Location").getDouble("latitude"), 1e-9);

        DetectedActivityResult activity = new DetectedActivityResult();
        activity.setId("1002");
        activity.setType("ACT_TP_3");
        new DetectedActivityRealtimeDatabase().setDetectedActivityData("device-7", activity);
        assertEquals("ACT_TP_3", stored("LocationAware/device-7/1002/DetectedActivity").getString("type"));

        FenceResult fence = new FenceResult();
        fence.setId(1003L);
        fence.setFencekey("office-in");
        new FenceRealtimeDatabase().setFenceData("device-7", fence);
        assertEquals("office-in", stored("Fencing/device-7/1003/LocationFence").getString("fencekey"));
    }
}
