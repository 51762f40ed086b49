/*
 * Drives location tracking from the page through PluginLocationAware against a local
 * LocationServer, with Robolectric standing in for GPS and the activity manager. The setup grants
 * location permissions, turns GPS on, sets the work status to ended and gives a first fix before
 * the page loads. startTracking chains the asynchronous start: the plug-in reply that arrives
 * later, the service intent the plug-in started (which the test builds and lists as running), and
 * the server's first job report. Tests then feed fixes, fire the send task by hand, and check both
 * the rows stored through LocationDbHelper, by their send flag, and the job statuses the server
 * received, in order.
 */
package com.selvitia.kagos.gsfs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.lge.gsfs.WebPage;
import com.selvitia.kagos.gsfs.util.WorkStatus;
import com.selvitia.kagos.locationawareframework.locationaware.database.location.LocationDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private LocationServer server;
    private WebPage page;
    private Application app;
    private LocationManager locations;
    /**
     * Starts at the wall clock and moves forward 61 seconds with each fix, so every fix carries a
     * later time than the one before.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void start() throws Exception {
        server = new LocationServer(0).start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_WORK_END);
        // The first fix comes before the page and the service exist, so the start report already
        // has a position; its latitude is what the first test checks.
        fix(37.5665, 126.9780, 10f);
        page = new WebPage();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Gives the device a GPS fix, a minute after the one before (the service asks for one a minute). */
    private void fix(double latitude, double longitude, float accuracy) {
        // Moves the looper's clock by 61 seconds, matching the time step below, so main-looper
        // work due within that span runs before the fix arrives.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(41.5);
        location.setSpeed(2.5f);
        // The increment happens before use, so the first fix in a test is 61 000 ms past the
        // field's starting value.
        location.setTime(clock += 61_000);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, idling the main looper each round so that
        // replies and reports posted there can arrive. The failure message names what was awaited.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for " + what);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Asks to start tracking; the reply comes once the auth server has answered. */
    private WebPage.Reply startLocationService(String deviceId) throws InterruptedException {
        // The call itself returns null because no message comes back at once. The one-element
        // array lets the lambda keep the reply it finds.
        assertNull(page.call("PluginLocationAware", "startLocationService", deviceId, server.url()));
        WebPage.Reply[] reply = new WebPage.Reply[1];
        await("the reply", () -> (reply[0] = page.later().stream().findFirst().orElse(null)) != null);
        return reply[0];
    }

    /** Starts tracking from the page and runs the service that the plug-in starts, as Android does. */
    private ServiceController<LocationAwareService> startTracking() throws Exception {
        WebPage.Reply reply = startLocationService("device-7");
        assertTrue(reply.toString(), reply.success);
        Intent[] started = new Intent[1];
        // Under Robolectric the plug-in's start request only queues an intent. The test takes that
        // intent and checks that the device id was passed on.
        await("the service to be started", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("device-7", started[0].getStringExtra("deviceId"));
        ServiceController<LocationAwareService> service =
                Robolectric.buildService(LocationAwareService.class, started[0]).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationAwareService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running)); // Android lists it
        // Tracking counts as started once the server has seen job 51 and at least one row is
        // stored with flag Y.
        await("the start report", () -> server.jobs().contains("51") && !rows("Y").isEmpty());
        return service;
    }

    private List<LocationResult> rows(String isSend) {
        // Reads the stored fixes whose send flag equals isSend. The tests use Y, N and P, and
        // treat empty N and P lists as a confirmed batch.
        return new LocationDbHelper(app).selectInfoForSend(isSend);
    }

    @Test
    public void startLocationServiceStartsTheServiceWhichReportsTheStart() throws Exception {
        startTracking();
        assertEquals("51", WorkStatus.getInstance().getWorkStatus());
        assertEquals(List.of("51"), server.jobs());
        LocationResult start = rows("Y").get(0);
        assertEquals("51", start.getJobStatus());
        assertEquals("22", start.getActionStatus());
        assertEquals(37.5665, start.getLatitude(), 1e-9);
        JSONObject report = new JSONObject(server.reports.get(0)); // sent as the batch sends its fixes
        assertEquals(41.5, report.getDouble("alAl"), 1e-9);
        assertEquals(10.0, report.getDouble("hrzntltyErorLt"), 1e-9);
        // The fix's speed of 2.5 m/s is reported in km/h, so 2.5 × 3.6 = 9.0. The fields alAl and
        // hrzntltyErorLt carry the altitude 41.5 and the accuracy 10 set in fix.
        assertEquals("km/h", 9.0, report.getDouble("veVe"), 1e-6);
    }

    @Test
    public void fixesAreRecordedAndSentOnTheTimerWithRestStatus() throws Exception {
        ServiceController<LocationAwareService> service = startTracking();
        fix(37.5670, 126.9790, 10f);
        // One fix after the start report leaves one unsent row with status 41.
        assertEquals(1, rows("N").size());
        assertEquals("41", rows("N").get(0).getJobStatus());

        // Fixes taken after rest starts and after rest stops are stored with their own statuses,
        // giving three unsent rows in all.
        page.call("PluginLocationAware", "startRestService");
        fix(37.5680, 126.9800, 10f);
        page.call("PluginLocationAware", "stopRestService");
        fix(37.5690, 126.9810, 10f);
        assertEquals(3, rows("N").size());

        // Runs the send task directly instead of waiting for the service's timer. The server must
        // then receive the three rows in the order they were taken.
        service.get().new SendLocationInfoTimerTask(service.get()).run(); // the timer fires
        await("the batch", () -> server.jobs().size() == 4);
        assertEquals(List.of("51", "41", "91", "96"), server.jobs());
        await("the batch to be confirmed", () -> rows("N").isEmpty() && rows("P").isEmpty());
    }

    @Test
    public void aRowWithoutAStatusIsLeftOutOfTheTimerAndStopBatches() throws Exception {
        ServiceController<LocationAwareService> service = startTracking();
        // This row has id 1 and time 1 but no job status. It must appear in no batch, so the
        // server sees only the real fixes and the end report.
        LocationResult bare = new LocationResult(); // a fix stored before its status was written
        bare.setId("1");
        bare.setTime(1L);
        new LocationDbHelper(app).insertInfo(bare);
        fix(37.5670, 126.9790, 10f);
        service.get().new SendLocationInfoTimerTask(service.get()).run(); // the timer fires
        // Two jobs means the start report plus the one fix that was sent on the timer.
        await("the batch to be confirmed", () -> server.jobs().size() == 2 && rows("P").isEmpty());
        fix(37.5680, 126.9800, 10f);
        page.call("PluginLocationAware", "stopLocationService");
        // Destroying the controller plays Android stopping the service, and the end report is
        // awaited only after that.
        service.destroy();
        await("the end report", () -> server.jobs().contains("61"));
        assertEquals(List.of("51", "41", "41", "61"), server.jobs());
    }

    @Test
    public void statusReportsTheRunAndTheHistory() throws Exception {
        startTracking();
        page.call("PluginLocationAware", "startRestService");
        // Status is read right after rest starts, with no fix taken in between.
        JSONObject status = new JSONObject(page.call("PluginLocationAware", "statusLocationService").payload);
        assertEquals("91", status.getString("lastStatus"));
        assertTrue(status.getString("workingHistory"), status.getString("workingHistory").contains("Work Start"));
        assertEquals("[ Rest Start ] \n", status.getString("currentWorkStatus"));
        assertEquals("Y", status.getString("isRun"));
    }

    @Test
    public void stopLocationServiceSendsTheRestAndTheEndReport() throws Exception {
        ServiceController<LocationAwareService> service = startTracking();
        fix(37.5670, 126.9790, 10f);
        JSONObject reply = new JSONObject(page.call("PluginLocationAware", "stopLocationService").payload);
        assertEquals("[Work End]", reply.getString("currentWorkStatus"));
        // The plug-in must ask Android to stop the service, and the test checks that this request
        // names LocationAwareService.
        assertEquals(LocationAwareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy(); // Android stops the service
        await("the end report", () -> server.jobs().contains("61"));
        assertEquals(List.of("51", "41", "61"), server.jobs());
        assertEquals("61", WorkStatus.getInstance().getWorkStatus());
        await("the reports to be confirmed", () -> rows("N").isEmpty() && rows("P").isEmpty());
        // A fix that arrives after the service is destroyed must not be recorded.
        fix(37.5700, 126.9820, 10f);
        assertTrue("no more fixes are recorded", rows("N").isEmpty());
    }

    @Test
    public void gpsOffMissingArgumentsOrARefusedAuthAnswerError() throws Exception {
        // Without the server URL the call fails at once. An empty device id fails only in the
        // later reply, after the auth server has answered.
        assertFalse(page.call("PluginLocationAware", "startLocationService", "device-7").success);
        assertFalse(startLocationService("").success);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the GPS provider disabled, the call fails at once.
        assertFalse(page.call("PluginLocationAware", "startLocationService", "device-7", server.url()).success);
        ShadowLooper.idleMainLooper();
        // None of the three attempts may start the service or send a report.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(server.reports.isEmpty());
    }
}
