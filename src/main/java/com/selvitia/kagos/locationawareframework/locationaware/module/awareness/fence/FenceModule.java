/*
 * Registers and removes Google Awareness location fences and turns fence broadcasts into results
 * for a caller's callback. registerFence builds a location fence from a FenceParam through
 * makeLocationFence, then hands it to the FenceClient together with a PendingIntent whose
 * broadcast action is FENCE_RECEIVER_ACTION; RegisterFenceListener reports the outcome.
 * requestLocationFencing registers a LocationFenceReceiver for that same action. The receiver
 * matches each incoming fence state by key against its FenceParam list, reports it, and stores it
 * through FenceDbHelper. Fence events reach the callback only while a receiver is registered, and
 * the module holds at most one receiver at a time in locationFenceReceiver.
 */
package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.database.awareness.fence.FenceDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.abstracts.AbstractLocationAwareModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceParam;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceStatus;

import java.util.ArrayList;

public class FenceModule extends AbstractLocationAwareModule {
    private String LOG_TAG = FenceModule.class.getSimpleName();

    public final static String SERVICES_PREFIX = "FNC";
    /**
     * Result codes handed to callbacks: SERVICES_SUCCESS is "FNC90001" and SERVICES_FAIL is
     * "FNC90002"; the receiver also uses them for fence state, not only for request outcomes.
     */
    public final static String SERVICES_SUCCESS = SERVICES_PREFIX + "90001";
    public final static String SERVICES_FAIL = SERVICES_PREFIX + "90002";

    /**
     * Broadcast action shared by the PendingIntent built in registerFence and the IntentFilter in
     * requestLocationFencing; both must use the same value for fence events to reach the receiver.
     */
    public final static String FENCE_RECEIVER_ACTION = "FENCE_RECEIVER_ACTION";

    public final static String FENCE_TYPE_PREFIX = "FNC_TP_";

    /** 운전 중 **/
    public final static String FENCE_TYPE_IN_VEHICLE    = "FNC_AC_0";
    /**
     * Each *_DESC_* string is the readable name paired with the code declared just above it.
     */
    public final static String FENCE_TYPE_DESC_IN_VEHICLE    = "IN_VEHICLE";

    /** 자전거 타는 중 **/
    public final static String FENCE_TYPE_ON_BICYCLE    = "FNC_AC_1";
    public final static String FENCE_TYPE_DESC_ON_BICYCLE    = "ON_BICYCLE";

    /** 걷는 중 **/
    public final static String FENCE_TYPE_ON_FOOT       = "FNC_AC_2";
    public final static String FENCE_TYPE_DESC_ON_FOOT       = "ON_FOOT";

    /** 가만히 있는 중 **/
    public final static String FENCE_TYPE_STILL         = "FNC_AC_3";
    public final static String FENCE_TYPE_DESC_STILL         = "STILL";

    /** 알수없음 **/
    public final static String FENCE_TYPE_UNKNOWN       = "FNC_AC_4";
    public final static String FENCE_TYPE_DESC_UNKNOWN       = "UNKNOWN";

    /** 걷는 중 **/
    public final static String FENCE_TYPE_WALKING       = "FNC_AC_7";
    public final static String FENCE_TYPE_DESC_WALKING       = "WALKING";

    /** 뛰는 중 **/
    public final static String FENCE_TYPE_RUNNING       = "FNC_AC_8";
    public final static String FENCE_TYPE_DESC_RUNNING       = "RUNNING";

    /**
     * Action codes are this prefix plus a digit, the same prefix the activity type codes above
     * use, so values coincide: FENCE_ACTION_IN and FENCE_TYPE_STILL are both "FNC_AC_3", and
     * FENCE_ACTION_ENTERING equals FENCE_TYPE_ON_BICYCLE; makeLocationFence compares only against
     * the action codes.
     */
    public final static String FENCE_ACTION_PREFIX = "FNC_AC_";

    public final static String FENCE_STATE_PREFIX = "FNC_STATE_";

    /** 기기 위치 **/
    public final static String FENCE_ACTION_IN = "FNC_AC_3";
    public final static String FENCE_ACTION_DESC_IN = "IN";

    /** 진입 **/
    public final static String FENCE_ACTION_ENTERING = "FNC_AC_1";
    public final static String FENCE_ACTION_DESC_ENTERING = "ENTERING";

    /** 이탈 **/
    public final static String FENCE_ACTION_EXITING = "FNC_AC_2";
    public final static String FENCE_ACTION_DESC_EXITING = "EXITING";

    /** 알수없음 **/
    public final static String FENCE_STATE_UNKNOWN = "FNC_STATE_0 ";
    public final static String FENCE_STATE_DESC_UNKNOWN = "UNKNOWN";

    /** 실패 **/
    public final static String FENCE_STATE_FAIL = "FNC_STATE_1";
    /**
     * LocationFenceReceiver uses FAIL as the name for FenceState.FALSE, for both current and
     * previous state.
     */
    public final static String FENCE_STATE_DESC_FAIL = "FAIL";

    /** 성공 **/
    public final static String FENCE_STATE_TRUE = "FNC_STATE_2";
    public final static String FENCE_STATE_DESC_TRUE = "TRUE";

    /** Google Fence services client **/
    private FenceClient fenceClient;

    /** Fence receiver **/
    private LocationFenceReceiver locationFenceReceiver = null;


    /********************************************************************
     * Name : FenceModule
     * Desc : 펜스 모듈의 기본 생성자
     *******************************************************************/
    public FenceModule(Context context) {
        super(context);

        // The FenceClient serves both registerFence and unregisterFence, so it must exist before
        // either is called.
        fenceClient = Awareness.getFenceClient(getContext());
    }

    /********************************************************************
     * Name         : FenceModule
     * Desc         : 펜스 모듈의 생성자
     * Param        : activity - 액티비티.
     *              : googleApiClient - 구글 플레이 서비스 API 클라이언트.
     *******************************************************************/
    public FenceModule(Activity activity, GoogleApiClient googleApiClient){
        super(activity, googleApiClient);

        // Builds the FenceClient the same way as the single-argument constructor.
        fenceClient = Awareness.getFenceClient(getContext());
    }

    /********************************************************************
     * Name         : makeDetectedActivityFence
     * Desc         : Google Play service 용 활동 펜스 객체를 생성한다.
     * Param        : fenceType - 펜스의 타입
     * Return Value : 구글플레이 서비스용 활동 펜스 객체
     *******************************************************************/
    public AwarenessFence makeDetectedActivityFence(final int fenceType){
        // Returns a fence that holds while the device is in the given activity; fenceType goes
        // straight to DetectedActivityFence.during, so it is one of that class's int activity
        // constants, not one of the FENCE_TYPE_* strings.
        return DetectedActivityFence.during(fenceType);
    }

    /********************************************************************
     * Name         : makeLocationFence
     * Desc         : 위치 펜스 객체를 생성한다.
     * Param        : fenceParam - 펜스 객체를 만들기 위한 펜스 파라미터
     * Return Value : 위치 펜스 객체
     *******************************************************************/
    private FenceStatus makeLocationFence(final FenceParam fenceParam){
        //반환할 상태 정보
        FenceStatus fenceStatus = new FenceStatus();

        //위치펜스를 생성햐여 반환하기 위한 객체
        AwarenessFence fence = null;

        //권한 체크(위치 정보)
        boolean checkPermission = checkPermission();

        // Without location permission no fence is built; the status carries PMS90002 and a message
        // instead, and registerFence reports that as a failure.
        if(checkPermission) {

            //파라미터에서 꺼낸 값 : 위도, 경도, 반경, 시간
            double latitude = fenceParam.getLatitude();
            // Radius is in meters and duringtime is the dwell time in milliseconds for
            // LocationFence.in; only the IN case reads duringtime.
            double longitude = fenceParam.getLongitude();
            double radius = fenceParam.getRadius();
            long duringtime = fenceParam.getDuringtime();

            //펜스 타입을 받아 펜스를 구성한다.
            String fenceAction = fenceParam.getFenceType();

            // The fence type is compared with the action codes only, so any other value leaves
            // fence null. Example: "FNC_AC_1" builds an entering fence, "FNC_AC_3" an in-area
            // fence with dwell time, "FNC_AC_9" no fence.
            if (FenceModule.FENCE_ACTION_ENTERING.equals(fenceAction)) {
                fence = LocationFence.entering(latitude, longitude, radius);
            } else if (FenceModule.FENCE_ACTION_EXITING.equals(fenceAction)) {
                fence = LocationFence.exiting(latitude, longitude, radius);
            } else if (FenceModule.FENCE_ACTION_IN.equals(fenceAction)) {
                fence = LocationFence.in(latitude, longitude, radius, duringtime);
            }

            // PMS90001 here means the fence object was built, not that it is registered.
            // Registration is reported later by RegisterFenceListener. Without a fence it is
            // SERVICES_FAIL.
            fenceStatus.setCode(fence != null ? "PMS90001" : FenceModule.SERVICES_FAIL);
            // A null fence is stored as well; registerFence checks getAwarenessFence() to decide
            // whether to register at all.
            fenceStatus.setAwarenessFence(fence);
        } else {
            fenceStatus.setCode("PMS90002");
            fenceStatus.setMessage("Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
        }

        return fenceStatus;
    }

    /********************************************************************
     * Name         : registerFence
     * Desc         : 펜스를 등록한다.
     * Param        : fenceParam - 펜스의 매개변수 데이터
     *              : callbackListener - 콜백 메서드가 정의된 리스너.
     *******************************************************************/
    public void registerFence(final FenceParam fenceParam, final CallbackListener callbackListener) {
        //펜스 반환 객체
        FenceStatus fenceStatus = null;

        //AAR에서 제공되는 펜스 객체
        fenceStatus = this.makeLocationFence(fenceParam);

        // Without a fence (permission denied, or an unknown fence type) nothing is registered and
        // the caller gets the failure at once.
        if (fenceStatus.getAwarenessFence() == null) {
            // The failure goes through RegisterFenceListener, so the caller gets the same
            // SERVICES_FAIL code and status shape as a Play services failure. The exception
            // message keeps the earlier code and message, e.g. "PMS90002 : Permission denied :
            // ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION".
            new RegisterFenceListener(fenceStatus, callbackListener).onFailure(
                    new IllegalStateException(fenceStatus.getCode() + " : " + fenceStatus.getMessage()));
            // Returning here keeps updateFences from being called without a fence.
            return;
        }

        // The intent is limited to this app's package. Because request code 0 and the action are
        // the same for every fence, the fences share one PendingIntent, and only the fence key in
        // the broadcast tells their events apart.
        Intent intent = new Intent(FenceModule.FENCE_RECEIVER_ACTION);
        intent.setPackage(getContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);

        FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();
        // The fence is stored under fenceParam.getFenceKey(); LocationFenceReceiver later finds
        // the matching FenceParam by this same key, and unregisterFence removes by it.
        FenceUpdateRequest request = builder.addFence(fenceParam.getFenceKey(), fenceStatus.getAwarenessFence(), pendingIntent).build();

        // updateFences runs asynchronously, so registerFence returns before the outcome is known;
        // the outcome arrives only through the listener below.
        Task<Void> task = fenceClient.updateFences(request);

        // One listener object handles both outcomes and writes its code into the fenceStatus built
        // by makeLocationFence, so the callback receives that status with the fence still
        // attached.
        RegisterFenceListener registerFenceListener = new RegisterFenceListener(fenceStatus, callbackListener);
        task.addOnSuccessListener(registerFenceListener);
        task.addOnFailureListener(registerFenceListener);
    }

    /********************************************************************
     * Name         : unregisterFence
     * Desc         : 펜스를 해제한다.
     * Param        : fenceQueryParam - 펜스의 매개변수 데이터.
     *              : callbackListener - 콜백 메서드가 정의된 리스너.
     *******************************************************************/
    public void unregisterFence(final FenceParam fenceQueryParam, final CallbackListener callbackListener) {

        Intent intent = new Intent(FenceModule.FENCE_RECEIVER_ACTION);
        intent.setPackage(getContext().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);

        FenceUpdateRequest.Builder builder = new FenceUpdateRequest.Builder();
        FenceUpdateRequest request = null;

        // Removal is by fence key alone, so the key must match the one used in registerFence; no
        // fence is built and no permission is checked here.
        builder.removeFence(fenceQueryParam.getFenceKey());
        request = builder.build();

        Task<Void> task = fenceClient.updateFences(request);

        // Unlike registration, success and failure each hand the callback a fresh FenceStatus with
        // no fence attached.
        UnregisterFenceListener unregisterFenceListener = new UnregisterFenceListener(callbackListener);
        task.addOnSuccessListener(unregisterFenceListener);
        task.addOnFailureListener(unregisterFenceListener);
    }

    /********************************************************************
     * Name         : requestLocationFencing
     * Desc         : 위치 펜스 이벤트를 받을 리시버를 등록한다.
     * Param        : fenceQueryParamList 펜스 매개변수 데이터 리스트
     *              : callbackListener 추가된 펜스 데이터를 반환하기 위한 콜백 메소드가 구현된 리스너
     * Return       : Fence 상태 객체.
     *******************************************************************/
    public FenceStatus requestLocationFencing(final ArrayList<FenceParam> fenceQueryParamList, final CallbackListener callbackListener) {
        // Only one receiver is kept: an earlier one is unregistered first, so calling this twice
        // does not deliver each broadcast to two receivers.
        if(null != locationFenceReceiver) {
            this.removeLocationFencing();
        }

        // The receiver keeps a reference to the list passed in, so a broadcast is matched only if
        // its FenceParam is in this list object when the broadcast arrives.
        locationFenceReceiver = new LocationFenceReceiver(this.getContext(), fenceQueryParamList, callbackListener);
        // Android 13 (TIRAMISU) and later require an export flag on context-registered receivers;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getContext().registerReceiver(locationFenceReceiver, new IntentFilter(FENCE_RECEIVER_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getContext().registerReceiver(locationFenceReceiver, new IntentFilter(FENCE_RECEIVER_ACTION));
        }

        // The returned status is new and empty; fence events come only through callbackListener.
        FenceStatus fenceStatus = new FenceStatus();

        return fenceStatus;
    }

    /********************************************************************
     * Name         : removeLocationFencing
     * Desc         : 펜스 리시버를 해제한다.
     *******************************************************************/
    public void removeLocationFencing() {

        // The null check keeps unregisterReceiver from being called with no receiver, and clearing
        // the field afterward makes a second call do nothing.
        if(null != locationFenceReceiver) {
            this.getContext().unregisterReceiver(locationFenceReceiver);
        }
        locationFenceReceiver = null;
    }

    /**
     * Reports a registration outcome. registerFence also calls onFailure directly, with no Task,
     * when no fence could be built.
     */
    class RegisterFenceListener implements OnSuccessListener<Void>, OnFailureListener {
        private FenceStatus fenceStatus = null;

        private CallbackListener callbackListener = null;

        public RegisterFenceListener(final FenceStatus fenceStatus, final CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            this.fenceStatus = fenceStatus;
        }

        @Override
        public void onSuccess(Void aVoid) {
            // Success overwrites the PMS90001 code set in makeLocationFence with SERVICES_SUCCESS.
            fenceStatus.setCode(FenceModule.SERVICES_SUCCESS);
            callbackListener.callback(FenceModule.SERVICES_SUCCESS, fenceStatus);
        }

        @Override
        public void onFailure(Exception e) {
            // Whatever code the status held before (PMS90001, PMS90002 or SERVICES_FAIL) becomes
            // SERVICES_FAIL; an earlier code survives only in the exception message that
            // registerFence builds.
            fenceStatus.setCode(FenceModule.SERVICES_FAIL);
            fenceStatus.setException(e);
            callbackListener.callback(FenceModule.SERVICES_FAIL, fenceStatus);
        }
    }

    /**
     * Reports a removal outcome with a new FenceStatus each time, since there is no status from a
     * fence build to reuse.
     */
    class UnregisterFenceListener implements OnSuccessListener<Void>, OnFailureListener {
        private CallbackListener callbackListener = null;

        public UnregisterFenceListener(final CallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }

        @Override
        public void onSuccess(Void aVoid) {
            FenceStatus fenceStatus = new FenceStatus();
            fenceStatus.setCode(FenceModule.SERVICES_SUCCESS);
            callbackListener.callback(FenceModule.SERVICES_SUCCESS, fenceStatus);
        }

        @Override
        public void onFailure(Exception e) {
            FenceStatus fenceStatus = new FenceStatus();
            fenceStatus.setCode(FenceModule.SERVICES_FAIL);
            fenceStatus.setException(e);
            callbackListener.callback(FenceModule.SERVICES_FAIL, fenceStatus);
        }
    }

    /********************************************************************
     * Name         : LocationFenceReceiver
     * Desc         : 펜스 Receiver
     *******************************************************************/
    class LocationFenceReceiver extends BroadcastReceiver {
        private Context context = null;

        private ArrayList<FenceParam> fenceParamList = null;
        private CallbackListener callbackListener = null;

        /**
         * Every broadcast this receiver handles is written through this helper, whether or not its
         * key matched.
         */
        private FenceDbHelper fenceDbHelper = null;

        public LocationFenceReceiver(final Context context, final ArrayList<FenceParam> fenceParamList, final CallbackListener callbackListener){
            this.context = context;
            this.fenceParamList = fenceParamList;
            this.callbackListener = callbackListener;

            fenceDbHelper = new FenceDbHelper(this.context);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            //구글 펜스 상태 객체
            FenceState googleFenceState = FenceState.extract(intent);

            // Linear search for the FenceParam whose key equals the broadcast's key. fenceParam is
            // reset to null on each miss, so it stays null when nothing matches, and the loop
            // stops at the first match. Example: keys [A, B] with broadcast key B yields the
            // second entry; key C yields null.
            FenceParam fenceParam = null;
            for(int i = 0; i < fenceParamList.size(); i++){
                fenceParam = fenceParamList.get(i);
                String fenceKey = fenceParam.getFenceKey();
                if(TextUtils.equals(googleFenceState.getFenceKey(), fenceKey)){
                    break;
                } else {
                    fenceParam = null;
                }
            }

            // The result is built even when no key matches, so the failure callback and the
            // database insert below then get an empty FenceResult.
            FenceResult fenceResult = new FenceResult();

            if (null != fenceParam) {
                // The last fence update time serves as both id and time, so two broadcasts with
                // the same update time get the same id.
                fenceResult.setId(googleFenceState.getLastFenceUpdateTimeMillis());
                fenceResult.setFencekey(googleFenceState.getFenceKey()); //펜스 키 값

                fenceResult.setFenceName(fenceParam.getFenceName());
                fenceResult.setFenceType(fenceParam.getFenceType()); //펜스 타입 설정
                fenceResult.setFenceTypeDesc(fenceParam.getFenceTypeDesc());

                fenceResult.setTime(googleFenceState.getLastFenceUpdateTimeMillis()); //마지막 펜스 갱신 시간

                //현재 상태
                int currentState = googleFenceState.getCurrentState();
                // The current state decides the code: only FenceState.TRUE gives SERVICES_SUCCESS,
                // while FALSE and UNKNOWN give SERVICES_FAIL with description FAIL or UNKNOWN. A
                // state outside these three leaves the code and the current-state fields unset.
                switch(currentState) {
                    case FenceState.TRUE:
                        fenceResult.setCode(FenceModule.SERVICES_SUCCESS);
                        fenceResult.setCurrentState(googleFenceState.getCurrentState());
                        fenceResult.setCurrentStateDesc(FenceModule.FENCE_STATE_DESC_TRUE);
                        break;
                    case FenceState.FALSE:
                        fenceResult.setCode(FenceModule.SERVICES_FAIL);
                        fenceResult.setCurrentState(googleFenceState.getCurrentState());
                        fenceResult.setCurrentStateDesc(FenceModule.FENCE_STATE_DESC_FAIL);
                        break;

                    // UNKNOWN is the last case, so it needs no break.
                    case FenceState.UNKNOWN:
                        fenceResult.setCode(FenceModule.SERVICES_FAIL);
                        fenceResult.setCurrentState(googleFenceState.getCurrentState());
                        fenceResult.setCurrentStateDesc(FenceModule.FENCE_STATE_DESC_UNKNOWN);
                }

                //이전 상태
                int previousState = googleFenceState.getPreviousState();
                // The previous state sets only the previous-state fields and never changes the
                // result code.
                switch(previousState) {
                    case FenceState.TRUE:
                        fenceResult.setPreviousState(googleFenceState.getPreviousState());
                        fenceResult.setPreviousStateDesc(FenceModule.FENCE_STATE_DESC_TRUE);
                        break;
                    case FenceState.FALSE:
                        fenceResult.setPreviousState(googleFenceState.getPreviousState());
                        fenceResult.setPreviousStateDesc(FenceModule.FENCE_STATE_DESC_FAIL);
                        break;
                    case FenceState.UNKNOWN:
                        fenceResult.setPreviousState(googleFenceState.getPreviousState());
                        fenceResult.setPreviousStateDesc(FenceModule.FENCE_STATE_DESC_UNKNOWN);
                        break;
                }

                //결과 콜백 호출 , 결과 코드 , 데이터 전달
                callbackListener.callback(fenceResult.getCode(), fenceResult);
            } else {
                //결과 콜백 호출 , 결과 코드 , 데이터 전달
                callbackListener.callback(FenceModule.SERVICES_FAIL, fenceResult);
            }

            // The insert runs after the callback, for matched and unmatched broadcasts alike.
            fenceDbHelper.insertInfo(fenceResult);
        }
    }

}
