package com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.locationaware.module.abstracts.AbstractLocationAwareModule;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityStatus;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.LocationModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the Awareness snapshot client for one-shot reads of the current activity and last
 * location. Each request returns a status at once, and the data arrives later through the
 * CallbackListener.
 */
public class DetectedActivityModule extends AbstractLocationAwareModule {
    private String LOG_TAG = DetectedActivityModule.class.getSimpleName();

    public final static String SERVICES_PREFIX = "ACT";
    public final static String SERVICES_SUCCESS = SERVICES_PREFIX + "90001";
    public final static String SERVICES_FAIL = SERVICES_PREFIX + "90002";

    /**
     * The numeric suffix of each type code must equal the DetectedActivity int type, because
     * getActivityTypeCode appends the raw int to this prefix. For example, STILL (3) becomes
     * "ACT_TP_3".
     */
    public final static String DETECTED_ACTIVITY_TYPE_PREFIX = "ACT_TP_";

    /** 운전 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_IN_VEHICLE    = DETECTED_ACTIVITY_TYPE_PREFIX + "0";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_IN_VEHICLE    = "IN_VEHICLE";

    /** 자전거 타는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_ON_BICYCLE    = DETECTED_ACTIVITY_TYPE_PREFIX + "1";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_ON_BICYCLE    = "ON_BICYCLE";

    /** 걷는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_ON_FOOT       = DETECTED_ACTIVITY_TYPE_PREFIX + "2";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_ON_FOOT       = "ON_FOOT";

    /** 가만히 있는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_STILL         = DETECTED_ACTIVITY_TYPE_PREFIX + "3";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_STILL         = "STILL";

    /** 알수없음 **/
    public final static String DETECTED_ACTIVITY_TYPE_UNKNOWN       = DETECTED_ACTIVITY_TYPE_PREFIX + "4";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_UNKNOWN       = "UNKNOWN";

    /** 기울이는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_TILTING       = DETECTED_ACTIVITY_TYPE_PREFIX + "5";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_TILTING       = "TILTING";

    /** 걷는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_WALKING       = DETECTED_ACTIVITY_TYPE_PREFIX + "7";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_WALKING       = "WALKING ";

    /** 뛰는 중 **/
    public final static String DETECTED_ACTIVITY_TYPE_RUNNING       = DETECTED_ACTIVITY_TYPE_PREFIX + "8";
    public final static String DETECTED_ACTIVITY_TYPE_DESC_RUNNING       = "RUNNING ";

    /** Google Play services 객체 **/
    private SnapshotClient snapshotClient;

    /********************************************************************
     * Name : DetectedActivityModule
     * Desc : Detected Activity 모듈의 생성자
     *******************************************************************/
    public DetectedActivityModule(final Context context){
        // The snapshot client is built from getContext(), which comes from the superclass, so it
        // can only be created after this call.
        super(context);

        //스냅샷 클라이언트 생성
        snapshotClient = Awareness.getSnapshotClient(getContext());
    }

    /********************************************************************
     * Name         : DetectedActivityModule
     * Desc         : Detected Activity 생성자
     * Param        : context - 컨텍스트
     *              : GoogleApiClient - Google Play services API Client.
     *******************************************************************/
    public DetectedActivityModule(final Context context, final GoogleApiClient googleApiClient){
        // The snapshot client is created after super for the same reason as in the other
        // constructor.
        super(context, googleApiClient);

        //스냅샷 클라이언트 생성
        snapshotClient = Awareness.getSnapshotClient(getContext());
    }

    /********************************************************************
     * Name : getTypeDescription
     * Desc : 활동 데이터의 타입에 대한 명칭을 반환한다.
     * Param: type 타입 코드
     *******************************************************************/
    public String getTypeDescription(String type) {
        // Defaults to the UNKNOWN description, so a null type or any code not listed below (for
        // example "ACT_TP_6") also yields "UNKNOWN".
        String typeDescription = DETECTED_ACTIVITY_TYPE_DESC_UNKNOWN;
        if(DETECTED_ACTIVITY_TYPE_IN_VEHICLE.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_IN_VEHICLE;
        } else if(DETECTED_ACTIVITY_TYPE_ON_BICYCLE.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_ON_BICYCLE;
        } else if(DETECTED_ACTIVITY_TYPE_ON_FOOT.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_ON_FOOT;
        } else if(DETECTED_ACTIVITY_TYPE_STILL.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_STILL;
        } else if(DETECTED_ACTIVITY_TYPE_UNKNOWN.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_UNKNOWN;
        } else if(DETECTED_ACTIVITY_TYPE_TILTING.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_TILTING;
        } else if(DETECTED_ACTIVITY_TYPE_WALKING.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_WALKING;
        } else if(DETECTED_ACTIVITY_TYPE_RUNNING.equals(type)) {
            typeDescription = DETECTED_ACTIVITY_TYPE_DESC_RUNNING;
        }
        return typeDescription;
    }

    /********************************************************************
     * Name         : getActivityTypeDescription
     * Desc         : 활동 타입에 대한 설명을 반환한다.
     * Param        : activityType 활동 타입.
     * Return       : 활동 타입에 따른 결과 문자열.
     *******************************************************************/
    private String getActivityTypeDescription(final int activityType){
        // Example: activityType 8 gives the code "ACT_TP_8", which maps to the RUNNING
        // description.
        String type = this.getActivityTypeCode(activityType);
        String typeDesc = this.getTypeDescription(type);
        return typeDesc;
    }

    /********************************************************************
     * Name : getActivityTypeCode
     * Desc : 활동 타입에 대한 코드를 반환한다.
     * Param: activityType 활동 타입
     * Return : 활동 타입에 대한 코드.
     *******************************************************************/
    private String getActivityTypeCode(final int activityType){

        // There is no range check, so any int produces a code. Values without a constant only
        // resolve to UNKNOWN later in getTypeDescription.
        return DetectedActivityModule.DETECTED_ACTIVITY_TYPE_PREFIX + activityType;
    }

    /********************************************************************
     * Name : getDetectedActivity
     * Desc : 활동 상태를 얻어온다.
     * Param: callbackListener 콜백 리스너
     *******************************************************************/
    public DetectedActivityStatus getDetectedActivity(final CallbackListener callbackListener) {
        Map resultMap = new HashMap();

        DetectedActivityStatus detectedActivityStatus = new DetectedActivityStatus();

        // Without location permission no request is issued, and callbackListener is never invoked
        // for this call.
        boolean checkPermission = checkPermission();

        //권한 체크
        if(checkPermission){
            //구글 플레이 서비스 객체의 탐지 활동 정보를 콜백 형태로 받아오기 위한 설정.
            snapshotClient.getDetectedActivity()
                    .addOnSuccessListener(new GetDetectedActivityOnSuccessListener(callbackListener, this))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            DetectedActivityResult detectedActivityResult = new DetectedActivityResult();
                            detectedActivityResult.setCode(DetectedActivityModule.SERVICES_FAIL);
                            detectedActivityResult.setMessage(e.getMessage());
                            callbackListener.callback(DetectedActivityModule.SERVICES_FAIL, detectedActivityResult);
                        }
                    });

            // PMS90001 only means the request was handed to Play services. The activity itself is
            // delivered later through GetDetectedActivityOnSuccessListener, a failure as SERVICES_FAIL.
            resultMap.put("code", "PMS90001");
            detectedActivityStatus.setCode("PMS90001");
        } else {
            detectedActivityStatus.setCode("PMS90002");
            detectedActivityStatus.setMessage("Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");

        }

        // This is returned before any activity data exists, so callers must wait for the callback
        // to get the result.
        return detectedActivityStatus;
    }

    /********************************************************************
     * Name : getLocation
     * Desc : 디바이스의 최근 위치를 얻어온다.
     * Param: callbackListener 콜백리스너
     *******************************************************************/
    public DetectedActivityStatus getLocation(final CallbackListener callbackListener) {
        Map resultMap = new HashMap();

        DetectedActivityStatus detectedActivityStatus = new DetectedActivityStatus();

        // Same permission gate as getDetectedActivity. When it is denied, no location request is
        // made and no callback follows.
        boolean checkPermission = checkPermission();

        //권한 체크
        if(checkPermission){
            //구글 플레이 서비스 객체의 위치 정보를 콜백 형태로 받아오기 위한 설정.
            snapshotClient.getLocation()
                    .addOnSuccessListener(new GetLocationsCallback(callbackListener))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            LocationResult locationResult = new LocationResult();
                            locationResult.setCode(LocationModule.GETLOCATION_FAIL);
                            locationResult.setMessage(e.getMessage());
                            callbackListener.callback(LocationModule.GETLOCATION_FAIL, locationResult);
                        }
                    });

            // This code reports only that the request was issued. The location arrives through
            // GetLocationsCallback.
            detectedActivityStatus.setCode("PMS90001");
        } else {
            detectedActivityStatus.setCode("PMS90002");
            detectedActivityStatus.setMessage("Permission denied : ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");

        }

        return detectedActivityStatus;
    }

    /********************************************************************
     * Name         : GetDetectedActivityOnSuccessListener
     * Desc         : 구글 플레이 서비스에 단발성 요청에 의해 반환된 활동 정보를 콜백으로 받아오기 위한 리스너 클래스
     *******************************************************************/
    class GetDetectedActivityOnSuccessListener implements OnSuccessListener<DetectedActivityResponse> {
        private CallbackListener callbackListener;
        /**
         * Holds the module so the listener can reach its private type-code helpers.
         */
        private DetectedActivityModule scope;


        public GetDetectedActivityOnSuccessListener(final CallbackListener callbackListener, final DetectedActivityModule scope) {
            this.callbackListener = callbackListener;
            this.scope = scope;
        }

        @Override
        public void onSuccess(DetectedActivityResponse response) {
            //구글플레이 서비스의 활동 데이터를 얻어온다.
            ActivityRecognitionResult activityRecognitionResult = response.getActivityRecognitionResult();

            //모듈에 전달할 활동 데이터 객체
            DetectedActivityResult detectedActivityResult = new DetectedActivityResult();

            // Play services can return no recognition result. In that case only the code and
            // message are set, and type, description and confidence stay unset.
            if (activityRecognitionResult == null) {
                //전달할 결과 코드, 결과 메세지 구성
                detectedActivityResult.setCode(DetectedActivityModule.SERVICES_FAIL);
                detectedActivityResult.setMessage("Detected Activity is null.");

                //결과 콜백 호출, 결과 코드 전달
                callbackListener.callback(DetectedActivityModule.SERVICES_FAIL , detectedActivityResult);
            }else {
                //가장 높은 확률의 활동 데이터를 가져온다.
                DetectedActivity mostProbableActivity = activityRecognitionResult.getMostProbableActivity();

                //전달할 결과 코드, 결과 메시지 구성
                detectedActivityResult.setCode(DetectedActivityModule.SERVICES_SUCCESS);
                // Code and description are derived from the same int. For example, type 0 gives
                // "ACT_TP_0" and "IN_VEHICLE".
                detectedActivityResult.setType(scope.getActivityTypeCode(mostProbableActivity.getType()));
                detectedActivityResult.setTypeDesc(scope.getActivityTypeDescription(mostProbableActivity.getType()));
                // Confidence is the library's likelihood value for this activity, in the range 0
                // to 100.
                detectedActivityResult.setConfidence(mostProbableActivity.getConfidence());

                //결과 콜백 호출, 결과 코드, 결과 데이터 전달
                callbackListener.callback(DetectedActivityModule.SERVICES_SUCCESS , detectedActivityResult);
            }

        }
    }

    /********************************************************************
     * Name         : GetLocationsCallback
     * Desc         : 구글 플레이 서비스에서 반환된 위치 정보를 콜백으로 받아오기 위한 리스너 클래스
     *******************************************************************/
    class GetLocationsCallback implements OnSuccessListener<LocationResponse> {
        private String LOG_TAG = GetLocationsCallback.class.getSimpleName();
        private CallbackListener callbackListener;

        public GetLocationsCallback(final CallbackListener callbackListener){
            this.callbackListener = callbackListener;
        }

        @Override
        public void onSuccess(LocationResponse response) {
            // May be null when no recent location is available, which is handled by the else
            // branch.
            Location location = response.getLocation();

            //전달할 결과 객체
            LocationResult locationResult = new LocationResult();

            if(null != location) {

                // LM90003 marks a delivered location. The time is epoch milliseconds, latitude and
                // longitude are degrees, and accuracy is metres.
                locationResult.setCode(LocationModule.GETLOCATION_SUCCESS);
                locationResult.setTime(location.getTime());
                locationResult.setLatitude(location.getLatitude());
                locationResult.setLongitude(location.getLongitude());
                locationResult.setAccuracy(location.getAccuracy());
                locationResult.setAltitude(location.getAltitude());
                locationResult.setSpeed(location.getSpeed());

                //가져온 위치 데이터를 전달
                //결과 코드, 결과 데이터 전달
                callbackListener.callback(LocationModule.GETLOCATION_SUCCESS, locationResult);

            } else {
                //전달할 결과 코드 ,결과 메시지 구성
                locationResult.setCode(LocationModule.GETLOCATION_FAIL);
                locationResult.setMessage("location data is null.");

                //결과 콜백 호출 , 결과 코드, 결과 데이터, 결과 메시지 전달
                callbackListener.callback(LocationModule.GETLOCATION_FAIL, locationResult);
            }

        }
    }

}
