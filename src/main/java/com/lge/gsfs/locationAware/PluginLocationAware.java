/*
 * Connects page actions to the location tracking service and the shared WorkStatus singleton, and
 * replies with a JSON summary of the work day. execute matches the action name without regard to
 * case. It reports whether LocationAwareService is running, starts it after an asynchronous auth
 * request, stops it, or records a rest start or end in WorkStatus. Each successful branch builds
 * its reply through showLocationHistoryData, which merges the last 24 hours of stored location
 * events with the current WorkStatus state. The start action first returns a kept pending result,
 * and the real reply comes later through success or error inside the auth callback.
 */
package com.lge.gsfs.locationAware;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.selvitia.kagos.gsfs.interfaces.PPInterface;
import com.selvitia.kagos.gsfs.interfaces.callback.InterfaceCallback;
import com.selvitia.kagos.gsfs.service.LocationAwareService;
import com.selvitia.kagos.gsfs.util.WorkStatus;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.database.location.LocationDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.system.network.NetworkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginLocationAware extends Plugin {
    private static final String TAG         = "MXP LocationAware";

    /** Returned only when no action name matches. */
    private PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);

    public PluginLocationAware() {
    }

    /**
     * Every branch except statusLocationService wraps its work in its own catch of Exception, so a
     * JSONException there comes back as ERROR. Only statusLocationService can reach the outer
     * JSON_EXCEPTION mapping. An action that matches no branch falls through to the shared
     * NO_RESULT field.
     */
    @Override
    public PluginResult execute(String action, JSONArray args,
            String callbackId) {
        JSONObject response;

        try {
            Log.getInstance().print(TAG, "### statusLocationService : 0");
            if ("statusLocationService".equalsIgnoreCase(action)) {
                Log.getInstance().print(TAG, "### statusLocationService : 1");
                    ActivityManager manager = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    String strIsRun = "N";
                    Log.getInstance().print(TAG, "### statusLocationService : ");
                    // Scans every running service with no count limit and compares class names
                    // against LocationAwareService. It stops at the first match, so isRun is "Y"
                    // if the service appears at least once.
                    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (LocationAwareService.class.getName().equals(service.service.getClassName())) {
                            strIsRun = "Y";
                            break;
                        }
                    }

                    response = showLocationHistoryData(action);
                    // isRun is added beside the four keys that showLocationHistoryData always
                    // tries to set.
                    response.put("isRun", strIsRun);

                    return new PluginResult(PluginResult.Status.OK, response);

            } else if ("startLocationService".equalsIgnoreCase(action)) {
                try {
                    Context context = cordova.getActivity().getApplicationContext();

                    NetworkManager networkManager = new NetworkManager(context);
                    // The auth request and the service start happen only when the network manager
                    // reports GPS info. Otherwise a toast is shown and ERROR is returned at once.
                    boolean gpsInfo = networkManager.checkGPSInfo();

                    if (gpsInfo) {
                        // Argument 0 is the device ID and argument 1 is the auth server URL. If
                        // either is missing, getString throws, and the inner catch turns that into
                        // ERROR.
                        final String deviceID = args.getString(0);
                        final String authServerUrl = args.getString(1);

                        // Starts LocationAwareService only when status is "TRUE" and replies OK;
                        // any other status replies ERROR.
                        class RequestAuthCallback implements InterfaceCallback {

                            /**
                             * Captured at construction so the callback can start and address the
                             * service after execute has already returned.
                             */
                            private Activity activity;

                            public RequestAuthCallback(Activity activity) {
                                this.activity = activity;
                            }

                            @Override
                            public void response(String status, Map<String, Object> resultMap) {
                                Log.getInstance().print(TAG, "==> startLocationService : pPInterface : status    : " + status);
                                Log.getInstance().print(TAG, "==> startLocationService : pPInterface : resultMap : " + resultMap.toString());

                                // The comparison is exact and case sensitive, so a status such as
                                // "true" takes the ERROR path.
                                if ("TRUE".equals(status)) {
                                    String authToken = (String) resultMap.get("authToken");
                                    Log.getInstance().print(TAG, "==> startLocationService : pPInterface : authToken : " + authToken);

                                    LocationParam param = new LocationParam();
                                    // The fastest interval of 50000 is set below the regular
                                    // interval of 60000. The whole parameter object travels to the
                                    // service as one JSON string.
                                    param.setFastestInterval(50000);
                                    param.setInterval(60000);
                                    String jsonParam = param.toJSONString();

                                    // The service gets everything it needs as extras: the token
                                    // from the auth reply, the device ID, the server URL and the
                                    // serialized parameters.
                                    Intent intent = new Intent(activity.getApplicationContext(), LocationAwareService.class);
                                    intent.putExtra("authToken", authToken);
                                    intent.putExtra("deviceId", deviceID);
                                    intent.putExtra("interfaceUrl", authServerUrl);
                                    intent.putExtra("param", jsonParam);

                                    activity.startService(intent);

                                    try {
                                        // Passing "startLocationService" makes the history begin
                                        // with a Work Start line. currentWorkStatus is then
                                        // overwritten with the fixed "[Work Start]" label.
                                        JSONObject response = showLocationHistoryData(action);
                                        response.put("currentWorkStatus", "[Work Start]");

                                        // Uses the callbackId that was kept open by the pending
                                        // result, which is how the page receives this deferred
                                        // reply.
                                        success(new PluginResult(PluginResult.Status.OK, response), callbackId);
                                    } catch (Exception e) {
                                        error(new PluginResult(PluginResult.Status.ERROR), callbackId);
                                    }
                                } else {
                                    error(new PluginResult(PluginResult.Status.ERROR), callbackId);
                                }
                            }
                        }

                        RequestAuthCallback callback = new RequestAuthCallback(cordova.getActivity());
                        PPInterface ppInterface = new PPInterface(authServerUrl, deviceID);
                        // The callback must be built before requestAuth is called, because
                        // requestAuth hands its answer to that object.
                        ppInterface.requestAuth(callback);

                        // The page gets its reply from the callback, once the auth server has
                        // answered.
                        PluginResult pending = new PluginResult(PluginResult.Status.NO_RESULT);
                        // setKeepCallback(true) keeps the callback id usable, so the later success
                        // or error call can still reach the page.
                        pending.setKeepCallback(true);
                        return pending;

                    } else {
                        Toast.makeText(cordova.getActivity(), "GPS is disabled. Please, check GPS info.", Toast.LENGTH_LONG).show();
                        return new PluginResult(PluginResult.Status.ERROR);
                    }

                } catch (Exception e) {
                    return new PluginResult(PluginResult.Status.ERROR);
                }

            } else if ("stopLocationService".equalsIgnoreCase(action)) {
                try {
                    Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
                            LocationAwareService.class);
                    // The service is stopped first and the reply is built afterwards. The built
                    // status label is then replaced by the fixed "[Work End]" label.
                    cordova.getActivity().stopService(intent);

                    response = showLocationHistoryData(action);
                    response.put("currentWorkStatus", "[Work End]");

                    return new PluginResult(PluginResult.Status.OK, response);

                } catch (Exception e) {
                    return new PluginResult(PluginResult.Status.ERROR);
                }

            } else if ("startRestService".equalsIgnoreCase(action)) {
                try {
                    // The rest start is recorded in the shared WorkStatus before the reply is
                    // built, so the reply's current status already shows it.
                    WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_REST_START);

                    response = showLocationHistoryData(action);

                    return new PluginResult(PluginResult.Status.OK, response);

                } catch (Exception e) {
                    return new PluginResult(PluginResult.Status.ERROR);
                }
            } else if ("stopRestService".equalsIgnoreCase(action)) {
                try {
                    // Same pattern as rest start: the reply built right after reflects
                    // STATUS_REST_END.
                    WorkStatus.getInstance().setWorkStatus(WorkStatus.STATUS_REST_END);

                    response = showLocationHistoryData(action);

                    return new PluginResult(PluginResult.Status.OK, response);

                } catch (Exception e) {
                    return new PluginResult(PluginResult.Status.ERROR);
                }
            }

        } catch (JSONException jsonEx) {
            return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        } catch (Exception e) {
            return new PluginResult(PluginResult.Status.ERROR);
        }

        return result;
    }

    /**
     * Builds four JSON fields: lastStatus, workingHistory (one line per stored location event),
     * currentWorkStatus (a label) and workStatusAsTime (the label with its time). The action only
     * decides whether a Work Start line is placed at the front of the history.
     */
    public JSONObject showLocationHistoryData(String action) {
        LocationDbHelper locationDbHelper = new LocationDbHelper(cordova.getActivity().getApplicationContext());
        Log.getInstance().print(TAG, "### locationDbHelper " + locationDbHelper);
        String lastStatus = WorkStatus.STATUS_REST_END; // Default
        String strCurrentWorkStatus = "";
        String strHistory = "";

        // The cutoff is now minus 86,400,000 ms, which is 24 hours. A null list leaves the history
        // empty.
        List<LocationResult> locationResultList = locationDbHelper.selectInfoForWorkStatus(System.currentTimeMillis() - (24 * 60 * 60 * 1000L));
        if (locationResultList != null) {
            Log.getInstance().print(TAG, "### locationResultList.size() " + locationResultList.size());

            for (int i = 0; i < locationResultList.size(); i++) {
                LocationResult locationResult = locationResultList.get(i);
                Log.getInstance().print(TAG, "### locationResult " + locationResult);
                Log.getInstance().print(TAG, "### locationResult.getActionStatus() " + locationResult.getActionStatus());

                // Only rows whose action status is the location event marker add a history line.
                // All other rows are skipped.
                if (WorkStatus.STATUS_LOCATION_EVENT.equals(locationResult.getActionStatus())) {
                    Log.getInstance().print(TAG, "### locationResult " + locationResult.getJobStatus());

                    String strJobStatusTime = getTimeStampToDateStr(locationResult.getTime(), "yyyy-MM-dd HH:mm:ss");
                    String jobStatus = locationResult.getJobStatus();

                    // STATUS_REST_ING is shown as "Rest Start". Any other job status is labelled
                    // "Work Start", including a null one, because equals on a constant returns
                    // false for null.
                    if (WorkStatus.STATUS_WORK_END.equals(jobStatus)) {
                        strHistory += "[ " + strJobStatusTime + " ] Work End \n";
                    } else if (WorkStatus.STATUS_REST_START.equals(jobStatus) || WorkStatus.STATUS_REST_ING.equals(jobStatus)) {
                        strHistory += "[ " + strJobStatusTime + " ] Rest Start\n";
                    } else if (WorkStatus.STATUS_REST_END.equals(jobStatus)) {
                        strHistory += "[ " + strJobStatusTime + " ] Rest End\n";
                    } else {
                        strHistory += "[ " + strJobStatusTime + " ] Work Start\n";
                    }
                }
            }
        }

        // The current status and its time both come from the singleton, not from the database
        // rows.
        String currentWorkStatus = WorkStatus.getInstance().getWorkStatus();
        String strJobStatusTime = getTimeStampToDateStr(
                WorkStatus.getInstance().getWorkStatusTime(), "yyyy-MM-dd HH:mm:ss");
        String strJobStatus = "";

        if ("startLocationService".equalsIgnoreCase(action)) {
            // This line goes before the database lines and uses the singleton's time, not the time
            // of any stored row.
            strHistory = "[ " + strJobStatusTime + " ] Work Start\n" + strHistory;
        }

        Log.getInstance().print(TAG, "### strHistory : " + strHistory);

        // STATUS_REST_ING reports lastStatus as STATUS_REST_START. STATUS_REST_END keeps the
        // default STATUS_REST_END. Any unrecognized status becomes STATUS_WORK_START. For example,
        // STATUS_REST_ING at the formatted time T gives "[ T ] Resting", the label "[ Resting ]"
        // and lastStatus STATUS_REST_START.
        if (null != currentWorkStatus) {
            if (WorkStatus.STATUS_WORK_END.equals(currentWorkStatus)) {
                strJobStatus = "[ " + strJobStatusTime + " ] Work End \n";
                strCurrentWorkStatus = "[ Work End ] \n";
                lastStatus = WorkStatus.STATUS_WORK_END;
            } else if (WorkStatus.STATUS_REST_START.equals(currentWorkStatus)) {
                strJobStatus = "[ " + strJobStatusTime + " ] Rest Start \n";
                strCurrentWorkStatus = "[ Rest Start ] \n";
                lastStatus = WorkStatus.STATUS_REST_START;
            } else if (WorkStatus.STATUS_REST_ING.equals(currentWorkStatus)) {
                strJobStatus = "[ " + strJobStatusTime + " ] Resting \n";
                strCurrentWorkStatus = "[ Resting ] \n";
                lastStatus = WorkStatus.STATUS_REST_START;
            } else if (WorkStatus.STATUS_REST_END.equals(currentWorkStatus)) {
                strJobStatus = "[ " + strJobStatusTime + " ] Rest End \n";
                strCurrentWorkStatus = "[ Rest End ] \n";
            } else {
                strJobStatus = "[ " + strJobStatusTime + " ] Working \n";
                strCurrentWorkStatus = "[ Working ] \n";
                lastStatus = WorkStatus.STATUS_WORK_START;
            }
        } else {
            // With no current status, lastStatus becomes null and both status strings stay empty.
            // org.json's put with a null value leaves the lastStatus key out of the reply.
            lastStatus = currentWorkStatus;
        }

        Log.getInstance().print(TAG, "### strCurrentWorkStatus : " + strCurrentWorkStatus);

        JSONObject response = new JSONObject();

        // An exception from put is swallowed, so the caller may get an object with fewer keys
        // instead of an error.
        try {
            response.put("lastStatus", lastStatus);
            response.put("workingHistory", strHistory);
            response.put("currentWorkStatus", strCurrentWorkStatus);
            response.put("workStatusAsTime", strJobStatus);
        } catch (Exception e) {

        }

        return response;
    }

    /**
     * A new SimpleDateFormat is made on each call, using the device's default locale and time
     * zone. With "yyyy-MM-dd HH:mm:ss" the output is, for example, "2000-01-31 13:05:09".
     */
    public String getTimeStampToDateStr(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(new Date(timestamp));

    }

}
