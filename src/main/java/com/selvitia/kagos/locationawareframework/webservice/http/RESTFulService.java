/*
 * Sends a map as a JSON string by HTTP POST and returns the server's JSON reply as a map, with a
 * "code" entry added. post converts the body through JsonUtil, logs the request, copies headers
 * onto the request, executes it on a new DefaultHttpClient and parses the reply back into a map.
 * I/O and JSON parse failures become a fresh map carrying the error code and a message instead of
 * an exception. Each call creates and shuts down its own client, so no connection state is shared
 * between calls. postJson only fixes the content type.
 */
package com.selvitia.kagos.locationawareframework.webservice.http;

import com.selvitia.kagos.locationawareframework.common.util.JsonUtil;
import com.selvitia.kagos.locationawareframework.common.util.Log;

import java.io.IOException;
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

public class RESTFulService {

    private String LOG_TAG = "RESTFulService";

    private String CODE_SUCCESS = "E000000";
    private String CODE_ERROR   = "E999999";
    private String CODE_FAIL    = "E999998";

    public Map<String, Object> post(String url, String contentType, Map<String, Object> headers, Map<String, Object> body) {

        // Body : Map -> JSONObject -> String
        JSONObject body_json = (JSONObject) JsonUtil.getInstance().toJSON(body);
        String body_str = body_json.toString();

        Log.getInstance().debug(LOG_TAG,"Request URL  : " + url);
        if(headers != null) {
            Log.getInstance().debug(LOG_TAG, "Request Head  : " + headers.toString());
        }else{
            Log.getInstance().debug(LOG_TAG, "Request Head  : is null");
        }
        Log.getInstance().debug(LOG_TAG,"Request Body : " + body_str);

        // Create HTTP Client
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        // Set Head to HTTPPost
        if(headers != null) {
            for(String key:headers.keySet()){
                // Every header value must be a String; any other type fails this cast before the
                // request is sent.
                String value = (String)headers.get(key);
                httpPost.setHeader(key, value);
            }
        }

        Map<String,Object> result;
        try {
            StringEntity entity = new StringEntity(body_str, "utf-8");
            // The content type goes on the entity, so the Content-Type header comes from this
            // argument rather than from the headers map.
            entity.setContentType(contentType);
            httpPost.setEntity(entity);
            // Execute HttpPost
            HttpResponse response = client.execute(httpPost);
            String response_str = EntityUtils.toString(response.getEntity());
            Log.getInstance().debug(LOG_TAG,"Response String : " + response_str);

            // Response : String -> JSONObject -> Map
            JSONObject response_json = new JSONObject(response_str);
            Map<String, Object> response_map = JsonUtil.getInstance().toMap(response_json);

            // Add RespCode
            response_map.put("code",CODE_SUCCESS);
            result = response_map;

        } catch (IOException e) {
            e.printStackTrace();
            result = new HashMap<String, Object>();
            result.put("code",CODE_ERROR);
            // Uses the underlying cause's text when one exists, otherwise the exception's own
            // text.
            result.put("message", e.getCause() != null ? e.getCause().toString() : e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            result = new HashMap<String, Object>();
            result.put("code",CODE_ERROR);
            result.put("message", e.getCause() != null ? e.getCause().toString() : e.toString());
        } finally {
            // Runs after success and after both caught errors; other runtime exceptions still
            // propagate, but only after shutdown.
            client.getConnectionManager().shutdown();
        }

        return result;

    }

    public Map<String,Object> postJson(String url, Map<String, Object> header, Map<String, Object>body){

        return post(url, "application/json", header, body);

    }
}
