/*
 * Drives the sync plug-in end to end under Robolectric. Each test lays a local database named
 * work, starts a SyncServer and calls AndSyncPlugin through WebPage as the page would. Most tests
 * call saveInfo, then syncOnOff ON, then poll the RUN_TIME preference until a pass has ended, and
 * then read the tables the pass wrote through LocalDatabase. Between passes a test changes the
 * server's data and clears RUN_TIME so that the next ON starts another pass. Alarm scheduling is
 * checked through Robolectric's AlarmManager shadow.
 */
package com.VelnoNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.VelnoNo.db.SyncDBManager;
import com.VelnoNo.util.AES256Cipher;
import com.VelnoNo.util.yUtil;
import com.lge.gsfs.WebPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String LOGIN =
            "<input_parameter><userId>tech01</userId><password>pass01</password></input_parameter>";

    /**
     * Started afresh before each test and stopped after it. Its requests list records the paths
     * asked for in order, and the tests read it to see how far a pass got.
     */
    private SyncServer server;
    private WebPage page;
    private Application app;

    @Before
    public void start() throws Exception {
        server = new SyncServer(SyncServer.DATA, 0).start();
        app = RuntimeEnvironment.getApplication();
        page = new WebPage();
        // The name work matches the database name that saveInfo is given and the DB_FILENAME set
        // in the list test, so the plug-in and LocalDatabase reach the same tables.
        LocalDatabase.create(app, "work");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Lets the next com.sync.start begin a pass, as when the previous one is minutes old. */
    private void clearRunTime() {
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.RUN_TIME.toString(), "");
    }

    /** Waits until a pass has stopped: syncStop leaves RUN_TIME at the current minute. */
    private void awaitPass() throws InterruptedException {
        // Gives a pass up to 30 seconds. Both values are fixed-width yyyyMMddHHmm strings, so
        // comparing them as text orders them as times. An empty RUN_TIME, as clearRunTime leaves
        // it, never counts as ended.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idles the main looper each round, so anything posted to it runs while this thread
            // polls.
            ShadowLooper.idleMainLooper();
            String run = AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.RUN_TIME);
            if (!run.isEmpty() && run.compareTo(yUtil.getTime("yyyyMMddHHmm")) <= 0) return;
            Thread.sleep(50);
        }
        // The message carries the server's request list, which shows where the pass stopped.
        throw new AssertionError("no pass ended; server saw " + server.requests);
    }

    /**
     * Clearing RUN_TIME first lets the ON call begin a pass at once. Both bridge calls must report
     * success before the wait begins.
     */
    private void saveInfoAndTurnOn(String login) throws InterruptedException {
        clearRunTime();
        assertTrue(page.call("AndSyncPlugin", "saveInfo", login, server.url(), "work").success);
        assertTrue(page.call("AndSyncPlugin", "syncOnOff", "ON").success);
        awaitPass();
    }

    /**
     * The returned rows are read by upper-case keys such as SERVICERECEIPTNO, and ordering by
     * receipt number puts RNO1001 first.
     */
    private List<Map<String, String>> receipts() {
        return LocalDatabase.select("SELECT serviceReceiptNo, customerName, officePhoneNo, cellularNo, svcStatusCode"
                + " FROM PDA_REPAIR_RES ORDER BY serviceReceiptNo");
    }

    @Test
    public void saveInfoStoresTheLoginEncoded() throws Exception {
        // The stored login must not show the user id in clear, yet must decode back to the exact
        // XML that was given.
        page.call("AndSyncPlugin", "saveInfo", LOGIN, server.url(), "work");
        String stored = AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.LOGIN_PARAM);
        assertFalse(stored.contains("tech01"));
        assertEquals(LOGIN, AES256Cipher.AES_Decode(stored));
        assertEquals(server.url(), AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SERVER_URL));
    }

    @Test
    public void aPassDownloadsReceiptsFilterAndInTransitItems() throws Exception {
        saveInfoAndTurnOn(LOGIN);

        List<Map<String, String>> receipts = receipts();
        assertEquals(2, receipts.size());
        Map<String, String> first = receipts.get(0);
        assertEquals("RNO1001", first.get("SERVICERECEIPTNO"));
        assertEquals("ASGN", first.get("SVCSTATUSCODE"));
        // Comparing against AES_Encode of the plain text only holds if encoding the same text
        // gives the same string each time.
        assertEquals(AES256Cipher.AES_Encode("Kim Minsu"), first.get("CUSTOMERNAME"));
        assertEquals(AES256Cipher.AES_Encode("010-1111-2222"), first.get("CELLULARNO"));
        assertEquals(AES256Cipher.AES_Encode("02-555-6666"), first.get("OFFICEPHONENO"));
        // The apostrophe in the second name checks that quoting survives the download and insert.
        assertEquals("Lee O'Hara", AES256Cipher.AES_Decode(receipts.get(1).get("CUSTOMERNAME")));

        assertEquals("FLT-10", LocalDatabase.select("SELECT partNo FROM FILTER_INFO_LIST").get(0).get("PARTNO"));
        assertEquals(2, LocalDatabase.select("SELECT part_no FROM RENT_INTRANSIT_SHIP_R").size());
        String syncDate = LocalDatabase.select("SELECT SYNC_DATE FROM SYNC_TABLE_LIST WHERE TABLE_NAME = 'pda_repair_res'")
                .get(0).get("SYNC_DATE");
        // The pass must record when it synced the receipts table as a date and a time to the
        // second.
        assertTrue(syncDate, syncDate.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Map<String, String> promise = LocalDatabase.select("SELECT promiseDate, tranPromiseDate, tranPromiseTime"
                + " FROM PDA_REPAIR_RES WHERE serviceReceiptNo = 'RNO1001'").get(0);
        assertEquals("2026-12-18", promise.get("PROMISEDATE"));
        assertEquals("2026-12-21", promise.get("TRANPROMISEDATE"));
        assertEquals("09:00", promise.get("TRANPROMISETIME"));
    }

    @Test
    public void aFailedServerTimeEndsThePassBeforeTheTableCounts() throws Exception {
        // Making the sync-time call fail must stop the pass before the module-count request is
        // sent.
        server.failing.add("/mobile/selectGetSyncTime/retrieveList/mxp.do");
        saveInfoAndTurnOn(LOGIN);
        // Half a second more lets any request that would follow the failure reach the server
        // before the check.
        Thread.sleep(500);
        assertFalse(server.requests.toString(), server.requests.contains("/mobile/selectSyncGetModuleCount/retrieve/mxp.do"));
        assertEquals(0, receipts().size());
    }

    @Test
    public void listStatementsBindTheirValuesInsideTheCallersTransaction() {
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.DB_FILENAME.toString(), "work");
        Map<String, Object> rows = new LinkedHashMap<>();
        // Each key maps to a list holding one value per row. Row one gets the name {date} and the
        // first date; row two gets O'Hara and the second date. The literal {date} must be stored
        // as text rather than replaced, and the quote must not break the statement.
        rows.put("name", new ArrayList<>(Arrays.asList("{date}", "O'Hara")));
        rows.put("date", new ArrayList<>(Arrays.asList("2026-12-01", "2026-12-02")));
        // The row count and the list insert both run inside this one transaction before the
        // commit. If SYNC_LIST does not hold five rows, the && skips the insert and inserted stays
        // false.
        SyncDBManager db = SyncDBManager.getInstance().open().beginTran();
        boolean inserted = db.select("SELECT SYNC_NAME FROM SYNC_LIST").size() == 5
                && db.execQueryList("test", "insert into SYNC_LIST (SYNC_NAME, SYNC_DATE) values ({name}, {date})", rows);
        db.commit().close();
        assertTrue(inserted);
        // The filter and the date order make index 0 the first inserted row and index 1 the
        // second.
        List<Map<String, String>> stored = LocalDatabase.select("SELECT SYNC_NAME, SYNC_DATE FROM SYNC_LIST WHERE SYNC_DATE <> '' ORDER BY SYNC_DATE");
        assertEquals("{date}", stored.get(0).get("SYNC_NAME"));
        assertEquals("O'Hara", stored.get(1).get("SYNC_NAME"));
        assertEquals("2026-12-02", stored.get(1).get("SYNC_DATE"));
    }

    @Test
    public void aLaterPassRemovesAReceiptTheServerDropped() throws Exception {
        saveInfoAndTurnOn(LOGIN);
        // After RNO1002 is dropped on the server, a second pass must delete it locally, leaving
        // only RNO1001.
        server.remove("pda_repair_res", "serviceReceiptNo", "RNO1002");
        clearRunTime();
        page.call("AndSyncPlugin", "syncOnOff", "ON");
        awaitPass();
        List<Map<String, String>> receipts = receipts();
        assertEquals(1, receipts.size());
        assertEquals("RNO1001", receipts.get(0).get("SERVICERECEIPTNO"));
    }

    @Test
    public void anUnknownLoginEndsThePassWithNothingWritten() throws Exception {
        saveInfoAndTurnOn("<input_parameter><userId>tech01</userId><password>wrong</password></input_parameter>");
        // The login request must be the last one, so nothing is fetched after the server refuses
        // the password.
        assertEquals("/mobile/doXpLogin/save/mxp.do", server.requests.get(server.requests.size() - 1));
        assertEquals(0, receipts().size());
        assertEquals(0, LocalDatabase.select("SELECT part_no FROM RENT_INTRANSIT_SHIP_R").size());
    }

    @Test
    public void appStartThenAPassStillSyncs() throws Exception {
        saveInfoAndTurnOn(LOGIN);
        assertTrue(page.call("AndSyncPlugin", "appStart").success);
        // The server holds two in-transit rows; removing one and running a pass after appStart
        // must leave one row locally, showing that passes still run after appStart.
        server.remove("rent_intransit_ship_r", "rentReqNo", "RR-501");
        clearRunTime();
        page.call("AndSyncPlugin", "syncOnOff", "ON");
        awaitPass();
        assertEquals(1, LocalDatabase.select("SELECT part_no FROM RENT_INTRANSIT_SHIP_R").size());
    }

    @Test
    public void isRunSyncAnswersWhetherAPassIsDue() throws Exception {
        // A RUN_TIME later than now answers true and a past one answers false; awaitPass uses the
        // same comparison.
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.RUN_TIME.toString(), "209912312359");
        JSONObject answer = new JSONObject(page.call("AndSyncPlugin", "isRunSync").payload);
        assertTrue(answer.getBoolean("isRunSync"));
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.RUN_TIME.toString(), "200001010000");
        answer = new JSONObject(page.call("AndSyncPlugin", "isRunSync").payload);
        assertFalse(answer.getBoolean("isRunSync"));
    }

    @Test
    public void bootSetsTheNextAlarmAndRunsAPass() throws Exception {
        page.call("AndSyncPlugin", "saveInfo", LOGIN, server.url(), "work");
        // SYNC_ONOFF is set directly rather than through syncOnOff, so only the boot broadcast can
        // begin this pass.
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF.toString(), "ON");
        clearRunTime();
        new SyncReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is checked before the pass ends, and the pass must still write both receipts.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        awaitPass();
        assertEquals(2, receipts().size());
    }

    @Test
    public void syncOffEndsTheAlarmChain() throws Exception {
        saveInfoAndTurnOn(LOGIN);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        page.call("AndSyncPlugin", "syncOnOff", "OFF");
        // The request count is taken after OFF. The start broadcast, sent with RUN_TIME cleared,
        // must add no request and leave no alarm scheduled.
        int asked = server.requests.size();
        clearRunTime();
        app.sendBroadcast(new Intent("com.sync.start"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(asked, server.requests.size());
    }
}
