/*
 * Base Android service that ties the service lifecycle to a Play services connection. onCreate
 * stores the application context and calls onInitService, where setPlayService must be called,
 * because the connect and status methods use the connector it creates. Each onStartCommand parses
 * the JSON in the "param" extra into parameterMap, runs onStartService and connects if not yet
 * connected. The connector reports back through callback, which forwards to callbackPlayService,
 * and onDestroy runs onStopService and then disconnects if still connected.
 */
package com.selvitia.kagos.locationawareframework.locationaware.service.abstracts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.api.Api;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.PlayServiceConnector;
import com.selvitia.kagos.locationawareframework.locationaware.module.connector.data.ConnectorResult;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class : AbstractService
 *
 * 플레이서비스 연결을 위한 기본적인 부분을 구현한 추상 서비스 구현 클래스
 *
 */
public abstract class AbstractService extends Service implements CallbackListener {


    private String TAG = "AbstractService";

    private Context context;
    private PlayServiceConnector playServiceConnector;

    private Map<String, Object> parameterMap;

    /**
     * 서비스가 바인드 되는 시점
     *
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.getInstance().print(TAG, "==> onBind : start !!");
        onBindService(intent);
        // Returns null, so clients that bind get no IBinder; the subclass hook runs only for its
        // side effects.
        return null;
    }

    /**
     * 서비스가 생성되는 시점
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.getInstance().print(TAG, "==> onCreate : start !!");
        // Must be set before initService, because setPlayService builds the connector from this
        // context.
        context = getApplicationContext();
        initService();
    }

    /**
     * 서비스가 시작되는 시점
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.getInstance().print(TAG, "==> onStartCommand : start !!");

        // The extra must hold a JSON object string; when it is absent, parameterMap is left
        // unchanged.
        String param = intent.getStringExtra("param");
        Log.getInstance().print(TAG, "==> onStartCommand : param : " + param);

        if (param != null) {
            JSONObject paramJson = null;
            try {
                paramJson = new JSONObject(param);
                this.parameterMap = JsonUtil.getInstance().toMap(paramJson);
            } catch (JSONException e) {
                // On a JSONException only the stack trace is printed, so parameterMap keeps its
                // earlier value, which is null on the first start.
                e.printStackTrace();
            }
        }

        return startService(intent, flags, startId);
    }


    /**
     * 서비스가 종료되는 시점
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.getInstance().print(TAG, "==> onDestroy : start !!");
        stopService();
    }

    private void initService() {
        onInitService();
    }

    private int startService(Intent intent, int flags, int startId) {

        // The subclass result is returned unchanged to Android, and the connection is started only
        // after the hook, so onStartService always runs before any connection callback.
        int result = onStartService(intent, flags, startId);

        // Checking first means repeated start commands do not reconnect a client that is already
        // connected.
        if (isConnectPlayService() == false) {
            connectPlayService();
        }

        return result;
    }

    private void stopService() {

        // The subclass hook runs before the disconnect, so it can still use the connection.
        onStopService();

        if (isConnectPlayService() == true) {
            disconnectPlayService();
        }
    }

    /**
     * 플레이서비스 연결을 위한 객체 생성 및 설정
     *
     * @param playServiceApi
     */
    public void setPlayService(ArrayList<Api> playServiceApi) {
        // Each call replaces the connector, so calling it more than once drops the earlier
        // instance.
        this.playServiceConnector = new PlayServiceConnector(context, this);
        this.playServiceConnector.setGoogleServiceBuilder(playServiceApi);
    }

    /**
     * 플레이서비스에 연결
     */
    public void connectPlayService() {
        playServiceConnector.connectGoogleService();
    }

    /**
     * 연결된 플레이서비스를 해제
     */
    public void disconnectPlayService() {
        playServiceConnector.disconnectGoogleService();
    }

    /**
     * 현재 플레이서비스에 연결된 상태인지에 대한 여부를 반환한다.
     *
     * @return
     */
    protected boolean isConnectPlayService() {
        // Requires setPlayService to have run; before that the connector field is null.
        return playServiceConnector.isConnected();
    }

    /**
     * onCallback : 플레이서비스 연결 시도 결과 반환
     *
     * @param callbackType
     * @param connectionData
     */
    @Override
    public void callback(String callbackType, AbstractData connectionData) {

        // The cast requires connectionData to be a ConnectorResult; only the log line uses the
        // cast value, and callbackPlayService receives the original object.
        ConnectorResult connectorResult = (ConnectorResult) connectionData;
        Log.getInstance().debug(TAG, "==> ConnectionResult : " + connectorResult.toString());
        callbackPlayService(callbackType, connectionData);
    }

    /**
     * 서비스 자체의 Context를 반환
     *
     * @return
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 외부에서 파라메터를 반입 받음.
     *
     * @return
     */
    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    /**
     * 내부에서 사용할 파라메터를 전달.
     *
     * @param parameterMap
     */
    public void setParameterMap(Map<String, Object> parameterMap) {
        // Replaces whatever onStartCommand parsed; a later start command with a valid param
        // overwrites it again.
        this.parameterMap = parameterMap;
    }

    public abstract void onBindService(Intent intent);

    public abstract int onStartService(Intent intent, int flags, int startId);

    public abstract void onStopService();

    public abstract void onInitService();

    public abstract void callbackPlayService(String callbackType, AbstractData connectionData);

}
