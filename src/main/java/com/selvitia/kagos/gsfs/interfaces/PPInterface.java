/*
 * Wraps a REST service for one device: it gets an auth token, fetches setting values, and posts
 * one location record or a batch of them. Each public request method starts an AsyncTask. Its
 * doInBackground builds a request map, posts it to the shared base path plus a fixed suffix with
 * the shared header map, and turns the reply into a result map with status TRUE or FALSE, code and
 * message. onPostExecute then hands the status and map to the caller's InterfaceCallback. Every
 * task reads the same header map, and setAuthToken updates it in place, so later requests carry
 * the new token.
 */
package com.selvitia.kagos.gsfs.interfaces;

import android.os.AsyncTask;

import com.selvitia.kagos.gsfs.interfaces.callback.InterfaceCallback;
import com.selvitia.kagos.gsfs.util.WorkStatus;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;
import com.selvitia.kagos.locationawareframework.webservice.http.RESTFulService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PPInterface {
	// Log 출력과 관련된 변수
	private String LOG_TAG = "PPInterface";

	// 인터페이스 url 경로
	private String urlPath = null;

	// API 와 관련된 변수
	private static final String SERVICE_CHANNEL_AUTH = "channel-auth";
	private static final String SERVICE_WORK_SETTING = "setup";
	private static final String SERVICE_WORK_LOCATION = "location";
	private static final String SERVICE_WORK_LOCATIONS = "locations";

	// 단말 AUTH TOKEN 관리를 위한 변수
	private String authToken;
	/**
	 * Headers sent with every post; the token sits under Channel-Auth-Token, and the map stays
	 * null after the two-argument constructor until setAuthToken creates it.
	 */
	private Map<String, Object> headerMap;

	// 단말 정보
	private String lwprtSysId = "LGE_GLOBAL";
	/**
	 * Device id goes into every request body, and the auth request also sends it as its
	 * crtfcStdrInfo value.
	 */
	private String deviceId;

	// 요청결과(TRUE/FALSE)
	public static final String STATUS_TRUE = "TRUE";
	/**
	 * Status strings put under the status key of each result map and passed as the first callback
	 * argument; TRUE is used only when the server answered responseCode "200".
	 */
	public static final String STATUS_FALSE = "FALSE";

	// REST API Web Service 사용을 위한 Object
	private RESTFulService restfulService;

	// Construction Method
	public PPInterface(String urlPath, String deviceId) {
		// headerMap and authToken stay unset here, so no token header exists until setAuthToken is
		// called.
		this.urlPath = urlPath;
		this.deviceId = deviceId;
	}

	// Construction Method
	public PPInterface(String urlPath, String deviceId, String authToken) {
		this.urlPath = urlPath;
		this.deviceId = deviceId;
		this.authToken = authToken;

		// The header map is created here so every task sends the token from its first request.
		this.headerMap = new HashMap<String, Object>();
		this.headerMap.put("Channel-Auth-Token", this.authToken);

		// The urlPath argument is replaced by the interface URL held by WorkStatus, so in this
		// constructor the value passed in has no lasting effect.
		this.urlPath = WorkStatus.getInstance().getInterfaceUrl();
	}

	/**
	 * Auth Token 반환 method
	 * 
	 * @return
	 */
	public String getAuthToken() {
		return authToken;
	}

	/**
	 * 인증 받은 Auth Token 저장 method
	 * 
	 * @param authToken
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;

		// The map is created lazily because the two-argument constructor leaves it null; put
		// replaces any earlier token, so the single entry holds the latest one.
		if (headerMap == null) {
			this.headerMap = new HashMap<String, Object>();
		}

		this.headerMap.put("Channel-Auth-Token", this.authToken);
	}

	/**
	 * AUTH 인증 요청 method
	 */
	public void requestAuth(InterfaceCallback callback) {
		// Returns at once; the outcome arrives later through callback.response.
		new RequestAuthTask(callback).execute(lwprtSysId, deviceId);
	}

	/**
	 * AUTH 인증 요청 callback 구현을 위한 AsyncTask 상속 객체
	 * 
	 */
	class RequestAuthTask extends AsyncTask<String, Void, Map<String, Object>> {
		private RESTFulService restfulService = new RESTFulService();
		private InterfaceCallback interfaceCallback;

		public RequestAuthTask(InterfaceCallback callback) {
			this.interfaceCallback = callback;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			this.restfulService = new RESTFulService();
			String lwprtSysId = params[0];
			String deviceId = params[1];
			// The auth request sends the device id twice, once as deviceId and once as
			// crtfcStdrInfo.
			String crtfcStdrInfo = params[1];

			// request json 문서 설정
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lwprtSysId", lwprtSysId);
			map.put("deviceId", deviceId);
			map.put("crtfcStdrInfo", crtfcStdrInfo);

			// api 호출 경로 설정
			String urlPath = PPInterface.this.urlPath + SERVICE_CHANNEL_AUTH;

			// service 호출
			Map<String, Object> jResultMap = restfulService.postJson(urlPath, PPInterface.this.headerMap, map);

			Log.getInstance().debug(LOG_TAG, "===> RESTFulService : Result Map : " + jResultMap.toString());

			// 결과 파싱
			Map<String, Object> rsMap = new HashMap<String, Object>();
			// Any code other than "200", including a missing one, takes the FALSE branch; equals
			// is called on the literal, so a null code does not throw here.
			String code = (String) jResultMap.get("responseCode");
			String msg = (String) jResultMap.get("responseMsg");
			if ("200".equals(code)) {
				// The token from crtfcTkn is only returned as authToken; this task does not store
				// it, so the caller or RefreshAuthKeyInterfaceCallback has to pass it to
				// setAuthToken.
				String authToken = (String) jResultMap.get("crtfcTkn");

				rsMap.put("status", STATUS_TRUE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
				rsMap.put("authToken", authToken);
			} else {
				rsMap.put("status", STATUS_FALSE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
			}

			return rsMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> rsMap) {
			super.onPostExecute(rsMap);
			// AsyncTask runs onPostExecute on the main thread; the status string is pulled out and
			// passed to the callback together with the whole map.
			String result = (String) rsMap.get("status");
			interfaceCallback.response(result, rsMap);
		}

	}

	/**
	 * Setting Info 요청 method
	 */
	public void getSettingInfo(InterfaceCallback callback) {
		new GetSettingInfoTask(callback).execute(lwprtSysId, deviceId);
	}

	/**
	 * Setting Info 요청 callback 구현을 위한 AsyncTask 상속 객체
	 * 
	 */
	class GetSettingInfoTask extends AsyncTask<String, Void, Map<String, Object>> {
		private RESTFulService restfulService = new RESTFulService();
		private InterfaceCallback interfaceCallback;

		public GetSettingInfoTask(InterfaceCallback callback) {
			this.interfaceCallback = callback;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			this.restfulService = new RESTFulService();
			String lwprtSysId = params[0];
			String deviceId = params[1];

			// request json 문서 설정
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lwprtSysId", lwprtSysId);
			map.put("deviceId", deviceId);

			// api 호출 경로 설정
			String urlPath = PPInterface.this.urlPath + SERVICE_WORK_SETTING;

			// service 호출
			Map<String, Object> jResultMap = restfulService.postJson(urlPath, PPInterface.this.headerMap, map);

			Log.getInstance().debug(LOG_TAG, "===> RESTFulService : Result Map : " + jResultMap.toString());

			// 결과 파싱
			Map<String, Object> rsMap = new HashMap<String, Object>();
			String code = (String) jResultMap.get("responseCode");
			String msg = (String) jResultMap.get("responseMsg");
			// On success the seven setting values are copied unchanged from the reply, in whatever
			// types the service parsed them into; on failure only status, code and message are
			// set.
			if ("200".equals(code)) {
				rsMap.put("status", STATUS_TRUE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
				rsMap.put("colctServerAdres", jResultMap.get("colctServerAdres"));
				rsMap.put("cycleColctPd", jResultMap.get("cycleColctPd"));
				rsMap.put("cycleReportPd", jResultMap.get("cycleReportPd"));
				rsMap.put("mxmmColctCo", jResultMap.get("mxmmColctCo"));
				rsMap.put("mxmmReportCo", jResultMap.get("mxmmReportCo"));
				rsMap.put("longTimeStdr", jResultMap.get("longTimeStdr"));
				rsMap.put("stopStdr", jResultMap.get("stopStdr"));
			} else {
				rsMap.put("status", STATUS_FALSE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
			}

			return rsMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> rsMap) {
			super.onPostExecute(rsMap);
			String result = (String) rsMap.get("status");
			interfaceCallback.response(result, rsMap);
		}

	}

	/**
	 * Location 결과 전송 method
	 * 
	 * @param result
	 * @param callback
	 */
	public void sendLocationInfo(LocationResult result, InterfaceCallback callback) {
		// The LocationResult travels as the third Object parameter and is cast back in
		// doInBackground, so the order of system id, device id and result must be kept.
		new SendLocationTask(callback).execute(lwprtSysId, deviceId, result);

	}

	/**
	 * Location 리스트 결과 전송 method
	 * 
	 * @param results
	 * @param callback
	 */
	public void sendLocationInfo(ArrayList<LocationResult> results, InterfaceCallback callback) {
		// Unlike the single send, the whole list goes in one POST to the locations path.
		new SendLocationListTask(callback).execute(lwprtSysId, deviceId, results);

	}

	/**
	 * Location 전송 callback 구현을 위한 AsyncTask 상속 객체
	 * 
	 */
	class SendLocationTask extends AsyncTask<Object, Void, Map<String, Object>> {
		private RESTFulService restfulService = new RESTFulService();
		private InterfaceCallback interfaceCallback;

		public SendLocationTask(InterfaceCallback callback) {
			this.interfaceCallback = callback;
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			this.restfulService = new RESTFulService();
			String lwprtSysId = (String) params[0];
			String deviceId = (String) params[1];
			LocationResult result = (LocationResult) params[2];

			Date eventDate = new Date();
			// getTime is read as epoch milliseconds and formatted in the device's default time
			// zone with millisecond precision.
			eventDate.setTime(result.getTime());
			String eventDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(eventDate);
			Log.getInstance().print(LOG_TAG, "===> eventDteventDteventDt : " + eventDateString);
			// 단말 위치 이력 정보 설정
			// request json 문서 설정
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lwprtSysId", lwprtSysId);
			map.put("deviceId", deviceId);
			// Protocol and framework versions, GPS status, receiver count, direction and
			// accumulated distance are fixed values, not taken from the result.
			map.put("prtclVerNo", "1.00");
			map.put("frmwrVerSe", "1.00");
			map.put("actionSe", result.getActionStatus());
			map.put("jobSttusSe", result.getJobStatus());
			map.put("deviceSttusSe", "");
			map.put("eventDt", eventDateString);
			map.put("gpsSttusSe", "2");
			map.put("recptnGpsCo", 1);
			map.put("loLo", result.getLongitude());
			map.put("laLa", result.getLatitude());
			map.put("alAl", result.getAltitude());
			map.put("hrzntltyErorLt", result.getAccuracy());
			map.put("drcAz", 0.0);
			// m/s -> km/h
			map.put("veVe", (result.getSpeed() * 3.6));
			map.put("mvmnDstncLt", result.getDistance());
			map.put("accmltMvmnDstncLt", 0.0);

			// api 호출 경로 설정
			String urlPath = PPInterface.this.urlPath + SERVICE_WORK_LOCATION;

			// service 호출
			Map<String, Object> jResultMap = restfulService.postJson(urlPath, PPInterface.this.headerMap, map);

			Log.getInstance().debug(LOG_TAG, "===> RESTFulService : Result Map : " + jResultMap.toString());

			// 결과 파싱
			Map<String, Object> rsMap = new HashMap<String, Object>();
			String code = (String) jResultMap.get("responseCode");
			String msg = (String) jResultMap.get("responseMsg");
			if ("200".equals(code)) {
				rsMap.put("status", STATUS_TRUE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
				// The result id is returned on both branches so the caller can tell which record
				// succeeded or failed.
				rsMap.put("id", result.getId());
			} else {
				// Code 310 starts a new auth request, but this task still reports FALSE and does
				// not resend the record, so any retry after the token is replaced is up to the
				// caller.
				if ("310".equals(code)) {
					refreshAuthToken();
				}
				rsMap.put("status", STATUS_FALSE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
				rsMap.put("id", result.getId());
			}

			return rsMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> rsMap) {
			super.onPostExecute(rsMap);
			String result = (String) rsMap.get("status");
			interfaceCallback.response(result, rsMap);
		}

	}

	/**
	 * Locations 전송 callback 구현을 위한 AsyncTask 상속 객체
	 * 
	 */
	class SendLocationListTask extends AsyncTask<Object, Void, Map<String, Object>> {
		private RESTFulService restfulService = new RESTFulService();
		private InterfaceCallback interfaceCallback;

		public SendLocationListTask(InterfaceCallback callback) {
			this.interfaceCallback = callback;
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			this.restfulService = new RESTFulService();
			String lwprtSysId = (String) params[0];
			String deviceId = (String) params[1];
			ArrayList<LocationResult> results = (ArrayList<LocationResult>) params[2];

			// request json 문서 설정
			ArrayList<Object> list = new ArrayList<Object>();
			// An empty list still sends a request, with an empty lwprtDeviceLcHists array.
			for (int i = 0; i < results.size(); i++) {
				LocationResult result = results.get(i);

				Date eventDate = new Date();
				eventDate.setTime(result.getTime());
				String eventDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(eventDate);
				Log.getInstance().print(LOG_TAG, "===> eventDteventDteventDt : " + eventDateString);
				// 단말 위치 이력 정보 설정
				// request json 문서 설정
				Map<String, Object> map = new HashMap<String, Object>();
				// Each entry is tagged with its record id as subTrnscId, because the batch has no
				// other per-record identifier.
				map.put("subTrnscId", result.getId());
				map.put("lwprtSysId", lwprtSysId);
				map.put("deviceId", deviceId);
				map.put("prtclVerNo", "1.00");
				map.put("frmwrVerSe", "1.00");
				map.put("actionSe", result.getActionStatus());
				map.put("jobSttusSe", result.getJobStatus());
				map.put("deviceSttusSe", "");
				map.put("eventDt", eventDateString);
				map.put("gpsSttusSe", "2");
				map.put("recptnGpsCo", 1);
				map.put("loLo", result.getLongitude());
				map.put("laLa", result.getLatitude());
				map.put("alAl", result.getAltitude());
				map.put("hrzntltyErorLt", result.getAccuracy());
				map.put("drcAz", 0.0);
				// m/s -> km/h
				map.put("veVe", (result.getSpeed() * 3.6));
				map.put("mvmnDstncLt", result.getDistance());
				map.put("accmltMvmnDstncLt", 0.0);

				list.add(map);
			}

			Map<String, Object> map = new HashMap<String, Object>();
			// The records are wrapped under one key, so the body is a single object that holds the
			// array.
			map.put("lwprtDeviceLcHists", list);

			// api 호출 경로 설정
			String urlPath = PPInterface.this.urlPath + SERVICE_WORK_LOCATIONS;

			// service 호출
			Map<String, Object> jResultMap = restfulService.postJson(urlPath, PPInterface.this.headerMap, map);

			Log.getInstance().debug(LOG_TAG, "===> RESTFulService : Result Map : " + jResultMap.toString());

			// 결과 파싱
			Map<String, Object> rsMap = new HashMap<String, Object>();
			String code = (String) jResultMap.get("responseCode");
			String msg = (String) jResultMap.get("responseMsg");
			if ("200".equals(code)) {
				// The server's resultList is passed through unchecked as processResultList; unlike
				// the single send, no id is added here.
				ArrayList<Object> resultList = (ArrayList<Object>) jResultMap.get("resultList");
				rsMap.put("status", STATUS_TRUE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
				rsMap.put("processResultList", resultList);
			} else {
				if ("310".equals(code)) {
					refreshAuthToken();
				}
				rsMap.put("status", STATUS_FALSE);
				rsMap.put("code", code);
				rsMap.put("message", msg);
			}

			return rsMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> rsMap) {
			super.onPostExecute(rsMap);
			String result = (String) rsMap.get("status");
			interfaceCallback.response(result, rsMap);
		}

	}

	/**
	 * Reuses requestAuth with a callback that stores the new token; nothing is returned, and
	 * requests started before the reply arrives still send the old header value.
	 */
	public void refreshAuthToken() {
		requestAuth(new RefreshAuthKeyInterfaceCallback(PPInterface.this));
	}

	class RefreshAuthKeyInterfaceCallback implements InterfaceCallback {
		/**
		 * Holds the PPInterface whose header map gets the new token; refreshAuthToken passes the
		 * enclosing instance.
		 */
		private PPInterface ppInterface;

		public RefreshAuthKeyInterfaceCallback(PPInterface ppInterface) {
			this.ppInterface = ppInterface;
		}

		@Override
		public void response(String result, Map<String, Object> rsMap) {
			// 결과 처리
			if (STATUS_TRUE.equals(result)) {
				// Only a TRUE result replaces the token; on FALSE the old token stays in the
				// header map.
				String authToken = (String) rsMap.get("authToken");

				this.ppInterface.setAuthToken(authToken);
			}
		}
	}
}
