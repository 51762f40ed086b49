/*
 * Downloads server data into local tables as one long chain of steps, each step calling the next.
 * syncStart checks the preconditions and logs in, getServerTime reads the server clock,
 * updateCheckCount learns which tables changed, and onEventBind starts the enabled stages. Table
 * steps parse the XML reply with XmlUtil, replace local rows inside a transaction bracketed by
 * beginTransCheck and endTransCheck, then stamp SYNC_TABLE_LIST with serverTime and status R. The
 * pda_repair_res rows are encrypted field by field with AES256Cipher and merged by
 * serviceReceiptNo. Instance fields carry state from step to step, and most failed checks end the
 * run through syncStop, which writes RUN_TIME.
 */
package com.VelnoNo;

import android.content.Context;

import com.VelnoNo.bean.SyncSession;
import com.VelnoNo.db.SyncDBManager;
import com.VelnoNo.db.SyncQuery;
import com.VelnoNo.network.NetworkManager;
import com.VelnoNo.util.AES256Cipher;
import com.VelnoNo.util.XmlUtil;
import com.VelnoNo.util.yUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance, normally obtained through getInstance, holds the state of a whole run. Most public
 * step methods read fields that earlier steps filled, so they are meant to be reached through the
 * chain that syncStart begins rather than called on their own.
 */
public class VelnoNo {


    /**
     * The lazily created shared instance that getInstance hands out; it lives for the life of the
     * class once set.
     */
    private static VelnoNo sync;
    /**
     * Assigned in syncStart from SyncDBManager.getInstance(). Every later step selects, executes
     * and opens transactions through it, so calling getSyncList or any table step before syncStart
     * has run finds it still null.
     */
    private SyncDBManager dbMgr;

    /**
     * Server paths that replace a symbolic SYNC_CMD value read from SYNC_TABLE_LIST:
     * RetrieveRepairMasterCmd becomes the first path in the Q steps and RetrieveSyncGetModuleCmd
     * the second in the M steps; any other SYNC_CMD text is sent exactly as stored.
     */
    private static final String RetrieveRepairMasterCmd_URL = "/mobile/selectRepairMaster/retrieve/mxp.do";
    private static final String RetrieveSyncGetModuleCmd_URL = "/mobile/selectSyncGetModule/retrieve/mxp.do";


    /**
     * The first call creates the instance while holding the class lock, and the second null test
     * inside the lock stops two threads that both saw null from creating two objects; later calls
     * return the stored object without locking.
     */
    public static VelnoNo getInstance(Context context) {
        if (sync == null) {
            synchronized (VelnoNo.class) {
                if (sync == null) {
                    sync = new VelnoNo(context);
                }
            }
        }
        return sync;
    }

    /**
     * The body is empty, so the context argument is neither kept nor used; being public, the
     * constructor also allows instances outside getInstance, each with its own run state.
     */
    public VelnoNo(Context context) {


    }


    /**
     * function name  : syncStart()
     * description  : 서버로 데이터를 요청하고 다운로드 받는 과정을 시작하는 메서드
     */
    public void syncStart() {
        yUtil.Log("method : syncStart()");

        // Refuses to start when yUtil.isRun() reports a run or isCheckSyncStart fails; this is the
        // only exit that returns without calling syncStop, so RUN_TIME is left untouched in that
        // case.
        if (yUtil.isRun() || (isCheckSyncStart() == false)) {
            yUtil.Log("isRun or isCheckSyncStart!");
            return;
        }

        // dbMgr has to be set at this point, before the first database access in getSyncList,
        // since every later step uses the field.
        dbMgr = SyncDBManager.getInstance();


        // beginApiCheck gives false when sync is switched off or the app is in use in the
        // foreground; syncStop then records the current minute as RUN_TIME and nothing else
        // happens in this run.
        if (beginApiCheck() == false) {
            syncStop();
            return;
        }

        // Everything after the login happens inside this listener; syncStart itself returns as
        // soon as the request has been handed to NetworkManager.
        NetworkManager.getInstance().syncLogin(new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                // Concatenating with an empty string turns a null res into the text null instead
                // of throwing, so SyncSession always receives a string.
                SyncSession.getInstance().initSession(returnData.res + "");

                // Only a session that reports itself logged in moves on to building the sync list;
                // any other login outcome ends the run through syncStop.
                if (SyncSession.getInstance().isLogin()) {
                    getSyncList();
                } else {
                    syncStop();
                }
            }
        });


    }


    /**
     * function name  : getSyncList()
     * description  : 동기화 아답터(목록) 리스트 구성 및 동기화 아답터 초기화 메서드
     */
    private Map<String, Object> model = null;
    /**
     * Per-stage switches keyed Q, M, P, R and I. onEventBind sets them, and the last step of each
     * stage tests the later keys in that same order to pick the next stage to start.
     */
    private Map<String, Boolean> ready = null;
    /**
     * Progress value per stage key. Steps overwrite the entry with fixed numbers such as 10, 15, 7
     * or 8 rather than adding to it, so the entry holds whatever the most recent step wrote.
     */
    private Map<String, Integer> percent = null;
    /**
     * Built fresh by init with a nested total map holding local and server lists, plus flat
     * insert, update and remove lists.
     */
    private Map<String, Object> pda = null;
    /**
     * Server clock text from getServerTime with single quotes doubled. Every table that finishes
     * writes it into SYNC_TABLE_LIST.SYNC_DATE, and the next run sends that SYNC_DATE back as
     * lastSyncData, so the server compares against its own clock rather than the device's.
     */
    private String serverTime = "";

    /**
     * Changed-row counts from updateCheckCount, keyed by table name, except that
     * rw_svc_labor_cost_mst is stored as labor_mst and every unlisted table shares the key field,
     * so the last such table wins. The paged steps take their page count from here.
     */
    private Map<String, Integer> updateList = null;

    /**
     * One map per SYNC_LIST row with name, state and lastDate, in the order the SELECT returned
     * the rows; checkSyncTableList marks entries both by matching names and by fixed positions.
     */
    private List<Map<String, Object>> category = null;
    private boolean encrypt = true;


    private Object pda_repair_res = null;

    /**
     * Reset to false by init on every run and read by onEventBind.
     */
    private boolean newVisitFlag = false;


    /**
     * Recreates the per-run maps and resets the scalar fields, so a second run on the same
     * instance does not see counts, flags or serverTime left by the first. It must precede
     * updateCheckCount and onEventBind, which write into updateList and ready created here.
     */
    private void init() {
        yUtil.Log("method : init()");

        model = new HashMap<String, Object>();
        ready = new HashMap<String, Boolean>();
        pda = new HashMap<String, Object>();
        updateList = new HashMap<String, Integer>();

        serverTime = "";
        encrypt = true;
        pda_repair_res = null;
        newVisitFlag = false;

        model.put("url", null);
        model.put("param", null);
        model.put("callback", null);

        // All five stages start switched off; onEventBind later decides which of them run.
        ready.put("Q", false);
        ready.put("M", false);
        ready.put("P", false);
        ready.put("R", false);
        ready.put("I", false);

        // pda gets a nested total map plus three flat lists; the casts below fetch the nested map
        // back out to add its local and server lists.
        pda.put("total", new HashMap<String, Object>());
        pda.put("insert", new ArrayList());
        pda.put("update", new ArrayList());
        pda.put("remove", new ArrayList());

        ((Map<String, Object>) pda.get("total")).put("local", new ArrayList());
        ((Map<String, Object>) pda.get("total")).put("server", new ArrayList());

        yUtil.Log("method : init() end");
    }

    /**
     * Builds category from SYNC_LIST, zeroes the progress map and then hands over to
     * getServerTime. It relies on dbMgr, so it must follow syncStart, and it resets state through
     * init before anything else.
     */
    @SuppressWarnings("unchecked")
    public void getSyncList() {
        yUtil.Log("method : getSyncList()");

        init();

        category = new ArrayList<Map<String, Object>>();
        percent = new HashMap<String, Integer>();

        // Every stage's progress starts at 0 for this run; onEventBind writes zeros again before
        // choosing the first stage.
        percent.put("Q", 0);
        percent.put("M", 0);
        percent.put("P", 0);
        percent.put("R", 0);
        percent.put("I", 0);


        /** SYNC_LIST에서 동기화 리스트 정보 조회 --- s */
        String query = "SELECT SYNC_NAME, SYNC_DATE FROM SYNC_LIST";
        // There is no ORDER BY here, so the position of each SYNC_LIST row in category depends on
        // the order the database returns rows in.
        List<Map<String, String>> data = dbMgr.select(query);

        for (Map<String, String> map : data) {
            Map<String, Object> item = new HashMap<String, Object>();
            // Empty-string concatenation turns a missing column into the text null rather than
            // throwing, so name and lastDate are never null.
            String syncName = "" + map.get("SYNC_NAME");
            String syncDate = "" + map.get("SYNC_DATE");

            item.put("name", syncName);
            // state starts false; checkSyncTableList turns it on for names that still have a table
            // at status U.
            item.put("state", false);
            item.put("lastDate", syncDate);

            category.add(item);
            yUtil.Log("name : " + syncName + " - " + "lastDate : " + syncDate);
        }
        /** SYNC_LIST에서 동기화 리스트 정보 조회 --- e */

        // getServerTime calls updateCheckCount once the server's time is known.
        getServerTime();


        yUtil.Log("method : getSyncList() end");


    }


    /**
     * Asks the server for its clock. On reply code ISC0001 it keeps the escaped SERVER_TIME and
     * continues with updateCheckCount; any other code ends the run. It also runs the foreground
     * check first, like every network step.
     */
    public void getServerTime() {
        yUtil.Log("method : getServerTime()");

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().getServerTime(new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                // XmlUtil.getFindValue reads the code field from the dsMessage dataset of the
                // reply; ISC0001, compared ignoring case, is the only success value used anywhere
                // in this class.
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // serverTime is concatenated into SQL statements, so quotes are escaped here
                    serverTime = getReplaceStr(XmlUtil.getFindValue("" + returnData.res, "dsSyncTime", "SERVER_TIME"));
                    // It builds its request from the local SYNC_TABLE_LIST rows.
                    updateCheckCount();
                } else {
                    // Any reply code other than ISC0001 stops the run here, leaving serverTime
                    // empty and no table status changed.
                    syncStop();
                    return;
                }
            }
        });

    }


    /**
     * Sends the last sync date of every QUALITY CODE and MASTER CODE table, gets back a
     * changed-row count per table, and records the outcome in SYNC_TABLE_LIST.SYNC_STATUS, U for
     * pending and R for current, all in one transaction before checkSyncTableList runs. The counts
     * are also kept in updateList for the paged steps.
     */
    public void updateCheckCount() {
        yUtil.Log("method : updateCheckCount()");
        /** SYNC_TABLE_LIST에서 동기화 테이블 정보 조회 --- s */

        String query = "SELECT TABLE_NAME, SYNC_DATE FROM SYNC_TABLE_LIST" +
                " WHERE SYNC_NAME IN ('QUALITY CODE','MASTER CODE')";

        // Only tables of the two named groups are checked against the server; other groups are
        // handled by the blanket update after the loop in the listener.
        List<Map<String, String>> data = dbMgr.select(query);

        List<String[]> tableList = new ArrayList<String[]>();

        // Each row becomes a pair of table name and last sync date; missing columns become the
        // text null through the concatenation.
        for (Map<String, String> map : data) {
            String tableName = "" + map.get("TABLE_NAME");
            String lastSyncDate = "" + map.get("SYNC_DATE");

            tableList.add(new String[]{tableName, lastSyncDate});

            yUtil.Log("TABLE_NAME : " + tableName);
            yUtil.Log("SYNC_DATE : " + lastSyncDate);
        }
        /** SYNC_TABLE_LIST에서 동기화 테이블 정보 조회 --- e */

        String cmd =
                "<sCheck><![CDATA[]]></sCheck>";

        /** update Check Count Query 생성 --- s */
        cmd += "<dsTableList>";
        // One list element per local table; an empty SYNC_TABLE_LIST selection still sends an
        // empty dsTableList element.
        int size = tableList.size();
        for (int i = 0; i < size; ++i) {
            String lastSyncDate = tableList.get(i)[1];

            // 19자(yyyy-MM-dd HH:mm:ss)
            if (lastSyncDate.length() > 18) {
                // Only the first 19 characters, the date and time to the second, are sent: a
                // 23-character value with a fractional part is cut to 19, while values of 19 or
                // fewer characters pass unchanged.
                lastSyncDate = lastSyncDate.substring(0, 19);
            }

            cmd += "<list>";
            cmd += "<lastSyncData><![CDATA[" + lastSyncDate + "]]></lastSyncData>";
            cmd += "<tableName><![CDATA[" + tableList.get(i)[0] + "]]></tableName>";
            // The count is always sent as 0; the server's reply carries the real count of changed
            // rows for each table.
            cmd += "<tableCount><![CDATA[0]]></tableCount>";
            cmd += "</list>";
        }
        cmd += "</dsTableList>";
        /** update Check Count Query 생성 --- e */


        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        // The body assembled above is posted through NetworkManager.updateCheckCount, and all
        // further work for this step happens in the listener.
        NetworkManager.getInstance().updateCheckCount(cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Each list element of the reply becomes a map with tableCount, tableName and
                    // lastSyncData, read in the loop below.
                    List<Map<String, Object>> updateCheckCountList = XmlUtil.getXmlList("" + returnData.res, "list", new String[]{"tableCount", "tableName", "lastSyncData"});


                    // The status updates all run inside one transaction; if the check fails
                    // nothing has been opened yet and the run simply stops.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    for (Map<String, Object> map : updateCheckCountList) {
                        yUtil.Log("table Info : " + map.get("tableName") + "," + map.get("tableCount") + "," + map.get("lastSyncData"));
                        // yUtil.parseInt turns the count text into an int; only a count above zero
                        // marks the table for download.
                        int count = yUtil.parseInt("" + map.get("tableCount"));
                        String tableName = "" + map.get("tableName");

                        // For example a reply of rw_fnd_lookups with count 3 stores
                        // rw_fnd_lookups=3 in updateList and sets that table's status to U; a
                        // count of 0 sets it to R and leaves updateList without the key, which is
                        // why the paged steps look up the key only for tables at U.
                        if (count > 0) {
                            // The labor cost table is stored under labor_mst because that is the
                            // key syncRunQ6 reads back.
                            if ("rw_svc_labor_cost_mst".equals(tableName)) {
                                updateList.put("labor_mst", count);
                            } else if("rw_svc_code_option_mst".equals(tableName)){
                                updateList.put("rw_svc_code_option_mst", count);
                            } else if("rw_fnd_lookups".equals(tableName)){
                                updateList.put("rw_fnd_lookups", count);
                            } else if("rw_qc_code_mapping".equals(tableName)){
                                updateList.put("rw_qc_code_mapping", count);
                            } else if("rw_qc_product_mapping".equals(tableName)){
                                updateList.put("rw_qc_product_mapping", count);
                            } else if("mc_model_mst".equals(tableName)){
                                updateList.put("mc_model_mst", count);
                            } else if("km_symp".equals(tableName)){
                                updateList.put("km_symp", count);
                            } else {
                                // Every other table with changes lands under the single key field,
                                // so a later table overwrites an earlier one's count.
                                updateList.put("field", count);
                            }

                            // getReplaceStr doubles single quotes so a table name cannot close the
                            // SQL string literal early.
                            String query = "UPDATE SYNC_TABLE_LIST SET SYNC_STATUS='U' WHERE TABLE_NAME = '" + getReplaceStr(tableName) + "' ";
                            dbMgr.execQuery("updateCheckCount", query);
                        } else {
                            String query = "UPDATE SYNC_TABLE_LIST SET SYNC_STATUS='R' WHERE TABLE_NAME = '" + getReplaceStr(tableName) + "' ";
                            dbMgr.execQuery("updateCheckCount", query);
                        }
                    }

                    // Tables outside the two checked groups get no count check at all and are set
                    // to U on every run.
                    String query = "UPDATE SYNC_TABLE_LIST SET SYNC_STATUS='U' WHERE SYNC_NAME NOT IN ( 'QUALITY CODE','MASTER CODE');";
                    dbMgr.execQuery("updateCheckCount", query);


                    // Commits when the foreground check still passes; otherwise all the U and R
                    // marks made above are rolled back and the run stops before any stage begins.
                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    // Only after the statuses are committed does the next step read them back to
                    // mark categories.
                    checkSyncTableList();
                } else {
                    // A reply code other than ISC0001 stops the run with SYNC_TABLE_LIST left as
                    // it was.
                    syncStop();
                }

                yUtil.Log("method : updateCheckCount() end");

            }
        });
    }


    /**
     * Marks each category whose SYNC_LIST name still has a SYNC_TABLE_LIST row at status U, then
     * switches on positions 2, 3 and 4 regardless, and finally calls onEventBind to start the
     * stages.
     */
    public void checkSyncTableList() {
        yUtil.Log("method : checkSyncTableList() ");

        // One query per category; when a name comes back, the inner loop scans the whole category
        // list, so duplicate names are all marked together.
        for (Map<String, Object> item : category) {
            String query = "SELECT SYNC_NAME FROM SYNC_TABLE_LIST" +
                    " WHERE SYNC_NAME='" + item.get("name") + "'" +
                    " AND SYNC_STATUS='U'";

            // Several tables of the same group at U return several rows with the same name;
            // marking an already marked entry again changes nothing.
            List<Map<String, String>> rows = dbMgr.select(query);
            for (Map<String, String> row : rows) {
                String name = "" + row.get("SYNC_NAME");

                // yUtil.isNotEmpty decides whether the returned name counts; an empty name marks
                // nothing.
                if (yUtil.isNotEmpty(name)) {
                    for (Map<String, Object> entry : category) {
                        if (entry.get("name").equals(name)) {
                            entry.put("state", true);
                        }
                    }
                }
            }
        }  // 각 동기화 데이터별 테이블의 업데이트 필요 여부 체크

        // These three positions are set whatever the query found, which assumes SYNC_LIST has at
        // least five rows; with fewer, get throws IndexOutOfBoundsException and the run goes no
        // further.
        category.get(2).put("state", true);
        category.get(3).put("state", true);
        category.get(4).put("state", true);


        // onEventBind chooses stages from the ready map; it does not read the state flags set
        // above.
        onEventBind();

        yUtil.Log("method : checkSyncTableList() end");
    }


    /**
     * function name  : onEventBind()
     * description  : 동기화 해야할 리스트를 구해서 추가한다.
     */
    private void onEventBind() {
        yUtil.Log("method : onEventBind()");

        if ("Y".equals(newVisitFlag)) {
            ready.put("R", true);

            percent.put("R", 0);
        } else {
            ready.put("Q", false);
            ready.put("M", false);
            ready.put("P", false);
            ready.put("R", true);
            ready.put("I", true);

            // Progress for every stage is cleared again just before the first stage starts.
            percent.put("Q", 0);
            percent.put("M", 0);
            percent.put("P", 0);
            percent.put("R", 0);
            percent.put("I", 0);


            // The first enabled stage runs; each stage's last step repeats the same test for the
            // stages after it, which keeps the order Q, M, P, R, I.
            if (ready.containsKey("Q") && ready.get("Q")) {
                syncRunQ1();
            } else if (ready.containsKey("M") && ready.get("M")) {
                syncRunM1();
            } else if (ready.containsKey("P") && ready.get("P")) {
                syncRunP1();
            } else if (ready.containsKey("R") && ready.get("R")) {
                syncPdaEncrypt1();
            } else if (ready.containsKey("I") && ready.get("I")) {
                syncRunI1();
            }
        }
        yUtil.Log("method : onEventBind() end");
    }

    /**
     * function name  : syncRunQ1()
     */
    public void syncRunQ1() {
        yUtil.Log("method : syncRunQ1()");

        // Only a row still marked U is selected, so a table already current gives an empty result.
        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_fnd_lookups" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        // An empty result, or a row whose TABLE_NAME is empty, means there is nothing to fetch for
        // this table.
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // The key must be present here: updateCheckCount adds it in the same place it sets
            // status U, and an absent key would make the unboxing to int throw
            // NullPointerException.
            int lastIndex = updateList.get("rw_fnd_lookups");
            // With page fixed at 1, pageCount is lastIndex + 1, so a count of 3 gives four
            // requests with windows 0 to 1, 1 to 2, 2 to 3 and 3 to 4.
            int pageCount = lastIndex / page + 1;
            rwFndLookups(map, 1, lastIndex, page, pageCount, 0, 0);
            // The progress value is written right after the first request has been issued; the
            // remaining pages and syncRunQ2 follow from the response listener.
            percent.put("Q", 10);

        } else {
            percent.put("Q", 10);

            syncRunQ2();
        }

        yUtil.Log("method : syncRunQ1() end");
    }
    /**
     * Bounds of the rw_fnd_lookups window currently being requested, kept in fields so the
     * listener can pass them on as the next page's starting point.
     */
    int rwFndLookupsEndIndex;
    int rwFndLookupsFirstIndex;
    /**
     * Requests one window of rw_fnd_lookups rows, deletes and re-inserts them locally in a
     * transaction, then either requests the next window while cnt is below pageCount or marks the
     * table synced and moves to syncRunQ2. The same map object is passed along to every page.
     */
    public void rwFndLookups(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex){
        yUtil.Log("method : rwFndLookups()");

        // firstIndex is the previous window's end and the end is cnt times page, so consecutive
        // windows share a boundary value: the second call sends 1 and 2, the third 2 and 3.
        rwFndLookupsFirstIndex = firstIndex;
        rwFndLookupsEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwFndLookupsFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwFndLookupsEndIndex + "]]></endIndex>";


        // The symbolic command from SYNC_TABLE_LIST is replaced by its URL inside the shared map,
        // so later pages already find the URL and send it unchanged.
        if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Eight fields are read from each list element of the reply; missing fields
                    // come back as whatever XmlUtil puts in the map.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list", new String[]{"fieldQualityGroupCode", "lookupType", "lookupCode", "meaning", "enabledFlag", "attribute1", "attribute2", "languageCode"});

                    // Parallel column lists: position i in every list comes from the same reply
                    // row, and these lists are what the execQueryList calls below receive.
                    List<String> fieldQualityGroupCode = new ArrayList<String>();
                    List<String> lookupType = new ArrayList<String>();
                    List<String> lookupCode = new ArrayList<String>();
                    List<String> meaning = new ArrayList<String>();
                    List<String> enabledFlag = new ArrayList<String>();
                    List<String> attribute1 = new ArrayList<String>();
                    List<String> attribute2 = new ArrayList<String>();
                    List<String> languageCode = new ArrayList<String>();

                    // The transaction is opened before the rows are copied; a failed check stops
                    // the run without touching the table.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    for (Map<String, Object> item : list) {

                        // Every value goes through getReplaceStr, which doubles single quotes and
                        // turns a null into the text null.
                        fieldQualityGroupCode.add(getReplaceStr("" + item.get("fieldQualityGroupCode")));
                        lookupType.add(getReplaceStr("" + item.get("lookupType")));
                        lookupCode.add(getReplaceStr("" + item.get("lookupCode")));
                        meaning.add(getReplaceStr("" + item.get("meaning")));
                        enabledFlag.add(getReplaceStr("" + item.get("enabledFlag")));
                        attribute1.add(getReplaceStr("" + item.get("attribute1")));
                        attribute2.add(getReplaceStr("" + item.get("attribute2")));
                        languageCode.add(getReplaceStr("" + item.get("languageCode")));


                    }


                    // The delete call receives only the four key columns while the insert call
                    // receives all eight; both maps hold the same list objects, so they describe
                    // the same rows.
                    Map<String, Object> deleteItem = new HashMap<>();
                    deleteItem.put("fieldQualityGroupCode", fieldQualityGroupCode);
                    deleteItem.put("lookupType", lookupType);
                    deleteItem.put("lookupCode", lookupCode);
                    deleteItem.put("languageCode", languageCode);

                    Map<String, Object> insertItem = new HashMap<>();
                    insertItem.put("fieldQualityGroupCode", fieldQualityGroupCode);
                    insertItem.put("lookupType", lookupType);
                    insertItem.put("lookupCode", lookupCode);
                    insertItem.put("languageCode", languageCode);
                    insertItem.put("meaning", meaning);
                    insertItem.put("enabledFlag", enabledFlag);
                    insertItem.put("attribute1", attribute1);
                    insertItem.put("attribute2", attribute2);

                    /** RW_FND_LOOKUPS_ALL 삭제, insert --- s */
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_FND_LOOKUPS_ALL", null);
                    // Delete runs before insert in the same transaction, so the page's rows are
                    // removed and then written again within one commit.
                    dbMgr.execQueryList("rwFndLookups", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("RW_FND_LOOKUPS_ALL", null);
                    dbMgr.execQueryList("rwFndLookups", insertQuery, insertItem);



                    // More windows remain while cnt is below pageCount; the next request is issued
                    // from inside this listener, before this page's endTransCheck runs.
                    if (cnt < pageCount) {
                        rwFndLookups(map, cnt + 1, lastIndex, page, pageCount, rwFndLookupsFirstIndex, rwFndLookupsEndIndex);

                    } else {
                        // Only after the last window does the table get serverTime as SYNC_DATE
                        // and status R, still inside this page's transaction.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_fnd_lookups'";
                        dbMgr.execQuery("rwFndLookups", updateQuery);

                        // syncRunQ2 starts before endTransCheck below, so the next table's query
                        // and request are issued while this transaction is still open.
                        syncRunQ2();
                    }

                    // A failed check rolls back this page's delete and insert, and on the last
                    // page also the R status, leaving the table at U for the next run.
                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    // A reply code other than ISC0001 stops the run; pages already committed stay
                    // in the local table.
                    syncStop();
                }

                yUtil.Log("method : rwFndLookups() end");
            }

        });
    }




    /**
     * Same pattern as syncRunQ1 for rw_qc_code_mapping: page through it when its row is at U,
     * otherwise continue with syncRunQ3.
     */
    public void syncRunQ2() {
        yUtil.Log("method : syncRunQ2()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_qc_code_mapping" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // Read without a null check, so the table must have had a changed-row count in this
            // run's updateCheckCount reply.
            int lastIndex = updateList.get("rw_qc_code_mapping");
            // A count of 1 gives pageCount 2 and therefore two requests, the windows 0 to 1 and 1
            // to 2.
            int pageCount = lastIndex / page + 1;
            rwQcCodeMapping(map, 1, lastIndex, page, pageCount, 0, 0);

            // Q progress goes to 15 once the first page is requested or when the table is skipped.
            percent.put("Q", 15);

        } else {
            percent.put("Q", 15);

            syncRunQ3();
        }

        yUtil.Log("method : syncRunQ2() end");
    }
    /**
     * Window bounds of the rw_qc_code_mapping request in progress, handed from one page to the
     * next.
     */
    int rwQcCodeMappingEndIndex;
    int rwQcCodeMappingFirstIndex;

    /**
     * Pages through rw_qc_code_mapping exactly as rwFndLookups does for its table, then marks it
     * synced and moves to syncRunQ3 after the last page.
     */
    public void rwQcCodeMapping(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex){
        yUtil.Log("method : rwQcCodeMapping()");

        // The window starts at the previous window's end and ends at cnt, since page is always 1
        // when called from syncRunQ2.
        rwQcCodeMappingFirstIndex = firstIndex;
        rwQcCodeMappingEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwQcCodeMappingFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwQcCodeMappingEndIndex + "]]></endIndex>";


        // The stored command name is swapped for the repair master URL in the shared row map,
        // once, on the first page.
        if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Four fields per reply row are read; the list element name is list, as in
                    // every other step.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"childFieldQualityCode", "enabledFlag", "parentFieldQualityCode", "parentFieldQualityCodeType"});

                    
                    // Each list collects one column across all reply rows, keeping positions
                    // aligned by row.
                    List<String> childFieldQualityCode = new ArrayList<String>();
                    List<String> enabledFlag = new ArrayList<String>();
                    List<String> parentFieldQualityCode = new ArrayList<String>();
                    List<String> parentFieldQualityCodeType = new ArrayList<String>();



                    // The transaction opens after parsing but before the lists are filled, so a
                    // refused check costs no database work.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }



                    // Values are quote-escaped for SQL; nulls arrive as the text null.
                    for (Map<String, Object> item : list) {
                        childFieldQualityCode.add(getReplaceStr("" + item.get("childFieldQualityCode")));
                        enabledFlag.add(getReplaceStr("" + item.get("enabledFlag")));
                        parentFieldQualityCode.add(getReplaceStr("" + item.get("parentFieldQualityCode")));
                        parentFieldQualityCodeType.add(getReplaceStr("" + item.get("parentFieldQualityCodeType")));


                    }

                    
                    // Here the delete map carries all four columns, the same lists that the insert
                    // map carries.
                    Map<String, Object> deleteItem = new HashMap<>();
                    deleteItem.put("childFieldQualityCode", childFieldQualityCode);
                    deleteItem.put("enabledFlag", enabledFlag);
                    deleteItem.put("parentFieldQualityCode", parentFieldQualityCode);
                    deleteItem.put("parentFieldQualityCodeType", parentFieldQualityCodeType);

                    Map<String, Object> insertItem = new HashMap<>();
                    insertItem.put("childFieldQualityCode", childFieldQualityCode);
                    insertItem.put("enabledFlag", enabledFlag);
                    insertItem.put("parentFieldQualityCode", parentFieldQualityCode);
                    insertItem.put("parentFieldQualityCodeType", parentFieldQualityCodeType);


                    // Delete and insert run against RW_QC_CODE_MAPPING_ALL in this page's
                    // transaction, in that order.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_QC_CODE_MAPPING_ALL", null);
                    dbMgr.execQueryList("rwQcCodeMapping", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("RW_QC_CODE_MAPPING_ALL", null);
                    dbMgr.execQueryList("rwQcCodeMapping", insertQuery, insertItem);



                    // While windows remain, the next page is requested from inside this listener.
                    if (cnt < pageCount) {
                        rwQcCodeMapping(map, cnt + 1, lastIndex, page, pageCount, rwQcCodeMappingFirstIndex, rwQcCodeMappingEndIndex);

                    } else {
                        // The finished table takes serverTime as SYNC_DATE and goes back to status
                        // R.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_qc_code_mapping'";
                        dbMgr.execQuery("rwQcCodeMapping", updateQuery);

                        syncRunQ3();
                    }

                    // A refused commit check rolls back this page and stops the run.
                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }

                yUtil.Log("method : rwQcCodeMapping() end");
            }

        });
    }

    /**
     * Same pattern for rw_qc_product_mapping: paged download when its row is at U, otherwise
     * straight on to syncRunQ4.
     */
    public void syncRunQ3() {
        yUtil.Log("method : syncRunQ3()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_qc_product_mapping" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            int lastIndex = updateList.get("rw_qc_product_mapping");
            // A stored count of 5 gives pageCount 6, so six windows from 0 to 1 up to 5 to 6 are
            // requested one after another.
            int pageCount = lastIndex / page + 1;
            rwQcProductMapping(map, 1, lastIndex, page, pageCount, 0, 0);

            percent.put("Q", 15);

        } else {
            percent.put("Q", 15);

            syncRunQ4();
        }

        yUtil.Log("method : syncRunQ3() end");
    }

    /**
     * Window bounds of the rw_qc_product_mapping request in progress.
     */
    int rwQcProductMappingEndIndex;
    int rwQcProductMappingFirstIndex;

    /**
     * Pages through rw_qc_product_mapping like the other paged steps, then marks it synced and
     * calls syncRunQ4 after its last page.
     */
    public void rwQcProductMapping(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex) {
        yUtil.Log("method : rwQcProductMapping()");

        // The first window of a table is 0 to 1, because syncRunQ3 passes firstIndex 0 and cnt 1.
        rwQcProductMappingFirstIndex = firstIndex;
        rwQcProductMappingEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwQcProductMappingFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwQcProductMappingEndIndex + "]]></endIndex>";


        if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Five fields per reply row are read into the column lists below.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"fieldQualityGroupCode", "fieldQualityCodeType", "productCode", "fieldQualityCode", "enabledFlag"});


                    List<String> fieldQualityGroupCode = new ArrayList<String>();
                    List<String> fieldQualityCodeType = new ArrayList<String>();
                    List<String> productCode = new ArrayList<String>();
                    List<String> fieldQualityCode = new ArrayList<String>();
                    List<String> enabledFlag = new ArrayList<String>();


                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    for (Map<String, Object> item : list) {
                        fieldQualityGroupCode.add(getReplaceStr("" + item.get("fieldQualityGroupCode")));
                        fieldQualityCodeType.add(getReplaceStr("" + item.get("fieldQualityCodeType")));
                        productCode.add(getReplaceStr("" + item.get("productCode")));
                        fieldQualityCode.add(getReplaceStr("" + item.get("fieldQualityCode")));
                        enabledFlag.add(getReplaceStr("" + item.get("enabledFlag")));


                    }


                    // The delete map leaves out enabledFlag, which only the insert map carries, so
                    // deletion is keyed on the other four columns.
                    Map<String, Object> deleteItem = new HashMap<>();
                    deleteItem.put("fieldQualityGroupCode", fieldQualityGroupCode);
                    deleteItem.put("fieldQualityCodeType", fieldQualityCodeType);
                    deleteItem.put("productCode", productCode);
                    deleteItem.put("fieldQualityCode", fieldQualityCode);

                    Map<String, Object> insertItem = new HashMap<>();
                    insertItem.put("fieldQualityGroupCode", fieldQualityGroupCode);
                    insertItem.put("fieldQualityCodeType", fieldQualityCodeType);
                    insertItem.put("productCode", productCode);
                    insertItem.put("fieldQualityCode", fieldQualityCode);
                    insertItem.put("enabledFlag", enabledFlag);


                    // Delete then insert against RW_QC_PRODUCT_MAPPING_ALL, both inside this
                    // page's transaction.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_QC_PRODUCT_MAPPING_ALL", null);
                    dbMgr.execQueryList("rwQcProductMapping", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("RW_QC_PRODUCT_MAPPING_ALL", null);
                    dbMgr.execQueryList("rwQcProductMapping", insertQuery, insertItem);


                    // The next page is requested only while cnt stays below pageCount.
                    if (cnt < pageCount) {
                        rwQcProductMapping(map, cnt + 1, lastIndex, page, pageCount, rwQcProductMappingFirstIndex, rwQcProductMappingEndIndex);

                    } else {
                        // After the last page the table's SYNC_DATE becomes serverTime and its
                        // status R, then syncRunQ4 follows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_qc_product_mapping'";
                        dbMgr.execQuery("rwQcProductMapping", updateQuery);

                        syncRunQ4();
                    }

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }

                yUtil.Log("method : rwQcProductMapping() end");
            }

        });
    }

    /**
     * Same pattern for rw_svc_code_option_mst: paged download when its row is at U, otherwise
     * straight on to syncRunQ5.
     */
    public void syncRunQ4() {
        yUtil.Log("method : syncRunQ4()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_svc_code_option_mst" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // The count read here comes from the reply's tableCount for this table in
            // updateCheckCount.
            int lastIndex = updateList.get("rw_svc_code_option_mst");
            int pageCount = lastIndex / page + 1;
            rwSvcCodeOptionMst(map, 1, lastIndex, page, pageCount, 0, 0);

            percent.put("Q", 15);

        } else {
            percent.put("Q", 15);

            syncRunQ5();
        }

        yUtil.Log("method : syncRunQ4() end");
    }
    /**
     * These fields are what rwSvcCodeOptionMst passes as the next window's bounds when it requests
     * another page.
     */
    int rwSvcCodeOptionMstEndIndex;
    int rwSvcCodeOptionMstFirstIndex;

    /**
     * Pages through rw_svc_code_option_mst like the other paged steps, but it also sorts rows by
     * deleteFlag: every row's key columns feed the delete, while only rows whose flag is N are
     * collected for re-insertion.
     */
    public void rwSvcCodeOptionMst(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex) {
        yUtil.Log("method : rwSvcCodeOptionMst()");

        rwQcProductMappingFirstIndex = firstIndex;
        rwQcProductMappingEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwQcProductMappingFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwQcProductMappingEndIndex + "]]></endIndex>";


        if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Twenty fields are read per reply row, the six key columns plus descriptions,
                    // the flag and ten attributes.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"svcClassCode", "svcClassKey1Code", "svcClassKey2Code", "svcClassKey3Code",
                                    "svcClassKey4Code", "orgId", "orgCode", "svcClassLocalLangDesc",
                                    "svcClassEngLangDesc", "deleteFlag", "attribute1", "attribute2",
                                    "attribute3", "attribute4", "attribute5", "attribute6",
                                    "attribute7", "attribute8", "attribute9", "attribute10"});


                    // The six key columns are collected from every reply row and feed only the
                    // delete map.
                    List<String> svcClassCode = new ArrayList<String>();
                    List<String> svcClassKey1Code = new ArrayList<String>();
                    List<String> svcClassKey2Code = new ArrayList<String>();
                    List<String> svcClassKey3Code = new ArrayList<>();
                    List<String> svcClassKey4Code = new ArrayList<>();
                    List<String> orgId = new ArrayList<>();

                    // These delete_ lists are filled only for rows whose deleteFlag is N, and they
                    // end up in the insert map.
                    List<String> delete_svcClassCode = new ArrayList<>();
                    List<String> delete_svcClassKey1Code = new ArrayList<>();
                    List<String> delete_svcClassKey2Code = new ArrayList<>();
                    List<String> delete_svcClassKey3Code = new ArrayList<>();
                    List<String> delete_svcClassKey4Code = new ArrayList<>();
                    List<String> delete_orgId = new ArrayList<>();
                    List<String> delete_orgCode = new ArrayList<>();
                    List<String> delete_svcClassLocalLangDesc = new ArrayList<>();
                    List<String> delete_svcClassEngLangDesc = new ArrayList<>();
                    List<String> delete_deleteFlag = new ArrayList<>();
                    List<String> delete_attribute1 = new ArrayList<>();
                    List<String> delete_attribute2 = new ArrayList<>();
                    List<String> delete_attribute3 = new ArrayList<>();
                    List<String> delete_attribute4 = new ArrayList<>();
                    List<String> delete_attribute5 = new ArrayList<>();
                    List<String> delete_attribute6 = new ArrayList<>();
                    List<String> delete_attribute7 = new ArrayList<>();
                    List<String> delete_attribute8 = new ArrayList<>();
                    List<String> delete_attribute9 = new ArrayList<>();
                    List<String> delete_attribute10 = new ArrayList<>();


                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    // Each reply row is visited once; its keys always go into the delete lists,
                    // its full record only when the flag test passes.
                    for (Map<String, Object> item : list) {
                        svcClassCode.add(getReplaceStr("" + item.get("svcClassCode")));
                        svcClassKey1Code.add(getReplaceStr("" + item.get("svcClassKey1Code")));
                        svcClassKey2Code.add(getReplaceStr("" + item.get("svcClassKey2Code")));
                        svcClassKey3Code.add(getReplaceStr("" + item.get("svcClassKey3Code")));
                        svcClassKey4Code.add(getReplaceStr("" + item.get("svcClassKey4Code")));
                        orgId.add(getReplaceStr("" + item.get("orgId")));


                        // For example three rows flagged N, Y, N put all three keys into the
                        // delete map but only the first and third rows into the insert map, so
                        // only those two are written back after the delete.
                        if ("N".equals(item.get("deleteFlag"))) {
                            delete_svcClassCode.add(getReplaceStr("" + item.get("svcClassCode")));
                            delete_svcClassKey1Code.add(getReplaceStr("" + item.get("svcClassKey1Code")));
                            delete_svcClassKey2Code.add(getReplaceStr("" + item.get("svcClassKey2Code")));
                            delete_svcClassKey3Code.add(getReplaceStr("" + item.get("svcClassKey3Code")));
                            delete_svcClassKey4Code.add(getReplaceStr("" + item.get("svcClassKey4Code")));
                            delete_orgId.add(getReplaceStr("" + item.get("orgId")));
                            delete_orgCode.add(getReplaceStr("" + item.get("orgCode")));
                            delete_svcClassLocalLangDesc.add(getReplaceStr("" + item.get("svcClassLocalLangDesc")));
                            delete_svcClassEngLangDesc.add(getReplaceStr("" + item.get("svcClassEngLangDesc")));
                            delete_deleteFlag.add(getReplaceStr("" + item.get("deleteFlag")));
                            delete_attribute1.add(getReplaceStr("" + item.get("attribute1")));
                            delete_attribute2.add(getReplaceStr("" + item.get("attribute2")));
                            delete_attribute3.add(getReplaceStr("" + item.get("attribute3")));
                            delete_attribute4.add(getReplaceStr("" + item.get("attribute4")));
                            delete_attribute5.add(getReplaceStr("" + item.get("attribute5")));
                            delete_attribute6.add(getReplaceStr("" + item.get("attribute6")));
                            delete_attribute7.add(getReplaceStr("" + item.get("attribute7")));
                            delete_attribute8.add(getReplaceStr("" + item.get("attribute8")));
                            delete_attribute9.add(getReplaceStr("" + item.get("attribute9")));
                            delete_attribute10.add(getReplaceStr("" + item.get("attribute10")));
                        }
                    }

                    
                    // The delete is keyed on svcClassCode, the four key codes and orgId together.
                    Map<String, Object> deleteItem = new HashMap<>();
                    deleteItem.put("svcClassCode", svcClassCode);
                    deleteItem.put("svcClassKey1Code", svcClassKey1Code);
                    deleteItem.put("svcClassKey2Code", svcClassKey2Code);
                    deleteItem.put("svcClassKey3Code", svcClassKey3Code);
                    deleteItem.put("svcClassKey4Code", svcClassKey4Code);
                    deleteItem.put("orgId", orgId);

                    // The insert map carries all twenty columns for the N-flagged rows only; with
                    // no such rows its lists are empty.
                    Map<String, Object> insertItem = new HashMap<>();
                    insertItem.put("svcClassCode", delete_svcClassCode);
                    insertItem.put("svcClassKey1Code", delete_svcClassKey1Code);
                    insertItem.put("svcClassKey2Code", delete_svcClassKey2Code);
                    insertItem.put("svcClassKey3Code", delete_svcClassKey3Code);
                    insertItem.put("svcClassKey4Code", delete_svcClassKey4Code);
                    insertItem.put("orgId", delete_orgId);
                    insertItem.put("orgCode", delete_orgCode);
                    insertItem.put("svcClassLocalLangDesc", delete_svcClassLocalLangDesc);
                    insertItem.put("svcClassEngLangDesc", delete_svcClassEngLangDesc);
                    insertItem.put("deleteFlag", delete_deleteFlag);
                    insertItem.put("attribute1", delete_attribute1);
                    insertItem.put("attribute2", delete_attribute2);
                    insertItem.put("attribute3", delete_attribute3);
                    insertItem.put("attribute4", delete_attribute4);
                    insertItem.put("attribute5", delete_attribute5);
                    insertItem.put("attribute6", delete_attribute6);
                    insertItem.put("attribute7", delete_attribute7);
                    insertItem.put("attribute8", delete_attribute8);
                    insertItem.put("attribute9", delete_attribute9);
                    insertItem.put("attribute10", delete_attribute10);


                    // Delete runs first for every reply row, then insert for the kept rows, within
                    // one transaction.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_SVC_CODE_OPTION_MST_ALL", null);
                    dbMgr.execQueryList("rwSvcCodeOptionMst", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("RW_SVC_CODE_OPTION_MST_ALL", null);
                    dbMgr.execQueryList("rwSvcCodeOptionMst", insertQuery, insertItem);


                    // The next page is requested while cnt stays below pageCount, passing the
                    // rwSvcCodeOptionMst fields as its bounds.
                    if (cnt < pageCount) {
                        rwSvcCodeOptionMst(map, cnt + 1, lastIndex, page, pageCount, rwSvcCodeOptionMstFirstIndex, rwSvcCodeOptionMstEndIndex);

                    } else {
                        // After the last page the table is stamped with serverTime and set to R,
                        // and syncRunQ5 follows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_svc_code_option_mst'";
                        dbMgr.execQuery("rwSvcCodeOptionMst", updateQuery);

                        syncRunQ5();
                    }

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }

                yUtil.Log("method : rwSvcCodeOptionMst() end");
            }

        });
    }

    /**
     * Downloads rw_secret_code_mst in a single request when its row is at U and rewrites it row by
     * row; otherwise moves on to syncRunQ6.
     */
    public void syncRunQ5() {
        yUtil.Log("method : syncRunQ5()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_secret_code_mst" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // This table is fetched in one request: the body carries no firstIndex or endIndex.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";

            if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                    // cnt7 and cnt8 are the progress values written before and after the database
                    // work for this table.
                    int cnt7 = 7;
                    int cnt8 = 8;

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {
                        // Progress is set as soon as the reply is accepted, before the transaction
                        // opens.
                        percent.put("Q", cnt7);

                        // A refused check stops the run before any row is touched.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        // Three fields per reply row; each row map is passed whole to SyncQuery
                        // below.
                        List<Map<String, Object>> rw_secret_code_mst_list = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"classCode", "checkCode", "attributeValueNumber"});
                        // Each row gets its own delete and insert statement built by SyncQuery
                        // from the row map, instead of the column-list form used by the paged
                        // tables.
                        for (Map<String, Object> temp : rw_secret_code_mst_list) {

                            String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_SECRET_CODE_MST", temp);
                            dbMgr.execQuery("syncRunQ5", deleteQuery);

                            String insertQuery = SyncQuery.getSyncInsertQuery("RW_SECRET_CODE_MST", temp);
                            dbMgr.execQuery("syncRunQ5", insertQuery);

                        }

                        // The table is marked synced inside the same transaction as its rows, so a
                        // rollback keeps it at U.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_secret_code_mst' ";
                        dbMgr.execQuery("syncRunQ5", updateQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        // Progress moves to 8 only after the commit succeeded.
                        percent.put("Q", cnt8);

                        syncRunQ6();
                    } else {
                        syncStop();
                    }

                }
            });

        } else {
            // Skipped table: progress is set to 15 and the chain continues at syncRunQ6.
            percent.put("Q", 15);

            syncRunQ6();
        }

        yUtil.Log("method : syncRunQ5() end");
    }


    /**
     * Same paged pattern for rw_svc_labor_cost_mst: download when its row is at U, otherwise go on
     * to syncRunQ7.
     */
    public void syncRunQ6() {
        yUtil.Log("method : syncRunQ6()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_svc_labor_cost_mst" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // Reads labor_mst, the key under which updateCheckCount stores this table's count.
            int lastIndex = updateList.get("labor_mst");
            int pageCount = lastIndex / page + 1;
            rwSvcLaborCostMst(map, 1, lastIndex, page, pageCount, 0, 0);

            percent.put("Q", 15);

        } else {
            percent.put("Q", 15);

            syncRunQ7();
        }

        yUtil.Log("method : syncRunQ6() end");
    }
    /**
     * Window bounds of the labor cost request in progress, passed on to the next page.
     */
    int rwSvcLaborCostMstEndIndex;
    int rwSvcLaborCostMstFirstIndex;

    /**
     * Pages through rw_svc_labor_cost_mst like the other paged steps: every reply row's
     * laborCostId feeds the delete, only rows flagged N are re-inserted, and after the last page
     * the table is marked synced and syncRunQ7 follows.
     */
    public void rwSvcLaborCostMst(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex) {
        yUtil.Log("method : rwSvcLaborCostMst()");

        // The window starts at the previous end and ends at cnt, as page is 1 here.
        rwSvcLaborCostMstFirstIndex = firstIndex;
        rwSvcLaborCostMstEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwSvcLaborCostMstFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwSvcLaborCostMstEndIndex + "]]></endIndex>";


        if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Twenty-six fields are read per reply row, from laborCostId through
                    // serverSyncTime.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"laborCostId", "orgCode", "customerId", "customerCode",
                                    "modelCode", "productCode", "technicalGradeCode", "repairLevelCode",
                                    "repairCode", "defectCode", "laborCost", "deleteFlag",
                                    "currencyCode", "attribute1", "attribute2", "attribute3",
                                    "attribute4", "attribute5", "attribute6", "attribute7",
                                    "attribute8", "attribute9", "attribute10", "systemTimestamp",
                                    "gvServiceUserId", "serverSyncTime"});


                    // Despite the delete_ prefix these lists are filled only for rows flagged N
                    // and supply the insert map.
                    List<String> delete_laborCostId = new ArrayList<>();
                    List<String> delete_orgCode = new ArrayList<>();
                    List<String> delete_customerId = new ArrayList<>();
                    List<String> delete_customerCode = new ArrayList<>();
                    List<String> delete_modelCode = new ArrayList<>();
                    List<String> delete_productCode = new ArrayList<>();
                    List<String> delete_technicalGradeCode = new ArrayList<>();
                    List<String> delete_repairLevelCode = new ArrayList<>();
                    List<String> delete_repairCode = new ArrayList<>();
                    List<String> delete_defectCode = new ArrayList<>();
                    List<String> delete_laborCostTypeCode = new ArrayList<>();
                    List<String> delete_laborCost = new ArrayList<>();
                    List<String> delete_deleteFlag = new ArrayList<>();
                    List<String> delete_currencyCode = new ArrayList<>();
                    List<String> delete_attribute1 = new ArrayList<>();
                    List<String> delete_attribute2 = new ArrayList<>();
                    List<String> delete_attribute3 = new ArrayList<>();
                    List<String> delete_attribute4 = new ArrayList<>();
                    List<String> delete_attribute5 = new ArrayList<>();
                    List<String> delete_attribute6 = new ArrayList<>();
                    List<String> delete_attribute7 = new ArrayList<>();
                    List<String> delete_attribute8 = new ArrayList<>();
                    List<String> delete_attribute9 = new ArrayList<>();
                    List<String> delete_attribute10 = new ArrayList<>();
                    List<String> delete_systemTimestamp = new ArrayList<>();
                    List<String> delete_gvServiceUserId = new ArrayList<>();
                    List<String> delete_serverSyncTime = new ArrayList<>();

                    // Collected from every reply row, this list is the only column of the delete
                    // map.
                    List<String> laborCostId = new ArrayList<String>();


                    // One pass fills both the delete key list and, for N-flagged rows, the insert
                    // lists.
                    for (Map<String, Object> item : list) {
                        laborCostId.add(getReplaceStr("" + item.get("laborCostId")));


                        // The flag is turned into text before the test, so a missing flag becomes
                        // the text null and counts as not N.
                        if ("N".equals("" + item.get("deleteFlag"))) {

                            delete_laborCostId.add(getReplaceStr("" + item.get("laborCostId")));
                            delete_orgCode.add(getReplaceStr("" + item.get("orgCode")));
                            delete_customerId.add(getReplaceStr("" + item.get("customerId")));
                            delete_customerCode.add(getReplaceStr("" + item.get("customerCode")));
                            delete_modelCode.add(getReplaceStr("" + item.get("modelCode")));
                            delete_productCode.add(getReplaceStr("" + item.get("productCode")));
                            delete_technicalGradeCode.add(getReplaceStr("" + item.get("technicalGradeCode")));
                            delete_repairLevelCode.add(getReplaceStr("" + item.get("repairLevelCode")));
                            delete_repairCode.add(getReplaceStr("" + item.get("repairCode")));
                            delete_defectCode.add(getReplaceStr("" + item.get("defectCode")));
                            delete_laborCostTypeCode.add(getReplaceStr("" + item.get("laborCostTypeCode")));
                            delete_laborCost.add(getReplaceStr("" + item.get("laborCost")));
                            delete_deleteFlag.add(getReplaceStr("" + item.get("deleteFlag")));
                            delete_currencyCode.add(getReplaceStr("" + item.get("currencyCode")));
                            delete_attribute1.add(getReplaceStr("" + item.get("attribute1")));
                            delete_attribute2.add(getReplaceStr("" + item.get("attribute2")));
                            delete_attribute3.add(getReplaceStr("" + item.get("attribute3")));
                            delete_attribute4.add(getReplaceStr("" + item.get("attribute4")));
                            delete_attribute5.add(getReplaceStr("" + item.get("attribute5")));
                            delete_attribute6.add(getReplaceStr("" + item.get("attribute6")));
                            delete_attribute7.add(getReplaceStr("" + item.get("attribute7")));
                            delete_attribute8.add(getReplaceStr("" + item.get("attribute8")));
                            delete_attribute9.add(getReplaceStr("" + item.get("attribute9")));
                            delete_attribute10.add(getReplaceStr("" + item.get("attribute10")));
                            delete_systemTimestamp.add(getReplaceStr("" + item.get("systemTimestamp")));
                            delete_gvServiceUserId.add(getReplaceStr("" + item.get("gvServiceUserId")));
                            delete_serverSyncTime.add(getReplaceStr("" + item.get("serverSyncTime")));
                        }

                    }

                    
                    // Here the transaction opens only after the lists are built; a refused check
                    // discards them and stops.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    // Deletion is keyed on laborCostId alone, for every row in the reply.
                    Map<String, Object> deleteItem = new HashMap<>();
                    deleteItem.put("laborCostId", laborCostId);

                    Map<String, Object> insertItem = new HashMap<>();
                    insertItem.put("laborCostId", delete_laborCostId);
                    insertItem.put("orgCode", delete_orgCode);
                    insertItem.put("customerId", delete_customerId);
                    insertItem.put("customerCode", delete_customerCode);
                    insertItem.put("modelCode", delete_modelCode);
                    insertItem.put("productCode", delete_productCode);
                    insertItem.put("technicalGradeCode", delete_technicalGradeCode);
                    insertItem.put("repairLevelCode", delete_repairLevelCode);
                    insertItem.put("repairCode", delete_repairCode);
                    insertItem.put("defectCode", delete_defectCode);
                    insertItem.put("laborCostTypeCode", delete_laborCostTypeCode);
                    insertItem.put("laborCost", delete_laborCost);
                    insertItem.put("deleteFlag", delete_deleteFlag);
                    insertItem.put("currencyCode", delete_currencyCode);
                    insertItem.put("attribute1", delete_attribute1);
                    insertItem.put("attribute2", delete_attribute2);
                    insertItem.put("attribute3", delete_attribute3);
                    insertItem.put("attribute4", delete_attribute4);
                    insertItem.put("attribute5", delete_attribute5);
                    insertItem.put("attribute6", delete_attribute6);
                    insertItem.put("attribute7", delete_attribute7);
                    insertItem.put("attribute8", delete_attribute8);
                    insertItem.put("attribute9", delete_attribute9);
                    insertItem.put("attribute10", delete_attribute10);
                    insertItem.put("systemTimestamp", delete_systemTimestamp);
                    insertItem.put("gvServiceUserId", delete_gvServiceUserId);
                    insertItem.put("serverSyncTime", delete_serverSyncTime);





                    // Delete for all reply rows runs before the insert of the N-flagged ones, in
                    // one transaction.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_SVC_LABOR_COST_MST_ALL", null);
                    dbMgr.execQueryList("rwSvcLaborCostMst", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("RW_SVC_LABOR_COST_MST_ALL", null);
                    dbMgr.execQueryList("rwSvcLaborCostMst", insertQuery, insertItem);


                    // The next window is requested while cnt stays below pageCount.
                    if (cnt < pageCount) {
                        rwSvcLaborCostMst(map, cnt + 1, lastIndex, page, pageCount, rwSvcLaborCostMstFirstIndex, rwSvcLaborCostMstEndIndex);

                    } else {
                        // After the last page the table is stamped with serverTime and set to R,
                        // and syncRunQ7 follows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_svc_labor_cost_mst' ";
                        dbMgr.execQuery("rwSvcLaborCostMst", updateQuery);

                        syncRunQ7();
                    }

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }

                yUtil.Log("method : rwSvcLaborCostMst() end ");
            }

        });
    }

    /**
     * Last Q step: downloads rw_quality_type_management in one request when its row is at U,
     * rewrites it row by row, then hands over to the first enabled later stage; a skipped table
     * hands over at once.
     */
    public void syncRunQ7() {
        yUtil.Log("method : syncRunQ7() ");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "rw_quality_type_management" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds, like syncRunQ5.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveRepairMasterCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveRepairMasterCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                    int cnt7 = 7;
                    int cnt8 = 8;

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {
                        percent.put("Q", cnt7);

                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        List<Map<String, Object>> rw_quality_type_management_list = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"orgCode", "applyType", "enabledFlag"});

                        // Each reply row gets a delete built from its own map followed by an
                        // insert of the same map.
                        for (Map<String, Object> temp : rw_quality_type_management_list) {

                            String deleteQuery = SyncQuery.getSyncDeleteQuery("RW_QUALITY_TYPE_MANAGEMENT", temp);
                            dbMgr.execQuery("syncRunQ7", deleteQuery);

                            String insertQuery = SyncQuery.getSyncInsertQuery("RW_QUALITY_TYPE_MANAGEMENT", temp);
                            dbMgr.execQuery("syncRunQ7", insertQuery);

                        }

                        // The table is stamped with serverTime and set back to R inside the same
                        // transaction as its rows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'rw_quality_type_management' ";
                        dbMgr.execQuery("syncRunQ7", updateQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        percent.put("Q", cnt8);

                        /** Q 동기화 영역 종료 */
                        if (ready.containsKey("M") && ready.get("M")) {
                            syncRunM1();
                        } else if (ready.containsKey("P") && ready.get("P")) {
                            syncRunP1();
                        } else if (ready.containsKey("R") && ready.get("R")) {
                            syncPdaEncrypt1();
                        } else if (ready.containsKey("I") && ready.get("I")) {
                            syncRunI1();
                        }

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunQ7() end ");
                }
            });

        } else {
            // Skipped table: Q progress becomes 15 and the same stage hand-off follows as after a
            // download.
            percent.put("Q", 15);

            /** Q 동기화 영역 종료 */
            if (ready.containsKey("M") && ready.get("M")) {
                syncRunM1();
            } else if (ready.containsKey("P") && ready.get("P")) {
                syncRunP1();
            } else if (ready.containsKey("R") && ready.get("R")) {
                syncPdaEncrypt1();
            } else if (ready.containsKey("I") && ready.get("I")) {
                syncRunI1();
            }

            yUtil.Log("method : syncRunQ7() end ");
        }
    }


    /**
     * function name  : syncRunM1()
     */
    public void syncRunM1() {
        yUtil.Log("method : syncRunM1() ");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_model_mst" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // updateCheckCount stored the count under mc_model_mst, and a row at U implies that
            // key was set in this run.
            int lastIndex = updateList.get("mc_model_mst");
            int pageCount = lastIndex / page + 1;
            mcModelMst(map, 1, lastIndex, page, pageCount, 0, 0);

            percent.put("M", 10);

        } else {

            percent.put("M", 10);

            syncRunM2();
        }

        yUtil.Log("method : syncRunM1() end");
    }
    /**
     * Window bounds named for mc_model_mst; mcModelMst passes them as the next page's bounds.
     */
    int mcModelMstEndIndex;
    int mcModelMstFirstIndex;

    /**
     * Pages through mc_model_mst like the other paged steps, deleting by modelCode and inserting
     * all eight columns; after its last page the table is marked synced and syncRunM2 follows.
     */
    public void mcModelMst(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex){
        yUtil.Log("method : mcModelMst() ");

        rwSvcLaborCostMstFirstIndex = firstIndex;
        rwSvcLaborCostMstEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwSvcLaborCostMstFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwSvcLaborCostMstEndIndex + "]]></endIndex>";


        // M stage tables carry RetrieveSyncGetModuleCmd, which is swapped for the module URL in
        // the shared row map.
        if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Eight fields per reply row, from modelCode through product2Code.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"modelCode", "product3Code", "statusCode", "serviceTechnicalGradeCode",
                                    "newModelFlag", "brandCode", "dealerStockFlag", "product2Code"});


                    List<String> modelCode = new ArrayList<String>();
                    List<String> product3Code = new ArrayList<String>();
                    List<String> statusCode = new ArrayList<String>();
                    List<String> serviceTechnicalGradeCode = new ArrayList<String>();
                    List<String> newModelFlag = new ArrayList<String>();
                    List<String> brandCode = new ArrayList<String>();
                    List<String> dealerStockFlag = new ArrayList<String>();
                    List<String> product2Code = new ArrayList<String>();

                    // Both maps are created before the loop, and the puts inside it store the same
                    // list objects again on each row; with an empty reply the maps stay empty.
                    Map<String, Object> deleteItem = new HashMap<>();
                    Map<String, Object> insertItem = new HashMap<>();

                    for (Map<String, Object> item : list) {
                        modelCode.add(getReplaceStr("" + item.get("modelCode")));
                        product3Code.add(getReplaceStr("" + item.get("product3Code")));
                        statusCode.add(getReplaceStr("" + item.get("statusCode")));
                        serviceTechnicalGradeCode.add(getReplaceStr("" + item.get("serviceTechnicalGradeCode")));
                        newModelFlag.add(getReplaceStr("" + item.get("newModelFlag")));
                        brandCode.add(getReplaceStr("" + item.get("brandCode")));
                        dealerStockFlag.add(getReplaceStr("" + item.get("dealerStockFlag")));
                        product2Code.add(getReplaceStr("" + item.get("product2Code")));


                        // Only modelCode keys the delete for this table.
                        deleteItem.put("modelCode", modelCode);

                        insertItem.put("modelCode", modelCode);
                        insertItem.put("product3Code", product3Code);
                        insertItem.put("statusCode", statusCode);
                        insertItem.put("serviceTechnicalGradeCode", serviceTechnicalGradeCode);
                        insertItem.put("newModelFlag", newModelFlag);
                        insertItem.put("brandCode", brandCode);
                        insertItem.put("dealerStockFlag", dealerStockFlag);
                        insertItem.put("product2Code", product2Code);
                    }

                    // The transaction opens after parsing; a refused check stops the run with no
                    // change to the table.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    // Delete then insert against MC_MODEL_MST_ALL within this page's transaction.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_MODEL_MST_ALL", null);
                    dbMgr.execQueryList("mcModelMst", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("MC_MODEL_MST_ALL", null);
                    dbMgr.execQueryList("mcModelMst", insertQuery, insertItem);

                    // While windows remain the next page is requested from this listener.
                    if(cnt < pageCount) {
                        mcModelMst(map, cnt + 1, lastIndex, page, pageCount, mcModelMstFirstIndex, mcModelMstEndIndex);

                    } else {
                        // After the last page the table takes serverTime as SYNC_DATE and status
                        // R, then syncRunM2 follows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_model_mst' ";
                        dbMgr.execQuery("mcModelMst", updateQuery);

                        syncRunM2();
                    }

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }

                yUtil.Log("method : mcModelMst() end");
            }

        });
    }


    /**
     * function name  : syncRunM2()
     */
    public void syncRunM2() {
        yUtil.Log("method : syncRunM2()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_common_code" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                    int cnt7 = 7;
                    int cnt8 = 8;

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {

                        percent.put("M", cnt7);

                        // Thirteen fields per reply row are read into the lists below.
                        List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"attribute1", "attribute2", "attribute3", "attribute4",
                                        "attribute5", "commonClassCode", "commonCode", "commonCodeDesc",
                                        "defaultValueFlag", "deleteFlag", "requiredInputFlag", "sortPriority",
                                        "systemTimestamp"});


                        // These delete_ lists are filled from every reply row and feed both the
                        // delete and the insert maps.
                        List<String> delete_attribute1 = new ArrayList<String>();
                        List<String> delete_attribute2 = new ArrayList<String>();
                        List<String> delete_attribute3 = new ArrayList<String>();
                        List<String> delete_attribute4 = new ArrayList<String>();
                        List<String> delete_attribute5 = new ArrayList<String>();
                        List<String> delete_commonClassCode = new ArrayList<String>();
                        List<String> delete_commonCode = new ArrayList<String>();
                        List<String> delete_commonCodeDesc = new ArrayList<String>();
                        List<String> delete_defaultValueFlag = new ArrayList<String>();
                        List<String> delete_deleteFlag = new ArrayList<String>();
                        List<String> delete_requiredInputFlag = new ArrayList<String>();
                        List<String> delete_sortPriority = new ArrayList<String>();
                        List<String> delete_systemTimestamp = new ArrayList<String>();


                        // The transaction opens before the lists are filled; a refused check stops
                        // the run.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        for (Map<String, Object> item : list) {
                            delete_attribute1.add(getReplaceStr("" + item.get("attribute1")));
                            delete_attribute2.add(getReplaceStr("" + item.get("attribute2")));
                            delete_attribute3.add(getReplaceStr("" + item.get("attribute3")));
                            delete_attribute4.add(getReplaceStr("" + item.get("attribute4")));
                            delete_attribute5.add(getReplaceStr("" + item.get("attribute5")));
                            delete_commonClassCode.add(getReplaceStr("" + item.get("commonClassCode")));
                            delete_commonCode.add(getReplaceStr("" + item.get("commonCode")));
                            delete_commonCodeDesc.add(getReplaceStr("" + item.get("commonCodeDesc")));
                            delete_defaultValueFlag.add(getReplaceStr("" + item.get("defaultValueFlag")));
                            delete_deleteFlag.add(getReplaceStr("" + item.get("deleteFlag")));
                            delete_requiredInputFlag.add(getReplaceStr("" + item.get("requiredInputFlag")));
                            delete_sortPriority.add(getReplaceStr("" + item.get("sortPriority")));
                            delete_systemTimestamp.add(getReplaceStr("" + item.get("systemTimestamp")));
                        }


                        // Rows are matched for deletion by commonClassCode and commonCode
                        // together.
                        Map<String, Object> deleteItem = new HashMap<>();
                        deleteItem.put("commonClassCode", delete_commonClassCode);
                        deleteItem.put("commonCode", delete_commonCode);

                        // The insert map carries all thirteen columns for every reply row.
                        Map<String, Object> insertItem = new HashMap<>();
                        insertItem.put("attribute1", delete_attribute1);
                        insertItem.put("attribute2", delete_attribute2);
                        insertItem.put("attribute3", delete_attribute3);
                        insertItem.put("attribute4", delete_attribute4);
                        insertItem.put("attribute5", delete_attribute5);
                        insertItem.put("commonClassCode", delete_commonClassCode);
                        insertItem.put("commonCode", delete_commonCode);
                        insertItem.put("commonCodeDesc", delete_commonCodeDesc);
                        insertItem.put("defaultValueFlag", delete_defaultValueFlag);
                        insertItem.put("deleteFlag", delete_deleteFlag);
                        insertItem.put("requiredInputFlag", delete_requiredInputFlag);
                        insertItem.put("sortPriority", delete_sortPriority);
                        insertItem.put("systemTimestamp", delete_systemTimestamp);


                        // Delete then insert against MC_COMMON_CODE_ALL, both in the same
                        // transaction.
                        String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_COMMON_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM2", deleteQuery, deleteItem);

                        String insertQuery = SyncQuery.getSyncInsertQuery("MC_COMMON_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM2", insertQuery, insertItem);


                        // The table is stamped with serverTime and set to R before the commit
                        // check.
                        String mcCommonCodeQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_common_code' ";
                        dbMgr.execQuery("syncRunM2", mcCommonCodeQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        // Progress 8 is written only after a successful commit.
                        percent.put("M", cnt8);

                        syncRunM3();

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunM2() end");
                }
            });

        } else {
            // Skipped table: progress becomes 15 rather than the 7 and 8 of a download.
            percent.put("M", 15);

            syncRunM3();
        }
    }


    /**
     * function name  : syncRunM3()
     */
    public void syncRunM3(){
            yUtil.Log("method : syncRunM3() ");

            String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                    " WHERE TABLE_NAME='" + "mc_service_product_code" + "'" +
                    " AND SYNC_STATUS='U' ";
            List<Map<String, String>> data = dbMgr.select(findQuery);

            if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
                Map<String, String> map = data.get(0);
                // Single request without window bounds.
                String cmd =
                        "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                                "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


                if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                    map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
                }

                if (beginApiCheck() == false) {
                    syncStop();
                    return;
                } // api check

                NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                    @Override
                    public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                        int cnt7 = 7;
                        int cnt8 = 8;
                        String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                        if ("ISC0001".equalsIgnoreCase(code)) {

                            percent.put("M", cnt7);

                            // Three fields per reply row: code, name and group code.
                            List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                                            new String[]{"serviceProductCode", "serviceProductName", "serviceProductGroupCode"});


                            List<String> delete_serviceProductCode = new ArrayList<String>();
                            List<String> delete_serviceProductName = new ArrayList<String>();
                            List<String> delete_serviceProductGroupCode = new ArrayList<String>();


                            // The transaction opens before the lists are filled, so a refused
                            // check changes nothing.
                            if (beginTransCheck() == false) {
                                syncStop();
                                return;
                            }

                            // Every reply row contributes to all three lists, keeping them aligned
                            // by position.
                            for (Map<String, Object> item : list) {
                                delete_serviceProductCode.add(getReplaceStr("" + item.get("serviceProductCode")));
                                delete_serviceProductName.add(getReplaceStr("" + item.get("serviceProductName")));
                                delete_serviceProductGroupCode.add(getReplaceStr("" + item.get("serviceProductGroupCode")));
                            }


                            // Deletion is keyed on serviceProductCode alone.
                            Map<String, Object> deleteItem = new HashMap<>();
                            deleteItem.put("serviceProductCode", delete_serviceProductCode);

                            Map<String, Object> insertItem = new HashMap<>();
                            insertItem.put("serviceProductCode", delete_serviceProductCode);
                            insertItem.put("serviceProductName", delete_serviceProductName);
                            insertItem.put("serviceProductGroupCode", delete_serviceProductGroupCode);


                            // Delete then insert against MC_SERVICE_PRODUCT_CODE_ALL in one
                            // transaction.
                            String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_SERVICE_PRODUCT_CODE_ALL", null);
                            dbMgr.execQueryList("syncRunM3", deleteQuery, deleteItem);

                            String insertQuery = SyncQuery.getSyncInsertQuery("MC_SERVICE_PRODUCT_CODE_ALL", null);
                            dbMgr.execQueryList("syncRunM3", insertQuery, insertItem);



                            // The table is stamped with serverTime and set to R inside the same
                            // transaction.
                            String mcServiceProductCodeQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_service_product_code' ";
                            dbMgr.execQuery("syncRunM3", mcServiceProductCodeQuery);


                            if (endTransCheck() == false) {
                                syncStop();
                                return;
                            }


                            percent.put("M", cnt8);

                            syncRunM4();

                        } else {
                            syncStop();
                        }

                        yUtil.Log("method : syncRunM3() end");
                    }
                });
            } else{
                // Skipped table: progress 15 and straight on to syncRunM4.
                percent.put("M", 15);

                syncRunM4();
            }

        }

    /**
     * function name  : syncRunM4()
     */
    public void syncRunM4(){
        yUtil.Log("method : syncRunM4() ");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_product_code" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);

        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                    int cnt7 = 7;
                    int cnt8 = 8;

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {

                        percent.put("M", cnt7);

                        // Three fields per reply row: productCode, productName and
                        // serviceProductCode.
                        List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"productCode", "productName", "serviceProductCode"});


                        List<String> delete_productCode = new ArrayList<String>();
                        List<String> delete_productName = new ArrayList<String>();
                        List<String> delete_serviceProductCode = new ArrayList<String>();


                        // A refused transaction check stops the run before any row is changed.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        // The three lists grow together, one entry per reply row.
                        for (Map<String, Object> item : list) {
                            delete_productCode.add(getReplaceStr("" + item.get("productCode")));
                            delete_productName.add(getReplaceStr("" + item.get("productName")));
                            delete_serviceProductCode.add(getReplaceStr("" + item.get("serviceProductCode")));
                        }


                        // Deletion is keyed on productCode alone.
                        Map<String, Object> deleteItem = new HashMap<>();
                        deleteItem.put("productCode", delete_productCode);

                        Map<String, Object> insertItem = new HashMap<>();
                        insertItem.put("productCode", delete_productCode);
                        insertItem.put("productName", delete_productName);
                        insertItem.put("serviceProductCode", delete_serviceProductCode);


                        // Delete then insert against MC_PRODUCT_CODE_ALL within one transaction.
                        String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_PRODUCT_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM4", deleteQuery, deleteItem);

                        String insertQuery = SyncQuery.getSyncInsertQuery("MC_PRODUCT_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM4", insertQuery, insertItem);



                        // The table is stamped with serverTime and set to R before the commit
                        // check.
                        String mcProductCodeQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_product_code' ";
                        dbMgr.execQuery("syncRunM4", mcProductCodeQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        percent.put("M", cnt8);

                        syncRunM5();

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunM4() end ");
                }
            });
        } else{
            // Skipped table: progress 15 and straight on to syncRunM5.
            percent.put("M", 15);

            syncRunM5();
        }

    }

    /**
     * function name  : syncRunM5()
     */
    public void syncRunM5() {
        yUtil.Log("method : syncRunM5()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_dr_reason_code" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);

        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                    int cnt7 = 7;
                    int cnt8 = 8;

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {

                        percent.put("M", cnt7);

                        // Five fields per reply row are read.
                        List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"categoryCode", "upperLevelName", "returnReasonCode",
                                        "returnReasonDesc", "returnReasonContent"});


                        List<String> delete_categoryCode = new ArrayList<String>();
                        List<String> delete_upperLevelName = new ArrayList<String>();
                        List<String> delete_returnReasonCode = new ArrayList<String>();
                        List<String> delete_returnReasonDesc = new ArrayList<String>();
                        List<String> delete_returnReasonContent = new ArrayList<String>();



                        // The transaction opens before the lists are filled; a refused check stops
                        // the run.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        // Each reply row adds one value to each of the five lists.
                        for (Map<String, Object> item : list) {
                            delete_categoryCode.add(getReplaceStr("" + item.get("categoryCode")));
                            delete_upperLevelName.add(getReplaceStr("" + item.get("upperLevelName")));
                            delete_returnReasonCode.add(getReplaceStr("" + item.get("returnReasonCode")));
                            delete_returnReasonDesc.add(getReplaceStr("" + item.get("returnReasonDesc")));
                            delete_returnReasonContent.add(getReplaceStr("" + item.get("returnReasonContent")));
                        }


                        // Deletion is keyed on returnReasonCode alone.
                        Map<String, Object> deleteItem = new HashMap<>();
                        deleteItem.put("returnReasonCode", delete_returnReasonCode);

                        Map<String, Object> insertItem = new HashMap<>();
                        insertItem.put("fieldQualityGroupCode", delete_categoryCode);
                        insertItem.put("upperLevelName", delete_upperLevelName);
                        insertItem.put("returnReasonCode", delete_returnReasonCode);
                        insertItem.put("returnReasonDesc", delete_returnReasonDesc);
                        insertItem.put("returnReasonContent", delete_returnReasonContent);


                        // Delete then insert against MC_DR_REASON_CODE_ALL within one transaction.
                        String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_DR_REASON_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM5", deleteQuery, deleteItem);

                        String insertQuery = SyncQuery.getSyncInsertQuery("MC_DR_REASON_CODE_ALL", null);
                        dbMgr.execQueryList("syncRunM5", insertQuery, insertItem);



                        // The table is stamped with serverTime and set to R inside the
                        // transaction.
                        String mcDRReasonCodeQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_dr_reason_code' ";
                        dbMgr.execQuery("syncRunM5", mcDRReasonCodeQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        percent.put("M", cnt8);

                        syncRunM6();

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunM5() end");
                }
            });
        } else{
            // Skipped table: progress 15 and straight on to syncRunM6.
            percent.put("M", 15);

            syncRunM6();

            yUtil.Log("method : syncRunM5() end");
        }

    }

    /**
     * function name  : syncRunM6()
     */
    public void syncRunM6(){
        yUtil.Log("method : syncRunM6() ");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_tax_common" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);

        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {

                        // This step writes no intermediate progress; M is set to 15 only after the
                        // commit.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        List<Map<String, Object>> mc_tax_common = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"commonCode", "commonCodeDesc"});
                        // Each reply row gets a delete built from its own map followed by an
                        // insert of that map.
                        for (Map<String, Object> temp : mc_tax_common) {

                            String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_TAX_COMMON", temp);
                            dbMgr.execQuery("syncRunM6", deleteQuery);

                            String insertQuery = SyncQuery.getSyncInsertQuery("MC_TAX_COMMON", temp);
                            dbMgr.execQuery("syncRunM6", insertQuery);

                        }

                        // The table is stamped with serverTime and set to R in the same
                        // transaction.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_tax_common' ";
                        dbMgr.execQuery("syncRunM6", updateQuery);


                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        percent.put("M", 15);

                        syncRunM7();

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunM6() end");
                }
            });
        } else{
            // Skipped table: progress 15 and straight on to syncRunM7.
            percent.put("M", 15);

            syncRunM7();

            yUtil.Log("method : syncRunM6() end");
        }

    }

    /**
     * function name  : syncRunM7()
     */
    public void syncRunM7(){
        yUtil.Log("method : syncRunM7()");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "km_symp" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);

        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            int page = 1;
            // Taken from updateList without a null check, so the table must have had a changed-row
            // count in this run.
            int lastIndex = updateList.get("km_symp");
            // A count of 2 gives pageCount 3, so kmSymp is called for cnt 1, 2 and 3 before
            // syncRunM8.
            int pageCount = lastIndex / page + 1;
            kmSymp(map, 1, lastIndex, page, pageCount, 0, 0);

        } else{
            percent.put("M", 15);

            syncRunM8();
        }

        yUtil.Log("method : syncRunM7() end ");
    }
    /**
     * Window fields named for km_symp; kmSymp passes them as the next page's bounds.
     */
    int kmSympEndIndex;
    int kmSympFirstIndex;

    /**
     * Pages through km_symp like the other paged steps, deleting by sympSeq and inserting eleven
     * columns; after the last page the table is marked synced and syncRunM8 follows.
     */
    public void kmSymp(final Map map, final int cnt, final int lastIndex, final int page, final int pageCount, final int offset, final int firstIndex){
        yUtil.Log("method : kmSymp()  ");

        rwSvcLaborCostMstFirstIndex = firstIndex;
        rwSvcLaborCostMstEndIndex = cnt * page;

        String cmd =
                "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                        "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>" +

                        "<firstIndex><![CDATA[" + rwSvcLaborCostMstFirstIndex + "]]></firstIndex>" +
                        "<endIndex><![CDATA[" + rwSvcLaborCostMstEndIndex + "]]></endIndex>";


        // The module command name is swapped for its URL in the shared row map on the first page.
        if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
            map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
        }

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    // Eleven fields per reply row are read, from comCode through sympHit.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"comCode", "productCode", "sympCode", "subSympCode",
                                    "langCode", "value", "status", "deleteFlag",
                                    "sympSeq", "subSympType", "sympHit"});


                    List<String> delete_comCode = new ArrayList<String>();
                    List<String> delete_productCode = new ArrayList<String>();
                    List<String> delete_sympCode = new ArrayList<String>();
                    List<String> delete_subSympCode = new ArrayList<String>();
                    List<String> delete_langCode = new ArrayList<String>();
                    List<String> delete_value = new ArrayList<String>();
                    List<String> delete_status = new ArrayList<String>();
                    List<String> delete_deleteFlag = new ArrayList<String>();
                    List<String> delete_subSympType = new ArrayList<String>();
                    List<String> delete_sympHit = new ArrayList<String>();

                    // sympSeq is collected from every row and serves both as the delete key and as
                    // an insert column.
                    List<String> sympSeq = new ArrayList<String>();


                    // Created before the loop; the puts inside it re-store the same lists on each
                    // row, so an empty reply leaves both maps empty.
                    Map<String, Object> deleteItem = new HashMap<>();
                    Map<String, Object> insertItem = new HashMap<>();

                    // The transaction opens before the lists are filled; a refused check stops the
                    // run.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    for (Map<String, Object> item : list) {
                        delete_comCode.add(getReplaceStr("" + item.get("comCode")));
                        delete_productCode.add(getReplaceStr("" + item.get("productCode")));
                        delete_sympCode.add(getReplaceStr("" + item.get("sympCode")));
                        delete_subSympCode.add(getReplaceStr("" + item.get("subSympCode")));
                        delete_langCode.add(getReplaceStr("" + item.get("langCode")));
                        delete_value.add(getReplaceStr("" + item.get("value")));
                        delete_status.add(getReplaceStr("" + item.get("status")));
                        delete_deleteFlag.add(getReplaceStr("" + item.get("deleteFlag")));
                        delete_subSympType.add(getReplaceStr("" + item.get("subSympType")));
                        delete_sympHit.add(getReplaceStr("" + item.get("sympHit")));

                        sympSeq.add(getReplaceStr("" + item.get("sympSeq")));


                        // Only sympSeq keys the delete for this table.
                        deleteItem.put("sympSeq", sympSeq);

                        insertItem.put("comCode", delete_comCode);
                        insertItem.put("productCode", delete_productCode);
                        insertItem.put("sympCode", delete_sympCode);
                        insertItem.put("subSympCode", delete_subSympCode);
                        insertItem.put("langCode", delete_langCode);
                        insertItem.put("value", delete_value);
                        insertItem.put("status", delete_status);
                        insertItem.put("deleteFlag", delete_deleteFlag);
                        insertItem.put("sympSeq", sympSeq);
                        insertItem.put("subSympType", delete_subSympType);
                        insertItem.put("sympHit", delete_sympHit);
                    }

                    // Delete then insert against KM_SYMP_ALL within this page's transaction.
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("KM_SYMP_ALL", null);
                    dbMgr.execQueryList("kmSymp", deleteQuery, deleteItem);

                    String insertQuery = SyncQuery.getSyncInsertQuery("KM_SYMP_ALL", null);
                    dbMgr.execQueryList("kmSymp", insertQuery, insertItem);


                    // While cnt is below pageCount the next page is requested from this listener.
                    if (cnt < pageCount) {
                        kmSymp(map, cnt + 1, lastIndex, page, pageCount, kmSympFirstIndex, kmSympEndIndex);
                    } else {
                        // After the last page the table takes serverTime as SYNC_DATE and status
                        // R, then syncRunM8 follows.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'km_symp' ";
                        dbMgr.execQuery("kmSymp", updateQuery);

                        syncRunM8();
                    }

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                } else {
                    syncStop();
                }
                yUtil.Log("method : kmSymp() end ");
            }
        });
    }


    /**
     * function name  : syncRunM8()
     */
    public void syncRunM8(){
        yUtil.Log("method : syncRunM8()  ");

        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "mc_ship_method_code" + "'" +
                " AND SYNC_STATUS='U' ";
        List<Map<String, String>> data = dbMgr.select(findQuery);

        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);
            // Single request without window bounds.
            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            if ("RetrieveSyncGetModuleCmd".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveSyncGetModuleCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {

                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {


                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        List<Map<String, Object>> mcShipMethodCodeList = XmlUtil.getXmlList("" + returnData.res, "list",
                                new String[]{"corporationCode", "shipMethodCode", "shipMethodMeaning", "organizationCode"});
                        // Each reply row gets a delete built from its own map followed by an
                        // insert of that map.
                        for (Map<String, Object> temp : mcShipMethodCodeList) {

                            String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_SHIP_METHOD_CODE", temp);
                            dbMgr.execQuery("syncRunM8", deleteQuery);

                            String insertQuery = SyncQuery.getSyncInsertQuery("MC_SHIP_METHOD_CODE", temp);
                            dbMgr.execQuery("syncRunM8", insertQuery);

                        }

                        // The table is stamped with serverTime and set to R inside the
                        // transaction.
                        String updateQuery = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'mc_ship_method_code' ";
                        dbMgr.execQuery("syncRunM8", updateQuery);

                        percent.put("M", 15);

                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        /** M 동기화 영역 종료 */
                        if (ready.containsKey("P") && ready.get("P")) {
                            syncRunP1();
                        } else if (ready.containsKey("R") && ready.get("R")) {
                            syncPdaEncrypt1();
                        } else if (ready.containsKey("I") && ready.get("I")) {
                            syncRunI1();
                        } else {
                            syncStop();
                        }

                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncRunM8() end ");

                }
            });

        } else {
            percent.put("M", 15);

            /** M 동기화 영역 종료 */
            if (ready.containsKey("P") && ready.get("P")) {
                syncRunP1();
            } else if (ready.containsKey("R") && ready.get("R")) {
                syncPdaEncrypt1();
            } else if (ready.containsKey("I") && ready.get("I")) {
                syncRunI1();
            } else {
                // With no later stage enabled the run ends here and RUN_TIME takes the current
                // minute.
                syncStop();
            }

            yUtil.Log("method : syncRunM8() end ");
        }
    }


    /**
     * function name  : syncRunP1()
     */
    private static final String RetrieveUnusedRentalPartListCmd_URL = "/mobile/selectUnusedRentalPartList/retrieveList/mxp.do";

    /**
     * Downloads the unused rental parts list with an empty lastSyncData, so every call asks for
     * the full list. A reply with rows replaces REPAIR_PARTS_LIST in one transaction; an empty
     * reply leaves the local table as it was. Either way syncRunP2 follows.
     */
    public void syncRunP1() {
        yUtil.Log("method : syncRunP1()  ");

        // Unlike the Q and M tables, the table name and URL are fixed here and SYNC_TABLE_LIST is
        // not consulted.
        String cmd =
                "<lastSyncData><![CDATA[]]></lastSyncData>" +
                        "<tableName><![CDATA[" + "repair_parts_list" + "]]></tableName>";

        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody(RetrieveUnusedRentalPartListCmd_URL, cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {

                    // Twenty-six fields are read per reply row into the lists below.
                    List<Map<String, Object>> list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"amount", "availableQuantity", "collectionDate", "collectionPartsFlag",
                                    "collectionLimitDays", "deptGroupType", "employeeNumber", "partNo",
                                    "latestRentalDate", "locator", "organizationCode", "organizationId",
                                    "partNoDesc", "partNoSpec", "rentalLimitAmount", "rentalPeriod",
                                    "subinventoryCode", "transactionQuantity", "unitPrice", "usedQty",
                                    "uomCode", "gvServiceUserId", "serverSyncTime", "partsRepairLevelCode",
                                    "invoiceNo", "reusePartsFlag"});

                    // Only a non-empty reply touches the table; with zero rows the step goes
                    // straight to syncRunP2.
                    if(list.size() > 0){

                        percent.put("P", 15);

                        List<String> amount = new ArrayList<String>();
                        List<String> availableQuantity = new ArrayList<String>();
                        List<String> collectionDate = new ArrayList<String>();
                        List<String> collectionPartsFlag = new ArrayList<String>();
                        List<String> collectionLimitDays = new ArrayList<String>();
                        List<String> deptGroupType = new ArrayList<String>();
                        List<String> employeeNumber = new ArrayList<String>();
                        List<String> partNo = new ArrayList<String>();
                        List<String> latestRentalDate = new ArrayList<String>();
                        List<String> locator = new ArrayList<String>();
                        List<String> organizationCode = new ArrayList<String>();
                        List<String> organizationId = new ArrayList<String>();
                        List<String> partNoDesc = new ArrayList<String>();
                        List<String> partNoSpec = new ArrayList<String>();
                        List<String> rentalLimitAmount = new ArrayList<String>();
                        List<String> rentalPeriod = new ArrayList<String>();
                        List<String> subinventoryCode = new ArrayList<String>();
                        List<String> transactionQuantity = new ArrayList<String>();
                        List<String> unitPrice = new ArrayList<String>();
                        List<String> usedQty = new ArrayList<String>();
                        List<String> uomCode = new ArrayList<String>();
                        List<String> gvServiceUserId = new ArrayList<String>();
                        List<String> serverSyncTime = new ArrayList<String>();
                        List<String> partsRepairLevelCode = new ArrayList<String>();
                        List<String> invoiceNo = new ArrayList<String>();
                        List<String> reusePartsFlag = new ArrayList<String>();


                        // The transaction opens only once there are rows to write.
                        if (beginTransCheck() == false) {
                            syncStop();
                            return;
                        }


                        // Each reply row adds one escaped value to every one of the twenty-six
                        // lists.
                        for (Map<String, Object> item : list) {
                            amount.add(getReplaceStr("" + item.get("amount")));
                            availableQuantity.add(getReplaceStr("" + item.get("availableQuantity")));
                            collectionDate.add(getReplaceStr("" + item.get("collectionDate")));
                            collectionPartsFlag.add(getReplaceStr("" + item.get("collectionPartsFlag")));
                            collectionLimitDays.add(getReplaceStr("" + item.get("collectionLimitDays")));
                            deptGroupType.add(getReplaceStr("" + item.get("deptGroupType")));
                            employeeNumber.add(getReplaceStr("" + item.get("employeeNumber")));
                            partNo.add(getReplaceStr("" + item.get("partNo")));
                            latestRentalDate.add(getReplaceStr("" + item.get("latestRentalDate")));
                            locator.add(getReplaceStr("" + item.get("locator")));
                            organizationCode.add(getReplaceStr("" + item.get("organizationCode")));
                            organizationId.add(getReplaceStr("" + item.get("organizationId")));
                            partNoDesc.add(getReplaceStr("" + item.get("partNoDesc")));
                            partNoSpec.add(getReplaceStr("" + item.get("partNoSpec")));
                            rentalLimitAmount.add(getReplaceStr("" + item.get("rentalLimitAmount")));
                            rentalPeriod.add(getReplaceStr("" + item.get("rentalPeriod")));
                            subinventoryCode.add(getReplaceStr("" + item.get("subinventoryCode")));
                            transactionQuantity.add(getReplaceStr("" + item.get("transactionQuantity")));
                            unitPrice.add(getReplaceStr("" + item.get("unitPrice")));
                            usedQty.add(getReplaceStr("" + item.get("usedQty")));
                            uomCode.add(getReplaceStr("" + item.get("uomCode")));
                            gvServiceUserId.add(getReplaceStr("" + item.get("gvServiceUserId")));
                            serverSyncTime.add(getReplaceStr("" + item.get("serverSyncTime")));
                            partsRepairLevelCode.add(getReplaceStr("" + item.get("partsRepairLevelCode")));
                            invoiceNo.add(getReplaceStr("" + item.get("invoiceNo")));
                            reusePartsFlag.add(getReplaceStr("" + item.get("reusePartsFlag")));
                        }


                        Map<String, Object> insertItem = new HashMap<>();
                        insertItem.put("amount", amount);
                        insertItem.put("availableQuantity", availableQuantity);
                        insertItem.put("collectionDate", collectionDate);
                        insertItem.put("collectionPartsFlag", collectionPartsFlag);
                        insertItem.put("collectionLimitDays", collectionLimitDays);
                        insertItem.put("deptGroupType", deptGroupType);
                        insertItem.put("employeeNumber", employeeNumber);
                        insertItem.put("partNo", partNo);
                        insertItem.put("latestRentalDate", latestRentalDate);
                        insertItem.put("locator", locator);
                        insertItem.put("organizationCode", organizationCode);
                        insertItem.put("organizationId", organizationId);
                        insertItem.put("partNoDesc", partNoDesc);
                        insertItem.put("partNoSpec", partNoSpec);
                        insertItem.put("rentalLimitAmount", rentalLimitAmount);
                        insertItem.put("rentalPeriod", rentalPeriod);
                        insertItem.put("subinventoryCode", subinventoryCode);
                        insertItem.put("transactionQuantity", transactionQuantity);
                        insertItem.put("unitPrice", unitPrice);
                        insertItem.put("usedQty", usedQty);
                        insertItem.put("uomCode", uomCode);
                        insertItem.put("gvServiceUserId", gvServiceUserId);
                        insertItem.put("serverSyncTime", serverSyncTime);
                        insertItem.put("partsRepairLevelCode", partsRepairLevelCode);
                        insertItem.put("invoiceNo", invoiceNo);
                        insertItem.put("reusePartsFlag", reusePartsFlag);


                        // The whole table is cleared with one plain statement, then all rows are
                        // inserted through the column-list form; the delete is built for
                        // REPAIR_PARTS_LIST and the insert for REPAIR_PARTS_LIST_ALL.
                        String deleteQuery = SyncQuery.getSyncDeleteQuery("REPAIR_PARTS_LIST", null);
                        dbMgr.execQuery("syncRunP1", deleteQuery);

                        String insertQuery = SyncQuery.getSyncInsertQuery("REPAIR_PARTS_LIST_ALL", null);
                        dbMgr.execQueryList("syncRunP1", insertQuery, insertItem);



                        // A refused commit check rolls back both the clear and the insert.
                        if (endTransCheck() == false) {
                            syncStop();
                            return;
                        }

                        // Progress is set after the commit, then the chain continues with the CWO
                        // parts stock list.
                        percent.put("P", 10);

                        syncRunP2();

                    }else{
                        syncRunP2();
                    }



                    yUtil.Log("method : syncRunP1() end ");

                } else {
                    syncStop();
                }
            }
        });
    }

    /**
     * function name  : syncRunP2()
     */
    private static final String RetrieveRentalCWOPartsStockListCmd_URL = "/mobile/selectRentalCWOPartsStockList/retrieveList/mxp.do";

    /**
     * Downloads the CWO rental parts stock list in full and replaces
     * MC_RENTAL_CWO_PARTS_STOCK_MST: the table is cleared and every reply row inserted, so an
     * empty reply leaves it empty. Then syncRunP3 follows.
     */
    public void syncRunP2() {
        yUtil.Log("method : syncRunP2() ");


        // Full download: lastSyncData is empty and the table name is fixed.
        String cmd =
                "<lastSyncData><![CDATA[]]></lastSyncData>" +
                        "<tableName><![CDATA[" + "MC_RENTAL_CWO_PARTS_STOCK_MST" + "]]></tableName>";


        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody(RetrieveRentalCWOPartsStockListCmd_URL, cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {

                    // The transaction opens before parsing; a refused check stops the run.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    List<Map<String, Object>> mc_rental_cwo_parts_stock_mst = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"corporationCode", "departmentCode", "serviceUserId", "employeeNumber",
                                    "partNo", "serviceReceiptNo", "rentReqNo", "onhandQty", "availableQuantity",
                                    "requestQty", "deliveredQty", "receiptQty", "useQty", "partNoDesc",
                                    "partNoSpec", "collectionFlag", "collectionLimitDays", "collectionDate",
                                    "warrantyPeriodCode", "uomCode", "partsRepairLevelCode", "cwoFlag",
                                    "retailPrice", "unitPrice", "amount", "gvServiceUserId", "serverSyncTime",
                                    "gvServiceUserId", "serverSyncTime", "systemTimestamp"});

                    /*** MC_RENTAL_CWO_PARTS_STOCK_MST 동기화 (삭제후 insert) --- s * */

                    String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_RENTAL_CWO_PARTS_STOCK_MST", null);
                    // The table is cleared before any insert, so it ends up holding exactly the
                    // rows of this reply.
                    dbMgr.execQuery("syncRunP2", deleteQuery);
                    // Each reply row map is passed whole to SyncQuery to build its insert.
                    for (Map<String, Object> temp : mc_rental_cwo_parts_stock_mst) {

                        String insertQuery = SyncQuery.getSyncInsertQuery("MC_RENTAL_CWO_PARTS_STOCK_MST", temp);
                        dbMgr.execQuery("syncRunP2", insertQuery);

                    }
                    /*** MC_RENTAL_CWO_PARTS_STOCK_MST 동기화 (삭제후 insert) --- e ***/
                    /*** 트랜잭션 End --- s ***/

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    // Progress is written only after a successful commit.
                    percent.put("P", 15);

                    syncRunP3();
                    /*** 트랜잭션 End --- e ***/

                } else {
                    syncStop();
                }

                yUtil.Log("method : syncRunP2() end ");
            }
        });

    }

    /**
     * function name  : syncRunP3()
     */
    private static final String RetrieveRentalPartsStockListCmd_URL = "/mobile/selectRentalPartsStockList/retrieveList/mxp.do";

    /**
     * Last P step: replaces mc_rental_parts_stock_mst with the full server list in the same way as
     * syncRunP2, then starts R or I, whichever is enabled first.
     */
    public void syncRunP3() {
        yUtil.Log("method : syncRunP3() ");


        // Full download: lastSyncData is empty and the table name is fixed.
        String cmd =
                "<lastSyncData><![CDATA[]]></lastSyncData>" +
                        "<tableName><![CDATA[" + "mc_rental_parts_stock_mst" + "]]></tableName>";


        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check

        NetworkManager.getInstance().sendBody(RetrieveRentalPartsStockListCmd_URL, cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {

                    // The transaction opens before parsing; a refused check stops the run.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    List<Map<String, Object>> mc_rental_parts_stock_mst = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"corporationCode", "departmentCode", "serviceUserId", "employeeNumber",
                                    "partNo", "serviceReceiptNo", "rentReqNo", "onhandQty", "availableQuantity",
                                    "requestQty", "deliveredQty", "receiptQty", "useQty", "partNoDesc",
                                    "partNoSpec", "collectionFlag", "collectionLimitDays", "collectionDate",
                                    "warrantyPeriodCode", "uomCode", "partsRepairLevelCode", "cwoFlag",
                                    "retailPrice", "unitPrice", "amount", "gvServiceUserId", "serverSyncTime",
                                    "gvServiceUserId", "serverSyncTime", "systemTimestamp"});

                    /*** mc_rental_parts_stock_mst 동기화 (삭제후 insert) --- s * */
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("MC_RENTAL_PARTS_STOCK_MST", null);
                    // The table is cleared before the inserts, so after the commit it matches the
                    // reply.
                    dbMgr.execQuery("syncRunP3", deleteQuery);
                    // One insert statement per reply row, built by SyncQuery from the row map.
                    for (Map<String, Object> temp : mc_rental_parts_stock_mst) {

                        String insertQuery = SyncQuery.getSyncInsertQuery("MC_RENTAL_PARTS_STOCK_MST", temp);
                        dbMgr.execQuery("syncRunP3", insertQuery);

                    }
                    /*** mc_rental_parts_stock_mst 동기화 (삭제후 insert) --- e*/


                    /*** 트랜잭션 End --- s ***/
                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                    /*** 트랜잭션 End --- e ***/

                    percent.put("P", 10);

                    /** P 동기화 영역 종료 */
                    if (ready.containsKey("R") && ready.get("R")) {
                        // R is tested before I, the same order onEventBind uses.
                        syncPdaEncrypt1();
                    } else if (ready.containsKey("I") && ready.get("I")) {
                        syncRunI1();
                    }

                } else {
                    syncStop();
                }

                yUtil.Log("method : syncRunP3() end ");
            }
        });

    }

    /**
     * function name  : syncPdaEncrypt1()
     */
    public void syncPdaEncrypt1() {
        yUtil.Log("method : syncPdaEncrypt1() ");


        // No SYNC_STATUS filter here: the row is used whenever it exists, whatever
        // updateCheckCount set.
        String findQuery = "SELECT TABLE_NAME, SYNC_DATE, SYNC_CMD FROM SYNC_TABLE_LIST" +
                " WHERE TABLE_NAME='" + "pda_repair_res" + "'";
        List<Map<String, String>> data = dbMgr.select(findQuery);
        if (data.size() > 0 && yUtil.isNotEmpty(data.get(0).get("TABLE_NAME"))) {
            Map<String, String> map = data.get(0);

            String cmd =
                    "<lastSyncData><![CDATA[" + map.get("SYNC_DATE") + "]]></lastSyncData>" +
                            "<tableName><![CDATA[" + map.get("TABLE_NAME") + "]]></tableName>";


            // RetrieveGetRwReceiptInfo is swapped for its URL constant, which is declared further
            // down the class.
            if ("RetrieveGetRwReceiptInfo".equals(map.get("SYNC_CMD"))) {
                map.put("SYNC_CMD", RetrieveGetRwReceiptInfoCmd_URL);
            }

            if (beginApiCheck() == false) {
                syncStop();
                return;
            } // api check

            NetworkManager.getInstance().sendBody("" + map.get("SYNC_CMD"), cmd, new NetworkManager.NetworkManagerListener() {
                @Override
                public void onResponse(NetworkManager.NetworkManagerObean returnData) {

                    // cnt7 and cnt5 are fixed progress values written at this step.
                    int cnt7 = 7;
                    int cnt5 = 5;
                    String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                    if ("ISC0001".equalsIgnoreCase(code)) {

                        percent.put("Q", cnt7);


                        // The raw reply text is kept in pdaRepairResXml.
                        pdaRepairResXml = "" + returnData.res;


                        // The column list from getPDA_REPAIR_RES_Columns decides which fields each
                        // row map gets.
                        String[] pda_repair_res_Columns = getPDA_REPAIR_RES_Columns();

                        encryptList = XmlUtil.getXmlList("" + returnData.res, "list", pda_repair_res_Columns);
                        // distLength keeps the row count as parsed; yUtil.distanceList then
                        // reworks the list and encryptCount records its size afterwards, and that
                        // reworked list is what every later R step uses.
                        distLength = encryptList.size();
                        encryptList = yUtil.distanceList(encryptList);
                        encryptCount = encryptList.size();

                        yUtil.Log("asdf encryptList.size 111111111111111111111111111111111111111" + encryptList.size());
                        yUtil.Log("asdf encryptList.size 111111111111111111111111111111111111111" + encryptList.size());
                        yUtil.Log("asdf encryptList.size 111111111111111111111111111111111111111" + encryptList.size());

                        // With rows to process the encryption chain starts with cellularNo; with
                        // none it jumps to syncRunR2, and the merge in syncRunR1 does not run.
                        if (0 < encryptList.size()) {
                            List<String> cellularNoList = new ArrayList<String>();
                            percent.put("R", cnt5);

                            for (Map<String, Object> item : encryptList) {
                                // Empty values become --none-- before encryption, so every row
                                // yields exactly one ciphertext and positions stay aligned with
                                // encryptList.
                                cellularNoList.add(setEncryptNullData("" + item.get("cellularNo")));
                            }
                            // setEncryptData calls back before returning with one encrypted string
                            // per input in the same order, so index i of the callback list belongs
                            // to encryptList row i.
                            setEncryptData(cellularNoList, new encryptLocalDataCallBack() {
                                @Override
                                public void function(List list) {
                                    for (int i = 0; i < encryptList.size(); i++) {
                                        // The ciphertext overwrites the plain value in the same
                                        // row map, so later steps and the insert see only the
                                        // encrypted form.
                                        encryptList.get(i).put("cellularNo", "" + list.get(i));
                                    }
                                    percent.put("R", 3);

                                    // Each step calls the next from inside its callback, so the
                                    // seventeen steps run as one nested chain of calls.
                                    syncPdaEncrypt2();
                                }
                            });

                        } else {
                            // No rows to merge: the local PDA_REPAIR_RES table is left untouched
                            // and the chain moves to the filter list.
                            syncRunR2();
                        }
                    } else {
                        syncStop();
                    }

                    yUtil.Log("method : syncPdaEncrypt1() end ");
                }
            });
        } else {
            // No pda_repair_res entry in SYNC_TABLE_LIST: encryption and merge are skipped and
            // progress for R becomes 50.
            percent.put("R", 50);

            syncRunR2();
        }

    }

    /**
     * function name  : syncPdaEncrypt2()
     * description  : cellularNo 데이터 --------------  customerName 데이터 --------------
     */
    public void syncPdaEncrypt2() {
        yUtil.Log("method : syncPdaEncrypt2() ");

        List<String> customerName = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Gathers the column in row order so the callback's list lines up with encryptList.
            customerName.add(setEncryptNullData("" + item.get("customerName")));
        }

        // The callback writes each ciphertext back to the row at the same index.
        setEncryptData(customerName, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("customerName", "" + list.get(i));
                }


                // Progress for R is overwritten with 2 after each column step from here on.
                percent.put("R", 2);

                syncPdaEncrypt3();

                yUtil.Log("method : syncPdaEncrypt2() end");
            }
        });

    }

    /**
     * function name  : syncPdaEncrypt3()
     * description  : customerName 데이터 --------------  addressLine1Info 데이터 --------------
     */
    public void syncPdaEncrypt3() {
        // Encrypts addressLine1Info in every row, then continues with addressLine2Info.
        yUtil.Log("method : syncPdaEncrypt3()");

        List<String> addressLine1Info = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // A row with an empty addressLine1Info contributes --none--, so the stored value is
            // the ciphertext of that marker, not an empty string.
            addressLine1Info.add(setEncryptNullData("" + item.get("addressLine1Info")));
        }


        // One AES_Encode call per row, handed back as a list of the same length.
        setEncryptData(addressLine1Info, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("addressLine1Info", "" + list.get(i));
                }

                percent.put("R", 2);

                syncPdaEncrypt4();

                yUtil.Log("method : syncPdaEncrypt3() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt4()
     * description  : addressLine1Info 데이터 --------------  addressLine2Info 데이터 --------------
     */
    public void syncPdaEncrypt4() {
        // Encrypts addressLine2Info in every row, then continues with addressLine3Info.
        yUtil.Log("method : syncPdaEncrypt4() ");

        List<String> addressLine2Info = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // For three rows the list has three entries, and the callback writes entries 0, 1 and
            // 2 back to rows 0, 1 and 2.
            addressLine2Info.add(setEncryptNullData("" + item.get("addressLine2Info")));
        }

        // The callback loop runs over encryptList's size, which equals the size of the list
        // produced here.
        setEncryptData(addressLine2Info, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("addressLine2Info", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt5();

                yUtil.Log("method : syncPdaEncrypt4() end");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt5()
     * description  : addressLine2Info 데이터 --------------  addressLine3Info 데이터 --------------
     */
    public void syncPdaEncrypt5() {
        // Encrypts addressLine3Info in every row, then continues with address.
        yUtil.Log("method : syncPdaEncrypt5() ");

        List<String> addressLine3Info = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Empty values are replaced with --none-- before encryption, as in every step of the
            // chain.
            addressLine3Info.add(setEncryptNullData("" + item.get("addressLine3Info")));
        }

        setEncryptData(addressLine3Info, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("addressLine3Info", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt6();

                yUtil.Log("method : syncPdaEncrypt5() end ");
            }
        });

    }

    /**
     * function name  : syncPdaEncrypt6()
     * description  : addressLine3Info 데이터 --------------  address 데이터 --------------
     */
    public void syncPdaEncrypt6() {
        // Encrypts address in every row, then continues with postalCode; syncRunR1 later copies
        // this encrypted address into existing local rows.
        yUtil.Log("method : syncPdaEncrypt6() ");

        List<String> address = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // The column is gathered in row order so positions match encryptList.
            address.add(setEncryptNullData("" + item.get("address")));
        }

        setEncryptData(address, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("address", "" + list.get(i));
                }

                percent.put("R", 2);

                syncPdaEncrypt7();

                yUtil.Log("method : syncPdaEncrypt6() end ");
            }
        });


    }

    /**
     * function name  : syncPdaEncrypt7()
     * description  : address 데이터 --------------  postalCode 데이터 --------------
     */
    public void syncPdaEncrypt7() {
        // Encrypts postalCode in every row, then continues with cityName.
        yUtil.Log("method : syncPdaEncrypt7() ");

        List<String> postalCode = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Missing postal codes become the --none-- marker before encryption.
            postalCode.add(setEncryptNullData("" + item.get("postalCode")));
        }

        setEncryptData(postalCode, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("postalCode", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt8();

                yUtil.Log("method : syncPdaEncrypt7() end");
            }
        });


    }

    /**
     * function name  : syncPdaEncrypt8()
     * description  : postalCode 데이터 --------------  cityName 데이터 --------------
     */
    public void syncPdaEncrypt8() {
        // Encrypts cityName in every row, then continues with stateName.
        yUtil.Log("method : syncPdaEncrypt8() ");
        List<String> cityName = new ArrayList<String>();

        for (Map<String, Object> item : encryptList) {
            // A row with an empty cityName stores the ciphertext of --none-- rather than an empty
            // string.
            cityName.add(setEncryptNullData("" + item.get("cityName")));
        }

        setEncryptData(cityName, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("cityName", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt9();

                yUtil.Log("method : syncPdaEncrypt8() end ");
            }
        });


    }

    /**
     * function name  : syncPdaEncrypt9()
     * description  : cityName 데이터 --------------  stateName 데이터 --------------
     */
    public void syncPdaEncrypt9() {
        // Encrypts stateName in every row, then continues with phoneNo.
        yUtil.Log("method : syncPdaEncrypt9() ");

        List<String> stateName = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Values are gathered in row order and replaced positionally in the callback.
            stateName.add(setEncryptNullData("" + item.get("stateName")));
        }

        setEncryptData(stateName, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("stateName", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt10();

                yUtil.Log("method : syncPdaEncrypt9() end ");
            }
        });


    }

    /**
     * function name  : syncPdaEncrypt10()
     * description  : stateName 데이터 --------------  phoneNo 데이터 --------------
     */
    public void syncPdaEncrypt10() {
        // Encrypts phoneNo in every row, then continues with officePhoneNo.
        yUtil.Log("method : syncPdaEncrypt10() ");

        List<String> phoneNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Empty phone numbers become --none-- before encryption.
            phoneNo.add(setEncryptNullData("" + item.get("phoneNo")));
        }

        setEncryptData(phoneNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("phoneNo", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt11();

                yUtil.Log("method : syncPdaEncrypt10() ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt11()
     * description  : phoneNo 데이터 --------------  officePhoneNo 데이터 --------------
     */
    public void syncPdaEncrypt11() {
        // Encrypts officePhoneNo in every row, then continues with emailAddr.
        yUtil.Log("method : syncPdaEncrypt11() ");

        List<String> officePhoneNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // The list has one entry per row, keeping positions aligned for the write-back.
            officePhoneNo.add(setEncryptNullData("" + item.get("officePhoneNo")));
        }

        setEncryptData(officePhoneNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("officePhoneNo", "" + list.get(i));
                }

                percent.put("R", 2);

                syncPdaEncrypt12();

                yUtil.Log("method : syncPdaEncrypt11() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt12()
     * description  : officePhoneNo 데이터 --------------  emailAddr 데이터 --------------
     */
    public void syncPdaEncrypt12() {
        // Encrypts emailAddr in every row, then continues with warrantyExtensionCardNo.
        yUtil.Log("method : syncPdaEncrypt12() ");

        List<String> emailAddr = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Empty addresses become --none-- before encryption.
            emailAddr.add(setEncryptNullData("" + item.get("emailAddr")));
        }

        setEncryptData(emailAddr, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("emailAddr", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt13();

                yUtil.Log("method : syncPdaEncrypt12() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt13()
     * description  : emailAddr 데이터 --------------  warrantyExtensionCardNo 데이터 --------------
     */
    public void syncPdaEncrypt13() {
        // Encrypts warrantyExtensionCardNo in every row, then continues with contactName.
        yUtil.Log("method : syncPdaEncrypt13() ");

        List<String> warrantyExtensionCardNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Values are gathered in row order for the positional write-back.
            warrantyExtensionCardNo.add(setEncryptNullData("" + item.get("warrantyExtensionCardNo")));
        }

        setEncryptData(warrantyExtensionCardNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("warrantyExtensionCardNo", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt14();

                yUtil.Log("method : syncPdaEncrypt13() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt14()
     * description  : warrantyExtensionCardNo 데이터 --------------  contactName 데이터 --------------
     */
    public void syncPdaEncrypt14() {
        // Encrypts contactName in every row, then continues with contactPhoneNo.
        yUtil.Log("method : syncPdaEncrypt14() ");


        List<String> contactName = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Empty names become --none-- before encryption.
            contactName.add(setEncryptNullData("" + item.get("contactName")));
        }

        setEncryptData(contactName, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("contactName", "" + list.get(i));
                }

                percent.put("R", 2);

                syncPdaEncrypt15();

                yUtil.Log("method : syncPdaEncrypt14() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt15()
     * description  : contactName 데이터 --------------  contactPhoneNo 데이터 --------------
     */
    public void syncPdaEncrypt15() {
        // Encrypts contactPhoneNo in every row, then continues with warrantyCardNo.
        yUtil.Log("method : syncPdaEncrypt15() ");


        List<String> contactPhoneNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // One entry per row, in the order of encryptList.
            contactPhoneNo.add(setEncryptNullData("" + item.get("contactPhoneNo")));
        }

        setEncryptData(contactPhoneNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("contactPhoneNo", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt16();

                yUtil.Log("method : syncPdaEncrypt15() end");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt16()
     * description  : contactPhoneNo 데이터 --------------  warrantyCardNo 데이터 --------------
     */
    public void syncPdaEncrypt16() {
        // Encrypts warrantyCardNo in every row, then continues with cardApprovalNo.
        yUtil.Log("method : syncPdaEncrypt16() ");

        List<String> warrantyCardNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Empty card numbers become --none-- before encryption.
            warrantyCardNo.add(setEncryptNullData("" + item.get("warrantyCardNo")));
        }

        setEncryptData(warrantyCardNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("warrantyCardNo", "" + list.get(i));
                }


                percent.put("R", 2);

                syncPdaEncrypt17();

                yUtil.Log("method : syncPdaEncrypt16() end ");
            }
        });
    }

    /**
     * function name  : syncPdaEncrypt17()
     * description  : warrantyCardNo 데이터 --------------  cardApprovalNo 데이터 --------------
     */
    public void syncPdaEncrypt17() {
        // Last encryption step: encrypts cardApprovalNo in every row, then hands the fully
        // encrypted encryptList to syncRunR1.
        yUtil.Log("method : syncPdaEncrypt17() ");


        List<String> cardApprovalNo = new ArrayList<String>();
        for (Map<String, Object> item : encryptList) {
            // Values are gathered in row order for the positional write-back.
            cardApprovalNo.add(setEncryptNullData("" + item.get("cardApprovalNo")));
        }

        setEncryptData(cardApprovalNo, new encryptLocalDataCallBack() {
            @Override
            public void function(List list) {
                for (int i = 0; i < encryptList.size(); i++) {
                    encryptList.get(i).put("cardApprovalNo", "" + list.get(i));
                }


                percent.put("R", 2);

                // At this point all seventeen personal columns in encryptList hold ciphertext, so
                // the merge writes only encrypted values.
                syncRunR1();

                yUtil.Log("method : syncPdaEncrypt17() end ");
            }
        });
    }

    /**
     * function name  : syncRunR1()
     */
    public void syncRunR1() {
        yUtil.Log("method : syncRunR1() ");


        // All local receipt numbers are read first; the code then reads them under the key
        // SERVICERECEIPTNO.
        String distQuery = "SELECT serviceReceiptNo FROM pda_repair_res";
        List<Map<String, String>> local_serviceReceiptNo_list = dbMgr.select(distQuery);

        List<String> server_serviceReceiptNo_list = new ArrayList<String>();
        List<String> local_list_0 = new ArrayList<String>();


        // Server receipt numbers are taken from the encrypted rows; the receipt number itself is
        // not among the encrypted columns.
        for (Map<String, Object> item : encryptList) {
            server_serviceReceiptNo_list.add("" + item.get("serviceReceiptNo"));
        }

        for (Map<String, String> item : local_serviceReceiptNo_list) {
            local_list_0.add("" + item.get("SERVICERECEIPTNO"));
        }

        yUtil.Log("!!!!! local key : 시작");
        // Debug output only; it writes each local row to the log.
        if (local_serviceReceiptNo_list.size() > 0) {
            Map<String, String> item = local_serviceReceiptNo_list.get(0);
            for (Map<String, String> row : local_serviceReceiptNo_list) {
                String key = row.toString();
                yUtil.Log("!!!!! local key : " + key + " : " + item.get(key));
            }
        }

        List<String> local_list = local_list_0;
        List<String> server_list = server_serviceReceiptNo_list;

        // Server numbers missing locally are new: with server A, B and local B, C this gives A.
        List<String> insert_local = difference(server_list, local_list);
        // Server numbers that are not new exist on both sides: the same example gives B.
        List<String> same_local = difference(server_list, insert_local);
        // Local numbers the server no longer sends are removed: the same example gives C.
        List<String> remove_local = difference(local_list, server_list);

        for (int i = 0; i < local_list.size(); i++) {
            yUtil.Log("!!!! local serviceReceiptNo : " + local_list.get(i));
        }
        for (int i = 0; i < server_list.size(); i++) {
            yUtil.Log("!!!! server serviceReceiptNo : " + server_list.get(i));
        }
        for (int i = 0; i < remove_local.size(); i++) {
            yUtil.Log("!!!! remove serviceReceiptNo : " + remove_local.get(i));
        }


        yUtil.Log("!!! syncRunR1 : localDB " + local_serviceReceiptNo_list.size() + "server : " + server_serviceReceiptNo_list.size() + " insert " + insert_local.size() + " -  update : " + same_local.size() + " - remove : " + remove_local.size() + "distLength : " + distLength);

        // The transaction opens only after the three lists are worked out.
        if (beginTransCheck() == false) {
            syncStop();
            return;
        }


        /** remove 객체에 대한 삭제 --- s */
        for (String removeListSRN : remove_local) {
            // Each receipt number is quote-escaped before it goes into the delete.
            String removeQuery = "delete from PDA_REPAIR_RES where serviceReceiptNo = '" + getReplaceStr(removeListSRN) + "' ";
            dbMgr.execQuery("syncRunR1", removeQuery);
        }
        /** remove 객체에 대한 삭제 --- e */


        // 업데이트
        for (Map<String, Object> item : encryptList) {
            // Rows present on both sides get only the columns listed below overwritten; every
            // other local column keeps its value. Each server row is compared with every entry of
            // same_local.
            String server_serviceReceiptNo = "" + item.get("serviceReceiptNo");

            for (String update_temp : same_local) {
                if (update_temp.equals(server_serviceReceiptNo)) {
                    // svcStatusCode keeps REPR locally once set; any other local value is replaced
                    // by the server's status.
                    String updateQuery = "update PDA_REPAIR_RES\t\n" +
                            "set\t\n" +
                            "svcStatusCode          =case when svcStatusCode = 'REPR'\tthen 'REPR' else '" + getReplaceStr("" + item.get("svcStatusCode")) + "' end           \t\n" +

                            ",promiseDate \t        = '" + getReplaceStr("" + item.get("promiseDate")) + "'          \n" +
                            ",promiseTime \t        = '" + getReplaceStr("" + item.get("promiseTime")) + "'          \n" +
                            ",promiseTimeZoneId \t= '" + getReplaceStr("" + item.get("promiseTimeZoneId")) + "'    \n" +
                            ",promiseZoneName \t\t= '" + getReplaceStr("" + item.get("promiseZoneName")) + "'\t\t\n" +
                            ",cicConfirmFlag        = '" + getReplaceStr("" + item.get("cicConfirmFlag")) + "'\t\t\n" +
                            ",receiptDetail        \t= '" + getReplaceStr("" + item.get("receiptDetail")) + "'\t\t\n" +
                            ",address        \t\t= '" + getReplaceStr("" + item.get("address")) + "'\t\t\n" +
                            ",bookmark      \t\t= '" + getReplaceStr("" + item.get("BOOKMARK")) + "'\t\t\n" +
                            ",bookmarkUserId      \t\t= '" + getReplaceStr("" + item.get("bookmarkUserId")) + "'\t\t\n" +
                            ",holdCode      \t\t= '" + getReplaceStr("" + item.get("holdCode")) + "'\t\t\n" +
                            ",authClaimNo      \t\t= '" + getReplaceStr("" + item.get("authClaimNo")) + "'\t\t\n" +
                            ",visitConfirmCount\t\t= '" + getReplaceStr("" + item.get("visitConfirmCount")) + "'\t\t\n" +
                            "where serviceReceiptNo = '" + getReplaceStr("" + item.get("serviceReceiptNo")) + "'                   \t\n";


                    dbMgr.execQuery("syncRunR1", updateQuery);

                }
            }
        }


        // 추가
        for (Map<String, Object> item : encryptList) {
            // Only rows whose receipt number is in insert_local become inserts, built by SyncQuery
            // from the full encrypted row map.
            String server_serviceReceiptNo = "" + item.get("serviceReceiptNo");

            for (String insert_temp : insert_local) {
                if (insert_temp.equals(server_serviceReceiptNo)) {
                    String insertQuery = SyncQuery.getSyncInsertQuery("PDA_REPAIR_RES", item);

                    dbMgr.execQuery("syncRunR1", insertQuery);
                }
            }
        }

        // Progress for R is written before the cleanup and the commit check.
        percent.put("R", 5);

        // After the merge, parts, attached-file and defective-return rows whose receipt number is
        // no longer in PDA_REPAIR_RES are deleted in the same transaction.
        dbMgr.execQuery("syncRunR1", "delete from REPAIR_PARTS_RES \t  where SERVICE_RECEIPT_NO not in ( select serviceReceiptNo from PDA_REPAIR_RES )");

        dbMgr.execQuery("syncRunR1", "delete from ATTACHED_FILENO_LIST \t  where valueCode not in ( select serviceReceiptNo from PDA_REPAIR_RES )");

        dbMgr.execQuery("syncRunR1", "delete from DEFECTIVE_RETURN \t  where customerOrderNo not in ( select serviceReceiptNo from PDA_REPAIR_RES )");

        // pda_repair_res takes serverTime as SYNC_DATE and status R.
        String query = "UPDATE SYNC_TABLE_LIST SET SYNC_DATE = '" + serverTime + "', SYNC_STATUS='R' WHERE TABLE_NAME = 'pda_repair_res'";
        dbMgr.execQuery("syncRunR1", query);


        // A refused commit check rolls back the whole merge, including the deletions and the
        // status change.
        if (endTransCheck() == false) {
            syncStop();
            return;
        }

        // The filter list download follows only after a successful commit.
        syncRunR2();

        yUtil.Log("method : syncRunR1() end ");
    }

    /**
     * function name  : syncRunR2()
     */
    private static final String RetrieveGetRwReceiptInfoCmd_URL = "/mobile/selectGetRwReceiptInfo/retrieve/mxp.do";

    /**
     * Downloads the filter information list in full and replaces FILTER_INFO_LIST: the table is
     * cleared and every reply row inserted, then syncRunI1 runs. It is reached both after the
     * merge and when the merge was skipped.
     */
    public void syncRunR2() {
        yUtil.Log("method : syncRunR2() ");

        // Full download: empty lastSyncData and a fixed table name.
        String cmd =
                "<lastSyncData><![CDATA[]]></lastSyncData>" +
                        "<tableName><![CDATA[" + "filter_info_list" + "]]></tableName>";


        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check


        // The receipt-info URL is used with the filter_info_list table name in the body.
        NetworkManager.getInstance().sendBody(RetrieveGetRwReceiptInfoCmd_URL, cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {

                    // Progress for R is set as soon as the reply is accepted.
                    percent.put("R", 25);


                    // The transaction opens before parsing; a refused check stops the run.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }

                    List<Map<String, Object>> filterInfoList = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"requestSeq", "partNo", "partNoDesc", "primaryUomCode",
                                    "collectionPartFlag", "employeeNumber", "itemCode", "availableQuantity",
                                    "transactionQuantity", "filterQuantity", "unitPrice", "amount",
                                    "requestNo", "customerId", "serviceReceiptNo", "collectionFlag",
                                    "collectionLimitDays", "collectionDate", "warrantyPeriodCode", "partInWty"});

                    /*** FILTER_INFO_LIST 동기화 --- s * */
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("FILTER_INFO_LIST", null);
                    // The table is cleared first, so after the commit it holds exactly this
                    // reply's rows.
                    dbMgr.execQuery("syncRunR2", deleteQuery);
                    // One insert per reply row, built by SyncQuery from the row map.
                    for (Map<String, Object> temp : filterInfoList) {
                        String insertQuery = SyncQuery.getSyncInsertQuery("FILTER_INFO_LIST", temp);
                        dbMgr.execQuery("syncRunR2", insertQuery);

                    }
                    /*** FILTER_INFO_LIST 동기화 --- e * */


                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                    percent.put("P", 15);

                    // The in-transit parts list is always the last download of a run.
                    syncRunI1();

                } else {
                    syncStop();
                }

                yUtil.Log("method : syncRunR2() end");
            }
        });

    }


    /**
     * function name  : syncRunI1()
     */
    private static final String RetrieveIntransitShipPartListCmd_URL = "/mobile/selectIntransitShipPartList/retrieveList/mxp.do";

    /**
     * Final step: downloads the in-transit shipment list, replaces RENT_INTRANSIT_SHIP_R in full,
     * and then ends the run with syncStop whatever the reply code was.
     */
    public void syncRunI1() {
        // Full download: empty lastSyncData and a fixed table name.
        String cmd =
                "<lastSyncData><![CDATA[]]></lastSyncData>" +
                        "<tableName><![CDATA[" + "rent_intransit_ship_r" + "]]></tableName>";


        if (beginApiCheck() == false) {
            syncStop();
            return;
        } // api check


        // The fixed in-transit URL is used; SYNC_TABLE_LIST is not consulted.
        NetworkManager.getInstance().sendBody(RetrieveIntransitShipPartListCmd_URL, cmd, new NetworkManager.NetworkManagerListener() {
            @Override
            public void onResponse(NetworkManager.NetworkManagerObean returnData) {
                String code = XmlUtil.getFindValue("" + returnData.res, "dsMessage", "code");

                if ("ISC0001".equalsIgnoreCase(code)) {
                    percent.put("I", 50);


                    // The transaction opens before parsing; a refused check stops the run.
                    if (beginTransCheck() == false) {
                        syncStop();
                        return;
                    }


                    List<Map<String, Object>> rent_intransit_ship_r_list = XmlUtil.getXmlList("" + returnData.res, "list",
                            new String[]{"corporationCode", "requestType", "rentReqNo", "wmsOrderNo",
                                    "requestHeaderId", "requestLineId", "orderLineId", "organizationCode",
                                    "subinventoryCode", "locatorCode", "partNo", "partNoDesc",
                                    "requestQty", "deliveredQty", "receiptQty", "receiptDate", "transactionQty",
                                    "empNo", "description", "transactionFlag", "errorDescription", "attribute1",
                                    "attribute2", "attribute3", "attribute4", "attribute5", "attribute6",
                                    "attribute7", "attribute8", "attribute9", "attribute10", "attribute11",
                                    "attribute12", "attribute13", "attribute14", "attribute15"});

                    /*** RENT_INTRANSIT_SHIP_R 동기화 (삭제후 insert) --- s * */
                    String deleteQuery = SyncQuery.getSyncDeleteQuery("RENT_INTRANSIT_SHIP_R", null);
                    // The table is cleared before any insert, so it ends up matching this reply.
                    dbMgr.execQuery("syncRunI1", deleteQuery);
                    // One insert statement per reply row, built by SyncQuery from the row map.
                    for (Map<String, Object> temp : rent_intransit_ship_r_list) {

                        String insertQuery = SyncQuery.getSyncInsertQuery("RENT_INTRANSIT_SHIP_R", temp);
                        dbMgr.execQuery("syncRunI1", insertQuery);

                    }
                    /*** RENT_INTRANSIT_SHIP_R 동기화 (삭제후 insert) --- e ***/
                    /*** 트랜잭션 End --- s ***/

                    if (endTransCheck() == false) {
                        syncStop();
                        return;
                    }
                    /*** 트랜잭션 End --- e ***/

                    percent.put("I", 50);
                }
                syncStop(); //가장 나중에 실행됨 - sync 전체 완료후 동작
                yUtil.Log("method : syncRunI1() end 싱크끝");

            }
        });

    }


    /**
     * Doubles every single quote so the value can sit inside a SQL string literal, for example
     * O'Neil becomes O''Neil; a null argument becomes the text null, and the try only wraps the
     * replace call.
     */
    public static String getReplaceStr(Object value) {
        String result = "" + value;
        try {
            result = result.replace("'", "''");
        } catch (Exception e) {
        }
        return result;
    }


    // 서버 api 오류체크: 동기화를 계속해도 되면 true (다음 실행 시각을 3분 뒤로 설정)
    private boolean beginApiCheck() {
        yUtil.Log("####################### beginApiCheck! #######################");

        // stopCheck ends up true, the value callers treat as the go-ahead, only when SYNC_ONOFF is
        // ON and the app is not at once running, on top and showing a lit screen.
        boolean stopCheck = false;


        if ("ON".equalsIgnoreCase(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF))) {
            if (yUtil.isRunningApp() && yUtil.isTopActivity() && yUtil.isScreenOn()) {
                stopCheck = false;
            } else {
                stopCheck = true;
            }

        } else {
            stopCheck = false;
        }


        // Each passing check pushes RUN_TIME three minutes ahead in yyyyMMddHHmm form;
        // Calendar.add carries over, so three minutes after minute 58 lands on minute 01 of the
        // next hour.
        if (stopCheck) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, 3);

            AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.RUN_TIME.toString(), yUtil.getTime(cal, "yyyyMMddHHmm"));
        }

        return stopCheck;
    }


    // 트랜잭션 오류체크
    long sTime;

    /**
     * Applies the same SYNC_ONOFF and foreground test as beginApiCheck; only when it passes does
     * it open the database and begin a transaction. It records sTime for the duration log in
     * endTransCheck.
     */
    private boolean beginTransCheck() {
        yUtil.Log("####################### beginTransCheck! #######################");


        sTime = System.currentTimeMillis();

        boolean stopCheck = false;


        if ("ON".equalsIgnoreCase(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF))) {
            if (yUtil.isRunningApp() && yUtil.isTopActivity() && yUtil.isScreenOn()) {
                stopCheck = false;
            } else {
                stopCheck = true;
            }

        } else {
            stopCheck = false;
        }


        // On a refused check nothing is opened, so callers can stop without a rollback or close.
        if (stopCheck) {
            dbMgr.open();
            dbMgr.beginTran();

            return true;

        } else {
            return false;
        }
    }

    /**
     * Time at which endTransCheck last ran, used only for the duration log.
     */
    long eTime;

    /**
     * Repeats the same test at commit time: if sync was switched off or the user brought the app
     * forward since beginTransCheck, the work is rolled back instead of committed. The database is
     * closed on both paths.
     */
    private boolean endTransCheck() {
        yUtil.Log("####################### endTransCheck! #######################");


        eTime = System.currentTimeMillis();
        // Logs the milliseconds since the latest beginTransCheck; sTime is a single field, so only
        // the most recent begin is measured.
        yUtil.Log("##### transaction Time : " + (eTime - sTime));

        boolean stopCheck = false;


        if ("ON".equalsIgnoreCase(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF))) {
            if (yUtil.isRunningApp() && yUtil.isTopActivity() && yUtil.isScreenOn()) {
                stopCheck = false;
            } else {
                stopCheck = true;
            }

        } else {
            stopCheck = false;
        }


        if (stopCheck) {
            dbMgr.commit();

            dbMgr.close();

            return true;

        } else {
            dbMgr.rollback();

            dbMgr.close();

            return false;
        }

    }


    /**
     * Ends a run by writing the current minute, in yyyyMMddHHmm form, to RUN_TIME; it touches
     * neither the database nor the in-memory state.
     */
    private void syncStop() {
        yUtil.Log("####################### sync Stop! #######################");

        Calendar cal = Calendar.getInstance();
        AndSyncPlugin.setPref(AndSyncPlugin.PREF_KEY.RUN_TIME.toString(), yUtil.getTime(cal, "yyyyMMddHHmm"));
    }


    /**
     * The pda_repair_res rows after distanceList: filled by syncPdaEncrypt1, rewritten column by
     * column by the encryption steps and read by syncRunR1.
     */
    private ArrayList<Map<String, Object>> encryptList;
    /**
     * Raw XML of the last pda_repair_res reply.
     */
    String pdaRepairResXml = "";
    /**
     * Row count of encryptList after distanceList.
     */
    int encryptCount = 0;
    String pendingMessage = "";
    /**
     * Row count of the pda_repair_res reply before distanceList, logged in syncRunR1.
     */
    int distLength = 0;


    /**
     * Returns --none-- for any value that yUtil.isNotEmpty rejects and the input unchanged
     * otherwise, so every position yields something to encrypt.
     */
    public static String setEncryptNullData(String str) {
        String result = str;
        if (!yUtil.isNotEmpty(str)) {
            result = "--none--";
        }
        return result;
    }

    /**
     * Encrypts the string form of each element with AES256Cipher.AES_Encode and passes the whole
     * list to the callback before returning; the result has the same length and order as the
     * input. With a null callback it does nothing.
     */
    public void setEncryptData(List list, encryptLocalDataCallBack callback) {
        if (callback == null) {
            return;
        }

        List<String> result = new ArrayList<String>();

        for (Object str : list) {
            result.add(AES256Cipher.AES_Encode("" + str));
        }

        callback.function(result);

    }

    /**
     * Receives the encrypted list from setEncryptData; the encryption steps use it to write values
     * back by position.
     */
    public interface encryptLocalDataCallBack {
        void function(List list);
    }

    /**
     * Returns keys1 minus keys2: each entry of keys2 removes at most one matching element. For
     * keys1 A, B, B, C and keys2 B the result is A, B, C. Both inputs are copied first, so neither
     * argument changes.
     */
    public List<String> difference(List<String> keys1, List<String> keys2) {
        List<String> inserts = new ArrayList<String>(keys1);
        List<String> deletes = new ArrayList<String>(keys2);

        itemdel:
        for (String ss2 : deletes) {
            for (String ss1 : inserts) {
                // A match ignores surrounding whitespace and letter case.
                if (ss2.trim().equalsIgnoreCase(ss1.trim())) {
                    // continue itemdel moves to the next key as soon as one element is removed, so
                    // the inner loop never goes on over a list it has just changed.
                    inserts.remove(ss2);
                    continue itemdel;
                }
            }
        }


        return inserts;
    }


    /**
     * Gates the start of a run: sync must be ON, the stored login parameters must decrypt to
     * something non-empty, the server URL and database file name must be set, the database must
     * exist, and the user must not be in the app with the screen on. Each failure is logged and
     * returns false.
     */
    public static boolean isCheckSyncStart() {

        String login_param_s = "";

        try {
            // Decryption happens only for a stored value; any exception is printed and leaves
            // login_param_s empty, which fails the check below.
            if (AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.LOGIN_PARAM) != null && AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.LOGIN_PARAM) != "") {
                login_param_s = AES256Cipher.AES_Decode(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.LOGIN_PARAM));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sync switched off refuses the run before any other test.
        if (!"ON".equalsIgnoreCase(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SYNC_ONOFF))) {
            yUtil.Log("sync off");
            return false;
        }

        if (yUtil.isNotEmpty(login_param_s) == false) {
            yUtil.Log("login param is undefind.");
            return false;
        }

        if (yUtil.isNotEmpty(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SERVER_URL)) == false) {
            yUtil.Log("server info is undefind.");
            return false;
        }

        if (yUtil.isNotEmpty(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.DB_FILENAME)) == false) {
            yUtil.Log("databases name is undefind.");
            return false;
        }

        // SyncDBManager.isCheckDB reports whether the database is there; without it no step could
        // read SYNC_LIST.
        if (SyncDBManager.isCheckDB() == false) {
            yUtil.Log("databases is not exist.");
            return false;
        }

        //app & activty & screen
        if (yUtil.isRunningApp() && yUtil.isTopActivity() && yUtil.isScreenOn()) {
            // The run is refused while the user is in the app with the screen on; beginApiCheck
            // applies the same test to stop a run already under way.
            yUtil.Log("app is running and screen On.");
            return false;
        }


        return true;
    }


    /**
     * Names of the fields read from each pda_repair_res reply row; the same names are the map keys
     * that the encryption steps overwrite, that syncRunR1 reads for its update, and that SyncQuery
     * receives for its insert.
     */
    private String[] getPDA_REPAIR_RES_Columns() {    //pda_repair_res query function으로 따로 생성

        // A new array is built on each call, so the caller may change it freely; the BOOKMARK
        // entry is upper case, matching the key syncRunR1 reads.
        String[] pda_repair_res_Columns = {"address", "addressLine1Info", "addressLine2Info", "addressLine3Info", "addressSeqNo", "ascRepairRemarkDesc", "brandCode", "cancelReasonCode", "cityName", "completionTime", "completionTimestamp", "contactName", "contactPhoneNo", "corporationCode", "countryCode", "currencyCode", "customerName", "customerNo", "customerTypeCode", "deliveryDate", "deliveryFlag", "emailAddr", "endUserDeliveryDate", "mobileOperatorCode", "modelCode", "originalBoardPartNo", "pendingReasonCode", "pendingReasonDesc", "phoneNo", "postalCode", "primaryConditionCode", "primaryDefectCode", "primaryRepairCode", "primarySymptom1Code", "primarySymptom2Code", "productCode", "productSymptomDesc", "promiseDate", "promiseTime", "promiseTimeZoneId", "promiseZoneName", "purchaseDate", "purchaseEvidenceDocNo", "receiptDate", "receiptDetail", "receiptSymptomCode", "receiptSymptomDesc", "receiptTime", "receiptTimestamp", "receiptTypeCode", "receiptUserId", "receiptUserName", "referenceNo", "repairLevelCode", "replacementModelCode", "reqFreightTxnAmount", "reqIncentiveTxnAmount", "reqLaborCostTxnAmount", "reqMaterialTxnAmount", "reqNetAmount", "reqOtherTxnAmount", "reqPartsTaxTxnAmount", "reqPartsTxnAmount", "reqTaxTxnAmount", "reqTotalAmount", "requestDate", "requestTime", "requestTimestamp", "requestTimeZoneId", "requestTimeZoneName", "reqVisitTxnAmount", "serialNo", "technicalGradeCode", "serviceDepartmentCode", "serviceDepartmentName", "serviceDepartmentPhoneNo", "serviceEngineerCode", "serviceEngineerName", "serviceProductCode", "serviceProductGroupCode", "serviceProductName", "serviceReceiptNo", "serviceSupplierCode", "serviceTypeCode", "socialSecurityNo", "specialCustomerTypeCode", "startTime", "startTimestamp", "stateCode", "svcEngrForwardingContent", "svcStatusCode", "svcType", "swapReasonCode", "swapTypeCode", "transferSeqNo", "transferStatusCode", "warehouseTypeCode", "warrantyCardNo", "warrantyExtensionCardNo", "warrantyFlag", "gvServiceUserId"
                , "cellularNo", "dealerCode", "dealerName", "dealerReceiptDate", "dealerStockFlag", "technicalFindingDesc", "callFlag", "callDate", "ascClaimNo", "tax1Code", "tax1Rate", "tax2Code", "tax2Rate", "officePhoneNo"
                , "creditCardNo", "cardApprovalNo", "periodYyyymm", "specialClaimCode", "cvsNumber", "cardOwnerName", "cardCompanyCode", "ilCallType", "ilDistanceTypeCode", "tcrDate", "paymentMethodCode", "differenceReasonCode"
                , "apprvTotalAmount", "apprvNetAmount", "stateName", "legalInvoiceNo", "approvalCode", "apprvFreightTxnAmount", "apprvLaborCostTxnAmount", "apprvVisitTxnAmount", "apprvOtherTxnAmount", "apprvTaxTxnAmount", "apprvIncentiveTxnAmount", "apprvPartsTxnAmount", "apprvPartsTaxTxnAmount", "apprvMaterialTxnAmount", "detailSymptomCode", "detailSymptomDesc", "ctaFlag", "legalSerialNo", "cpfNo", "notaInvoiceNo", "receiptNotaNo", "issueNotaNo"
                , "rpsNo", "purchasePrice", "cicConfirmFlag", "esnImeiNo", "newEsnImeiNo", "hcpRequestNo", "hcpCustomerId", "contractLine", "contractStartDate", "contractEndDate", "visitTimes", "barcodeScanFlag", "visitConfirmFlag", "visitConfirmDate", "tranPromiseDate", "tranPromiseTime", "tranPromiseTimeZoneId", "tranPromiseZoneName", "precompleteConfirmDate", "precompleteConfirmFlag", "authClaimNo", "collectionType", "ewDispatchNo", "oldModuleSerialNo", "newModuleSerialNo", "tRecordUrl", "circuit1No"
                , "circuit2No", "circuit3No", "visitConfirmCount", "timbreTaxAmount", "tierCode", "priorityFlag", "technicianNotice", "calculatedMiles", "mileageAmounts", "mileageLaborAmount", "BOOKMARK", "bookmarkUserId", "holdCode"};

        // The order here is the order passed to XmlUtil.getXmlList for each row.
        return pda_repair_res_Columns;

    }


}
