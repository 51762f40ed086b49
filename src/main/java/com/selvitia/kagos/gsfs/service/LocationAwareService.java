/*
 * Runs a foreground Android service that tags stored location fixes with work and rest status and
 * reports them to a server through PPInterface. onStartService keeps the auth token, device id and
 * report URL in the WorkStatus singleton, creates the database helpers and posts the notification.
 * onStartLocationAwareService builds PPInterface from those values, schedules the batching timer,
 * purges week-old sent rows and records a start event. Rows move from N (unsent) to P (sent by the
 * timer) to Y (confirmed by the server). onStopLocationAwareService flushes all N and P rows and
 * records an end event.
 */
package com.selvitia.kagos.gsfs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selvitia.kagos.gsfs.interfaces.PPInterface;
import com.selvitia.kagos.gsfs.interfaces.callback.InterfaceCallback;
import com.selvitia.kagos.gsfs.util.WorkStatus;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.location.LocationCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.database.location.LocationDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.database.log.ErrorLogDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.locationaware.service.abstracts.AbstractLocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocationAwareService extends AbstractLocationService {

    private String LOG_TAG = LocationAwareService.class.getSimpleName();

    private String NOTIFICATION_CHANNEL_ID = "LOCATION_CHANNEL";
    private int NOTIFICATION_ID = 1001;

    /**
     * Created in onStartLocationAwareService and cancelled and set to null in
     * onStopLocationAwareService, so it is null whenever no periodic send is scheduled.
     */
    private Timer networkErrorReSendLocationInfoTimer = null;

    private String interfaceUrl = null;

    /**
     * Built from WorkStatus values in onStartLocationAwareService; both sendLocationInfo overloads
     * call it, so they depend on that method having run first.
     */
    private PPInterface ppInterface = null;

    /**
     * Created in onStartService and shared with the timer task, which reaches these helpers
     * through its service reference.
     */
    private LocationDbHelper locationDbHelper = null;
    private ErrorLogDbHelper errorLogDbHelper = null;

    @Override
    public int onStartService(Intent intent, int flags, int startId) {

        // The values go into the WorkStatus singleton so that onStartLocationAwareService can read
        // them back when it builds PPInterface.
        String authToken = intent.getStringExtra("authToken");
        WorkStatus.getInstance().setAuthToken(authToken);

        String deviceId = intent.getStringExtra("deviceId");
        WorkStatus.getInstance().setDeviceId(deviceId);

        // 위치 이슈 제보 url
        String interfaceUrl = intent.getStringExtra("interfaceUrl");
        WorkStatus.getInstance().setInterfaceUrl(interfaceUrl);

        Log.getInstance().print(LOG_TAG, "==> intent.getStringExtra(\"interfaceUrl\")    : " + interfaceUrl);
        Log.getInstance().print(LOG_TAG, "==> WorkStatus.getInstance().getInterfaceUrl() : " + WorkStatus.getInstance().getInterfaceUrl());

        // Every other method here reads these helpers, so they rely on onStartService having run
        // before them.
        locationDbHelper = new LocationDbHelper(getApplicationContext());
        errorLogDbHelper = new ErrorLogDbHelper(getApplicationContext());

        // From Android O a notification must name an existing channel, so the channel is created
        // before the notification built with that channel id is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            android.app.Notification.Builder builder = new android.app.Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Location Aware Service")
                    .setContentText("Gathering location information")
                    .setAutoCancel(false);

            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Location Aware Service",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Gathering location information");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists updates it instead of failing, so this
            // can run on every start.
            notificationManager.createNotificationChannel(channel);

            Notification foregroundNotification = builder.build();

            if (foregroundNotification != null) {
                // Keeps the service in the foreground with this notification showing, under the
                // fixed id 1001.
                startForeground(NOTIFICATION_ID, foregroundNotification);
            }
        } else {

            // Before O there are no channels, so the compat builder is used and the priority is
            // set on the notification itself.
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this)
                    .setContentTitle("Location Aware Service")
                    .setContentText("Gathering location information")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(false);

            Notification foregroundNotification = builder.build();

            if (foregroundNotification != null) {
                startForeground(NOTIFICATION_ID, foregroundNotification);
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onBindService(Intent intent) { }

    @Override
    public void onStartLocationAwareService(LocationParam locationParam) {
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : !!!!!");

        String deviceId = WorkStatus.getInstance().getDeviceId();
        String authToken = WorkStatus.getInstance().getAuthToken();
        String intfcUrl = WorkStatus.getInstance().getInterfaceUrl();

        // Recreated on each start, so a changed URL, device id or token takes effect.
        ppInterface = new PPInterface(intfcUrl, deviceId, authToken);

        // 보고주기 시간의 절반시간을 기준으로 Interval함
        SendLocationInfoTimerTask sendLocationInfoTimerTask = new SendLocationInfoTimerTask(this);

        // Timer runs the task on its own background thread. The first run comes after half the
        // reporting interval, then one every full interval; for 60000 ms that is 30000, 90000,
        // 150000 ms and so on.
        networkErrorReSendLocationInfoTimer = new Timer();
        networkErrorReSendLocationInfoTimer.schedule(sendLocationInfoTimerTask, locationParam.getIntervalForReporting() / 2L, locationParam.getIntervalForReporting());

        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : Delete Location History : Start : !!!!!");
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : Delete Location History : Select Delete History : Start : !!!!!");
        long currentTimeMillis = System.currentTimeMillis();
        // Seven days is 24*60*60*1000*7 = 604800000 ms, which still fits in an int, so the cut-off
        // is one week before now.
        long removeTimeMillis = currentTimeMillis - (24 * 60 * 60 * 1000 * 7);

        long id = 0;
        String isSend = "Y";
        // The rows found with the same cut-off and flag are only logged; deletion below is keyed
        // on the cut-off and on Y, the flag set once the server confirms a row.
        ArrayList<LocationResult> locationResultHistoryList = locationDbHelper.selectInfo(id, removeTimeMillis, isSend);
        for (int i = 0; i < locationResultHistoryList.size(); i++) {
            LocationResult locationResultHistory = locationResultHistoryList.get(i);
            Log.getInstance().print(LOG_TAG, "==> LocationAwareService : Delete Location History : locationResultHistory : " + locationResultHistory.toString());
        }
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : Delete Location History : Select Delete History : End : !!!!!");

        locationDbHelper.deleteHistoryInfo(removeTimeMillis, isSend);
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : Delete Location History : End : !!!!!");

        // Read after the purge; the check below uses it so that a repeated start in the same work
        // session records no second start event.
        String workStatus = WorkStatus.getInstance().getWorkStatus();
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : WorkStatus : " + workStatus);

        // If WorkStatus already says work started, neither the start record is sent nor
        // startLocationAwareService called from here.
        if (WorkStatus.STATUS_WORK_START.equals(workStatus) == false) {
            // Location updates are started only inside this callback, after the latest fix has
            // been stored as the start event and sent.
            getLocationAwareManager().getLastLocation(new LocationCallbackListener() {
                @Override
                public void onGetLocation(LocationResult locationResult) {
                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : LocationResult : " + locationResult.toString());

                    WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_WORK_START);

                    locationResult.setActionStatus(WorkStatus.STATUS_LOCATION_EVENT);
                    locationResult.setJobStatus(WorkStatus.STATUS_WORK_START);
                    locationResult.setStatus("LRS0006"); // 서비스 시작

                    // 서비스 시작
                    locationDbHelper.updateWorkStatusInfo(locationResult.getId(), locationResult.getActionStatus(), locationResult.getJobStatus(), locationResult.getStatus());
                    LocationResult locationResultTemp = locationDbHelper.selectInfoForId(locationResult.getId());
                    if (locationResultTemp != null) {
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : updateWorkStatusInfo : data : " + locationResultTemp.toString());
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : updateWorkStatusInfo : send : " + locationResultTemp.getIsSend());
                    }

                    // Sent on its own so the start event does not wait for the next timer batch.
                    sendLocationInfo(locationResult);

                    startLocationAwareService(locationParam);

                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : WorkStatus : AFTER " + WorkStatus.getInstance().getWorkStatus());
                }
            });
        }
    }

    @Override
    public void onStopLocationAwareService() {
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStopLocationAwareService() : !!!!!");

        // Stops updates and removes the foreground notification; the status is read afterwards to
        // decide whether an end event is still needed.
        stopLocationAwareService();
        stopForeground(true);

        String workStatus = WorkStatus.getInstance().getWorkStatus();
        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStopLocationAwareService() : WorkStatus : " + workStatus);

        // Cancelling first means no further scheduled run starts while the flush below sends the
        // same rows.
        if (networkErrorReSendLocationInfoTimer != null) {
            networkErrorReSendLocationInfoTimer.cancel();
            networkErrorReSendLocationInfoTimer = null;
        }

        {
            // 미전송, 또는 전송처리가 실패된 정보들을 재전송처리 함.
            ArrayList<LocationResult> unsentResults = locationDbHelper.selectInfoForSend("N");
            // P rows were handed to the server by the timer task but never confirmed, for example
            // after a failed reply, so they are retried here together with N rows.
            ArrayList<LocationResult> batchedResults = locationDbHelper.selectInfoForSend("P");

            ArrayList<LocationResult> locationResultHistoryList = new ArrayList<>();
            locationResultHistoryList.addAll(unsentResults);
            locationResultHistoryList.addAll(batchedResults);

            Log.getInstance().print(LOG_TAG, "==> SendLocationInfoTimerTask : run() : locationResultHistoryList : size : " + locationResultHistoryList.size());
            // Batches here hold up to 10 index positions, against 100 in the timer task; unlike
            // there, rows are not marked P first and REST_ING rows are not held back.
            int maxCount = 10;
            ArrayList<LocationResult> locationResultList = null;

            HashMap<String,ArrayList<LocationResult>> sendlocationResultListMap = new HashMap<>();

            for (int ii = 0; ii < locationResultHistoryList.size(); ii++) {
                LocationResult locationResultHistory = locationResultHistoryList.get(ii);
                Log.getInstance().print(LOG_TAG, "==> SendLocationInfoTimerTask : run() : locationResultHistory : " + locationResultHistory.toString());

                // Rows still missing an action or job status are skipped and never sent.
                if (locationResultHistory.getActionStatus() == null || locationResultHistory.getJobStatus() == null) {
                    continue;
                }

                // A new batch starts at each multiple of maxCount or at the first kept row, keyed
                // by its index. With 25 kept rows, keys 0, 10 and 20 hold 10, 10 and 5 rows;
                // skipped rows still use up index positions, so a batch can hold fewer.
                if ((ii % maxCount) == 0 || locationResultList == null) {
                    locationResultList = new ArrayList<>();
                    sendlocationResultListMap.put(Integer.toString(ii), locationResultList);
                }

                locationResultList.add(locationResultHistory);
            }
            Log.getInstance().print(LOG_TAG, "==> sendlocationResultListMap : sendlocationResultListMap : " + sendlocationResultListMap.toString());

            // HashMap keeps no key order, so batches need not go out in index order.
            Iterator<String> keys = sendlocationResultListMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                ArrayList<LocationResult> sendlocationResultListTemp = sendlocationResultListMap.get(key);
                Log.getInstance().print(LOG_TAG, "==> sendlocationResultListMap : sendlocationResultListTemp : " + sendlocationResultListTemp.toString());

                if (sendlocationResultListTemp != null && sendlocationResultListTemp.size() > 0) {
                    sendLocationInfo(sendlocationResultListTemp);
                }
            }
        }

        // Uses the status read before the flush; the end event is recorded only if work was not
        // already marked ended.
        if (WorkStatus.STATUS_WORK_END.equals(workStatus) == false) {
            getLocationAwareManager().getLastLocation(new LocationCallbackListener() {
                @Override
                public void onGetLocation(LocationResult locationResult) {
                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStopLocationAwareService() : LocationResult : " + locationResult.toString());

                    WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_WORK_END);

                    locationResult.setActionStatus(WorkStatus.STATUS_LOCATION_EVENT);
                    locationResult.setJobStatus(WorkStatus.STATUS_WORK_END);
                    // Mirrors the start event, with WORK_END as the job status.
                    locationResult.setStatus("LRS0007"); // 서비스 중지

                    // 서비스 종료
                    locationDbHelper.updateWorkStatusInfo(locationResult.getId(), locationResult.getActionStatus(), locationResult.getJobStatus(), locationResult.getStatus());
                    LocationResult locationResultTemp = locationDbHelper.selectInfoForId(locationResult.getId());
                    if (locationResultTemp != null) {
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : updateWorkStatusInfo : data : " + locationResultTemp.toString());
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStartLocationAwareService() : updateWorkStatusInfo : send : " + locationResultTemp.getIsSend());
                    }

                    // Sent on its own, since the timer that batches N rows has already been
                    // cancelled.
                    sendLocationInfo(locationResult);

                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onStopLocationAwareService() : WorkStatus : AFTER " + WorkStatus.getInstance().getWorkStatus());
                }
            });
        }
    }

    @Override
    public void onGetLocation(LocationResult locationResult) {
        Log.getInstance().print(LOG_TAG, "==> onGetLocation : " + locationResult.toMap().toString());

        String actionStatus = WorkStatus.STATUS_LOCATION_EVENT;
        String jobStatus = WorkStatus.STATUS_MOVING;
        String workStatus = WorkStatus.getInstance().getWorkStatus();

        // Rest forms a sequence: the first fix after REST_START is stored as REST_START and moves
        // WorkStatus to REST_ING, later fixes are stored as REST_ING, and the first fix after
        // REST_END is stored as REST_END and moves WorkStatus to MOVING. In these cases the action
        // status stays a plain location event.
        if (WorkStatus.STATUS_REST_START.equals(workStatus)) {
            WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_REST_ING);
            jobStatus = WorkStatus.STATUS_REST_START;
        } else if (WorkStatus.STATUS_REST_ING.equals(workStatus)) {
            jobStatus = WorkStatus.STATUS_REST_ING;
        } else if (WorkStatus.STATUS_REST_END.equals(workStatus)) {
            WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_MOVING);
            jobStatus = WorkStatus.STATUS_REST_END;
        } else {
            // 위치 결과 상태에 따라 actionStatus 를 결정한다.
            if ("LRS0001".equals(locationResult.getStatus())) {
                actionStatus = WorkStatus.STATUS_LOCATION_LONG_STOP_START;
            } else if ("LRS0002".equals(locationResult.getStatus())) {
                actionStatus = WorkStatus.STATUS_LOCATION_LONG_STOPING;
            } else if ("LRS0003".equals(locationResult.getStatus())) {
                actionStatus = WorkStatus.STATUS_LOCATION_LONG_STOP_END;
            } else if ("LRS0005".equals(locationResult.getStatus())) {
                actionStatus = WorkStatus.STATUS_LOCATION_UNKNOWN;
            } else {
                // Any status code not matched above, null included, counts as a normal fix; in
                // every non-rest case the job status stays MOVING.
                actionStatus = WorkStatus.STATUS_LOCATION_NORMAL;
            }
        }

        // Only the two status columns are written here, unlike the start and end events, which
        // also write the status code.
        locationDbHelper.updateWorkStatusInfo(locationResult.getId(), actionStatus, jobStatus);
        LocationResult locationResultTemp = locationDbHelper.selectInfoForId(locationResult.getId());
        if (locationResultTemp != null) {
            Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : updateWorkStatusInfo : data : " + locationResultTemp.toString());
            Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : updateWorkStatusInfo : send : " + locationResultTemp.getIsSend());
        }

    }

    /**
     * Runs on the Timer thread and sends unsent rows in batches, marking each row it sends P so
     * the next run does not pick it again.
     */
    class SendLocationInfoTimerTask extends TimerTask {
        private String LOG_TAG = SendLocationInfoTimerTask.class.getSimpleName();

        private LocationAwareService locationAwareService = null;

        public SendLocationInfoTimerTask(LocationAwareService locationAwareService) {
            this.locationAwareService = locationAwareService;
        }

        @Override
        public void run() {
            Log.getInstance().print(LOG_TAG, "==> SendLocationInfoTimerTask : run() : Start : !!!!!!");

            {
                // Only N rows are read, so rows left at P after a failed reply are retried only by
                // the stop flush.
                ArrayList<LocationResult> locationResultHistoryList = locationAwareService.locationDbHelper.selectInfoForSend("N");
                Log.getInstance().print(LOG_TAG, "==> SendLocationInfoTimerTask : run() : locationResultHistoryList : size : " + locationResultHistoryList.size());
                int maxCount = 100;
                ArrayList<LocationResult> locationResultList = null;

                HashMap<String,ArrayList<LocationResult>> sendlocationResultListMap = new HashMap<>();
                sendlocationResultListMap.clear();
                for (int ii = 0; ii < locationResultHistoryList.size(); ii++) {
                    LocationResult locationResultHistory = locationResultHistoryList.get(ii);
                    Log.getInstance().print(LOG_TAG, "==> SendLocationInfoTimerTask : run() : locationResultHistory : " + locationResultHistory.toString());

                    if (locationResultHistory.getActionStatus() == null || locationResultHistory.getJobStatus() == null) {
                        continue;
                    }

                    // Same batching as the stop flush with 100 index positions per batch; for 250
                    // kept rows, keys 0, 100 and 200 hold 100, 100 and 50 rows.
                    if ((ii % maxCount) == 0 || locationResultList == null) {
                        locationResultList = new ArrayList<>();
                        sendlocationResultListMap.put(Integer.toString(ii), locationResultList);
                    }

                    // REST_ING rows stay N and unsent, so every run looks at them again; every
                    // other kept row is marked P before the request goes out.
                    if ((WorkStatus.STATUS_REST_ING.equals(locationResultHistory.getJobStatus())) == false) {
                        locationAwareService.locationDbHelper.updateSendInfo(locationResultHistory.getId(), "P");
                        locationResultList.add(locationResultHistory);
                    }
                }

                Log.getInstance().print(LOG_TAG, "==> sendlocationResultListMap : sendlocationResultListMap : " + sendlocationResultListMap.toString());

                Iterator<String> keys = sendlocationResultListMap.keySet().iterator();
                while(keys.hasNext()){
                    String key = keys.next();
                    ArrayList<LocationResult> sendlocationResultListTemp = sendlocationResultListMap.get(key);
                    Log.getInstance().print(LOG_TAG, "==> sendlocationResultListMap : sendlocationResultListTemp : " + key + " ::: " + sendlocationResultListTemp.toString());
                    if (sendlocationResultListTemp != null && sendlocationResultListTemp.size() > 0) {
                        // DB에서 전송대기 상태인 값을 가져와서 DATA 항목에 추가하고, 서버에 전송한다.
                        try {
                            // Two seconds pass before each batch, so three batches hold the timer
                            // thread for at least six seconds; an interruption is only printed and
                            // the batch is still sent.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendLocationInfo(sendlocationResultListTemp);
                    }
                }
            }
        }
    }

    /**
     * Posts a batch; on code TRUE each entry of processResultList names a row by subTrnscId and
     * that row is marked Y. Any other code leaves the rows as they are and writes the server's
     * code and message to the error log.
     */
    public void sendLocationInfo(ArrayList<LocationResult> locationResultList) {

        ppInterface.sendLocationInfo(locationResultList, new InterfaceCallback() {
            @Override
            public void response(String code, Map<String, Object> pporiMap) {

                // 서버에 전송을 요청하고, 에러가 발생한 경우는 만약을 대비하여 로그로 별도 저장한다.
                Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : " + pporiMap.toString());
                if ("TRUE".equals(code)) {
                    ArrayList<Map> processResultList = (ArrayList<Map>) pporiMap.get("processResultList");

                    // Only rows the server lists are marked Y; rows of the batch it leaves out
                    // keep their N or P flag.
                    for (int i = 0; i < processResultList.size(); i++) {
                        Map data = processResultList.get(i);
                        String id = (String) data.get("subTrnscId");

                        // 실제 서버에 전송이 성공하다면, 전송완료(Y)로 업데이트한다.
                        LocationResult locationResultTemp1 = locationDbHelper.selectInfoForId(id);
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : before : response : data : " + locationResultTemp1.toString());
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : before : response : send : " + locationResultTemp1.getIsSend());

                        locationDbHelper.updateSendInfo(id, "Y");

                        LocationResult locationResultTemp2 = locationDbHelper.selectInfoForId(id);
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : after : response : data : " + locationResultTemp2.toString());
                        Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : after : response : send : " + locationResultTemp2.getIsSend());
                    }
                } else {
                    String errorCode = (String) pporiMap.get("code");
                    String errorMessage = (String) pporiMap.get("message");
                    errorLogDbHelper.insertInfo("sendLocationInfo in the onGetLocation", errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Sends one row, used for the start and end events; the reply's id field names the row to mark
     * Y, and failures go to the error log as in the batch overload.
     */
    public void sendLocationInfo(LocationResult locationResult) {
        ppInterface.sendLocationInfo(locationResult, new InterfaceCallback() {
            @Override
            public void response(String code, Map<String, Object> pporiMap) {

                // 서버에 전송을 요청하고, 에러가 발생한 경우는 만약을 대비하여 로그로 별도 저장한다.
                Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : " + pporiMap.toString());
                if ("TRUE".equals(code)) {
                    String id = (String) pporiMap.get("id");

                    // 실제 서버에 전송이 성공하다면, 전송완료(Y)로 업데이트한다.
                    locationDbHelper.updateSendInfo(id, "Y");

                    LocationResult locationResult = locationDbHelper.selectInfoForId(id);
                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : response : data : " + locationResult.toString());
                    Log.getInstance().print(LOG_TAG, "==> LocationAwareService : onGetLocation() : sendLocationInfo : response : send : " + locationResult.getIsSend());
                } else {
                    String errorCode = (String) pporiMap.get("code");
                    String errorMessage = (String) pporiMap.get("message");
                    errorLogDbHelper.insertInfo("sendLocationInfo in the onGetLocation", errorCode, errorMessage);
                }
            }
        });
    }
}
