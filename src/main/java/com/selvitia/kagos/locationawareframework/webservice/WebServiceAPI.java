/*
 * Locates the device through the Google Geolocation API. The constructor loads the API key from
 * resources once. geolocation turns a caller map of carrier, Wi-Fi and cell data into the API's
 * JSON body, posts it synchronously on the calling thread with Apache HttpClient, and returns a
 * map with lat, lng, accuracy, status and message. The status tells the caller which case applied:
 * E000000 with a location, E999998 when the reply has no location, E999999 when sending or parsing
 * failed.
 */
package com.selvitia.kagos.locationawareframework.webservice;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceAPI {
    private String TAG = "WebServiceAPI";

    private Context context;

    private String CODE_SUCCESS = "E000000";
    private String CODE_ERROR = "E999999";
    private String CODE_FAIL = "E999998";
    private String MSG_SUCCESS = "SUCCESS";
    private String MSG_ERROR = "ERROR";
    private String MSG_FAIL = "FAIL";

    private String apiKey = null;

    public WebServiceAPI(Context context){
        this.context = context;

        Resources resources = this.context.getResources();
        // Looks up the string resource by name in the com.selvitia.googlemapsapi package. If no
        // such resource exists, getString throws Resources.NotFoundException, so construction
        // fails.
        apiKey = resources.getString(resources.getIdentifier("google_maps_key","string","com.selvitia.googlemapsapi"));

        Log.d(TAG, "API KEY loaded : " + (apiKey != null));
    }

    /**
     * Reads the keys MCC, MNC, Carrier, RadioType, WifiAccessPoints and CellTowers from the input
     * map; a missing list is left out of the body, while missing scalars are put as null.
     */
    private Map<String,Object> geolocation(Map<String,Object> map){

        //Google GeoLocation API Parameter. 사업자 키(API key) 정보 구성
        String api = "https://www.googleapis.com/geolocation/v1/geolocate?key=" + apiKey;

        //Google GeoLocation API Json Body 설정
        Map<String,Object> reqMap = new HashMap<String, Object>();
        reqMap.put("homeMobileCountryCode", map.get("MCC"));
        reqMap.put("homeMobileNetworkCode", map.get("MNC"));
        reqMap.put("carrier", map.get("Carrier"));
        String radioType = (String)map.get("RadioType");

        // A radio type of "none" is omitted from the body; any other value, null included, is put
        // as given.
        if(!"none".equals(radioType)) {
            reqMap.put("radioType", radioType);
        }

        // A value here that is not an ArrayList throws ClassCastException, which is not caught and
        // leaves the method.
        ArrayList<Map<String, Object >> wifiList = (ArrayList<Map<String, Object>>)map.get("WifiAccessPoints");

        if (wifiList != null) {
            ArrayList<Map<String, Object >> wifiAccessPoints = new ArrayList();

            for (int i = 0; i < wifiList.size(); i++) {
                Map<String, Object> wifi = wifiList.get(i);
                Map<String, Object> wifiMap = new HashMap<>();

                // All three keys are copied for every access point, even when a value is absent.
                wifiMap.put("macAddress", wifi.get("macAddress"));
                wifiMap.put("signalStrength", wifi.get("signalStrength"));
                wifiMap.put("age", wifi.get("age"));

                wifiAccessPoints.add(wifiMap);
            }
            reqMap.put("wifiAccessPoints", wifiAccessPoints);
        }

        ArrayList<Map<String, Object >> cellList = (ArrayList<Map<String, Object>>) map.get("CellTowers");

        if(cellList != null) {
            ArrayList<Map<String, Object>> cellTowers = new ArrayList<>();

            for (int i = 0; i < cellList.size(); i++) {
                Map<String, Object> cell = cellList.get(i);
                Map<String, Object> cellMap = new HashMap<>();

                cellMap.put("cellId", cell.get("cellId"));
                cellMap.put("locationAreaCode", cell.get("locationAreaCode"));
                cellMap.put("mobileCountryCode", cell.get("mobileCountryCode"));
                cellMap.put("mobileNetworkCode", cell.get("mobileNetworkCode"));

                // Cell ID, area code, country code and network code are always copied; age, signal
                // strength and timing advance only when present.
                if(cell.get("age") != null) {
                    cellMap.put("age", cell.get("age"));
                }

                if(cell.get("signalStrength") != null) {
                    cellMap.put("signalStrength", cell.get("signalStrength"));
                }

                if(cell.get("timingAdvance") != null) {
                    cellMap.put("timingAdvance", cell.get("timingAdvance"));
                }

                cellTowers.add(cellMap);
            }
            reqMap.put("cellTowers", cellTowers);
        }

        JSONObject jsBody = new JSONObject(reqMap);
        String body = jsBody.toString();

        // the API key is masked in the log output
        Log.d(TAG,"Request URL  : " + api.substring(0, api.indexOf("?key=")) + "?key=****");
        Log.d(TAG,"Request Body : " + body);

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(api);
        Map<String, Object> resultMap = new HashMap<>();

        try{
            StringEntity entity = new StringEntity(body, "utf-8");
            entity.setContentType("application/json");
            post.setEntity(entity);

            //Google API 응답(문자열 요청)
            HttpResponse response = client.execute(post);
            String strResponse = EntityUtils.toString(response.getEntity());
            Log.d(TAG,"Response String : " + strResponse);

            //JSON 변환 (문자열 응답)
            JSONObject jsResponse = new JSONObject(strResponse);

            JSONObject location = jsResponse.optJSONObject("location");

            if( location != null) {
                resultMap.put("lat",location.get("lat"));
                resultMap.put("lng",location.get("lng"));
                // Accuracy sits at the top level of the reply, beside location rather than inside
                // it.
                resultMap.put("accuracy",jsResponse.get("accuracy"));
                resultMap.put("status",CODE_SUCCESS);
                resultMap.put("message",MSG_SUCCESS);
            } else {
                // A reply with neither location nor error makes get throw JSONException, which
                // lands in the E999999 path below.
                JSONObject error = (JSONObject)jsResponse.get("error");
                resultMap.put("lat",0.0);
                resultMap.put("lng",0.0);
                resultMap.put("accuracy",0.0);
                resultMap.put("status",CODE_FAIL);
                resultMap.put("message",MSG_FAIL);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on exceptions alike, so the client's connections are released
            // for every request.
            client.getConnectionManager().shutdown();
        }

        // Status is still unset only when an IOException or JSONException was caught; lat and lng
        // may then be absent, or only lat present if reading lng failed.
        if (resultMap.get("status") == null) {
            resultMap.put("status", CODE_ERROR);
            resultMap.put("message", MSG_ERROR);
        }
        return resultMap;
    }
}
