/*
 * Wraps a fence module so callers can register, unregister and run location fences, and sends each
 * result to storage and to listeners. The constructor builds the module, a fence database helper
 * and the inner result callback, then stores the caller's listener. executeLocationFence hands
 * that inner callback to the module. Each fence result it receives is saved through the database
 * helper and then passed to the listener if one is set. Register and unregister calls create one
 * status callback per fence parameter, which logs the status code and then forwards the same
 * arguments to that parameter's own listener.
 */
package com.selvitia.kagos.locationawareframework.locationaware.manager;

import android.content.Context;

import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractData;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.callback.awareness.fence.FenceCallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.database.awareness.fence.FenceDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.FenceModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceStatus;

import java.util.ArrayList;

/**
 * 위치 Fence 매니져.  <br>
 *
 */
public class FenceManager {

    private String TAG = "LocationAwareManager";
    private Context context;

    private FenceModule fenceModule;

    private LocationFenceManagerCallback locationFenceManagerCallback;
    private FenceDbHelper fenceDbHelper;

    private FenceCallbackListener fenceCallbackListener;




    /**
     * 생성자 함수
     *
     * @param context
     * @param fenceCallbackListener
     */
    public FenceManager(Context context, FenceCallbackListener fenceCallbackListener) {
        this.context = context;
        // This runs before the listener is set, so the module, database helper and result callback
        // exist once the constructor returns. The listener may still be null.
        this.initLocationAwareManager();

        this.setFenceCallbackListener(fenceCallbackListener);

    }

    private void initLocationAwareManager() {
        this.fenceModule = new FenceModule(this.context);
        this.fenceDbHelper = new FenceDbHelper(this.context);

        this.locationFenceManagerCallback = new LocationFenceManagerCallback(this);
    }

    public FenceModule getFenceModule() {
        return fenceModule;
    }

    /**
     * Replaces the module that later register, unregister, execute and stop calls go through.
     */
    public void setFenceModule(FenceModule fenceModule) {
        this.fenceModule = fenceModule;
    }

    public LocationFenceManagerCallback getLocationFenceManagerCallback() {
        return locationFenceManagerCallback;
    }

    /**
     * executeLocationFence reads the callback through its getter, so a replacement set here is
     * passed on the next request.
     */
    public void setLocationFenceManagerCallback(LocationFenceManagerCallback locationFenceManagerCallback) {
        this.locationFenceManagerCallback = locationFenceManagerCallback;
    }

    public FenceDbHelper getFenceDbHelper() {
        return fenceDbHelper;
    }

    /**
     * The result callback reads the helper through getFenceDbHelper each time a result arrives, so
     * a helper set here stores later results.
     */
    public void setFenceDbHelper(FenceDbHelper fenceDbHelper) {
        this.fenceDbHelper = fenceDbHelper;
    }

    public FenceCallbackListener getFenceCallbackListener() {
        return fenceCallbackListener;
    }

    public void setFenceCallbackListener(FenceCallbackListener fenceCallbackListener) {
        this.fenceCallbackListener = fenceCallbackListener;
    }


    /**
     * Each parameter gets its own RegisterFenceCallback, so the reported status is logged with
     * that parameter's fence key. An empty list registers nothing.
     */
    public void registerFenceInfo(ArrayList<FenceParam> params) {

        for(int i = 0 ; i < params.size() ; i++){
            FenceParam fenceParam = params.get(i);

            //콜백함수 생성.
            RegisterFenceCallback registerFenceCallback = new RegisterFenceCallback(fenceParam);

            this.fenceModule.registerFence(fenceParam, registerFenceCallback);
        }

    }

    public void registerFenceInfo(FenceParam fenceParam) {
        //콜백함수 생성.
        RegisterFenceCallback registerFenceCallback = new RegisterFenceCallback(fenceParam);
        this.fenceModule.registerFence(fenceParam, registerFenceCallback);
    }

    /**
     * 위치기반 Fencing 등록을 해제한다.  <br>
     */
    public void unregisterFenceInfo(ArrayList<FenceParam> params) {

        // As with registration, there is one status callback per parameter, and an empty list does
        // nothing.
        for(int i = 0 ; i < params.size() ; i++){
            FenceParam fenceParam = params.get(i);

            UnregisterFenceCallback unregisterFenceCallback = new UnregisterFenceCallback(fenceParam);
            this.fenceModule.unregisterFence(fenceParam, unregisterFenceCallback);
        }


    }

    /**
     * 위치기반 Fencing 등록을 해제한다.  <br>
     */
    public void unregisterFenceInfo(FenceParam fenceParam) {
        UnregisterFenceCallback unregisterFenceCallback = new UnregisterFenceCallback(fenceParam);
        this.fenceModule.unregisterFence(fenceParam, unregisterFenceCallback);
    }

    /**
     * 위치 Fencing 을 요청하고, Fencing 이 감지되면 매니져 콜백 함수를 실행하도록 한다. <br>
     *
     * @return FenceStatus
     * @see FenceStatus <br>
     */
    public FenceStatus executeLocationFence(ArrayList<FenceParam> fenceParams) {

        // The module gets the single shared manager callback, so results from every execute call
        // take the same save-and-forward path. The status is logged and returned unchanged.
        FenceStatus fenceStatus = this.fenceModule.requestLocationFencing(fenceParams, this.getLocationFenceManagerCallback());

        //로그 기록.
        Log.getInstance().print(TAG, "==> Call Location Status : " + fenceStatus.toString());

        return fenceStatus;
    }

    /**
     * 위치 Fencing 서비스를 중단한다. <br>
     */
    public void stopLocationFence() {
        this.fenceModule.removeLocationFencing();
    }



    /**
     * 위치 Fencing 콜백 매니져. <br>
     *
     */
    private class LocationFenceManagerCallback implements CallbackListener {

        private String TAG = "LocationManagerCallback";
        /**
         * The owning manager is kept here so the database helper and listener are read through its
         * getters when each result arrives, not fixed at construction.
         */
        private FenceManager fenceManager;

        public LocationFenceManagerCallback(FenceManager fenceManager) {
            this.fenceManager = fenceManager;
        }

        @Override
        public void callback(String isError, AbstractData abstractData) {

            // The cast expects the module to pass a FenceResult. isError is only logged, so the
            // result is saved and forwarded whatever its value.
            FenceResult fenceResult = (FenceResult) abstractData;

            //로그 기록.
            Log.getInstance().print(TAG, "==> Error Code : " + isError);
            Log.getInstance().print(TAG, "==> FenceResult Map : " + fenceResult.toString());

            //Fence 결과를 DB 에 저장시킨다.
            this.fenceManager.getFenceDbHelper().insertInfo(fenceResult);

            //Fence 결과를 Fence 콜백을 통해 전송.
            if (this.fenceManager.getFenceCallbackListener() != null){
                // The result was already saved above, so it is stored even when no listener is
                // set.
                this.fenceManager.getFenceCallbackListener().onGetFence(fenceResult);
            }

        }
    }

    class RegisterFenceCallback implements CallbackListener {

        private String LOG_TAG = "RegisterFenceCallback" ;
        private FenceParam fenceParam;

        public RegisterFenceCallback(FenceParam fenceParam){
            this.fenceParam = fenceParam;
        }
        @Override
        public void callback(String isError, AbstractData abstractData) {

            // The cast expects a FenceStatus. FNC90001 is the only code logged as success; any
            // other code logs Fail and prints the status's exception trace.
            FenceStatus fenceStatus = (FenceStatus) abstractData;

            String logString = "==> Register Fence : " + "Code : " + this.fenceParam.getFenceKey() + " : ";

            //로그 기록.
            Log.getInstance().print(LOG_TAG, logString + fenceStatus.getCode());

            if ("FNC90001".equals(fenceStatus.getCode())) {
                Log.getInstance().print(LOG_TAG, logString + "Success");
            } else {

                Log.getInstance().print(LOG_TAG, logString + "Fail");
                fenceStatus.getException().printStackTrace();
            }

            // The parameter's own listener gets the original isError and data after logging,
            // whatever the code was.
            if(this.fenceParam.getCallbackListener() != null){
                this.fenceParam.getCallbackListener().callback(isError,abstractData);
            }
        }
    }

    class UnregisterFenceCallback implements CallbackListener {

        /**
         * This uses the same tag and "Register Fence" text as registration, so unregister log
         * lines look the same.
         */
        private String LOG_TAG = "RegisterFenceCallback" ;
        private FenceParam fenceParam;

        public UnregisterFenceCallback(FenceParam fenceParam){
            this.fenceParam = fenceParam;
        }
        @Override
        public void callback(String isError, AbstractData abstractData) {

            FenceStatus fenceStatus = (FenceStatus) abstractData;

            String logString = "==> Register Fence : " + "Code : " + this.fenceParam.getFenceKey() + " : ";

            //로그 기록.
            Log.getInstance().print(LOG_TAG, logString + fenceStatus.getCode());

            // As on registration, only FNC90001 counts as success, and other codes print the
            // status's exception trace.
            if ("FNC90001".equals(fenceStatus.getCode())) {
                Log.getInstance().print(LOG_TAG, logString + "Success");
            } else {

                Log.getInstance().print(LOG_TAG, logString + "Fail");
                fenceStatus.getException().printStackTrace();
            }

            // The arguments are forwarded unchanged to the parameter's own listener when one is
            // set.
            if(this.fenceParam.getCallbackListener() != null){
                this.fenceParam.getCallbackListener().callback(isError,abstractData);
            }
        }
    }
}
