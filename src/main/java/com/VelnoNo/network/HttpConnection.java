/*
 * Sends HTTP requests through one shared Apache HttpClient, built on first use, and returns the
 * response body as a string, logging the request and response through yUtil. sendStringBody wraps
 * text in a UTF-8 entity with an XML content type, while sendGET passes neither body nor header.
 * Both end in send, which builds an HttpPost for every call and adds the entity and Content-type
 * only when they are given. send is synchronized, so calls run one at a time on the class lock
 * while the static client is created and used.
 */
package com.VelnoNo.network;

import android.util.Log;

import com.VelnoNo.util.yUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
	private static final String TAG = "HttpConnection";
	/**
	 * Shared by every call. It is null until the first send builds it, and nothing here rebuilds
	 * it after that.
	 */
	public static HttpClient client				= null;

	
	public static String sendStringBody(String url, String sendString){
		yUtil.Log("============요청 url : " + url + "============");
		yUtil.Log("sendJson : "+sendString);
		yUtil.Log("============================================");
		StringEntity stringEntity = null;
		try {
			// If the entity can't be built it stays null, and send then posts with no body but
			// still sets the Content-type.
			stringEntity = new StringEntity(sendString, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return send(url, stringEntity, "text/xml; charset=utf8");
	}
	
	public static String sendGET(String url) {
		return send(url, null, null);
	}

	
	
	/**
	 * Connection
	 */

	public static synchronized String send(String url, HttpEntity stringHttpEntity, String header) {
		String result = null;
		try {
            Log.d(TAG, "url.indexOf(https) : "+url.indexOf("https"));
            // Built only once. If the first URL contains "https" anywhere, the client gets a
            // registry holding only the https scheme on port 443, behind a single-connection
            // manager. Later URLs don't change that choice.
            if (client == null) {
    			client = new DefaultHttpClient();
    			
    			SchemeRegistry registry = new SchemeRegistry();
    			if(url.indexOf("https") != -1){
    				SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
    		        registry.register(new Scheme("https", socketFactory, 443));
    		        SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
    		        
    				client = new DefaultHttpClient(mgr, client.getParams());
    			}
    			
    			HttpConnectionParams.setConnectionTimeout(client.getParams(), 120000);
    			HttpConnectionParams.setSoTimeout(client.getParams(), 120000);
            }
                
			
			
			
			// Timeouts are set again on every call: 120000 ms, two minutes, for both connecting
			// and reading.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 120000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 120000);
            
			
			HttpRequestBase http = new HttpPost(url);
			if (stringHttpEntity != null)
				((HttpPost) http).setEntity(stringHttpEntity);
			if (header != null)
				http.setHeader("Content-type",header);
			
			
			HttpResponse resp = client.execute(http);
			HttpEntity entityHtml = resp.getEntity();
			yUtil.Log("************응답 url : " + url + "************");
			result = EntityUtils.toString(entityHtml);
			yUtil.Log(result);
			yUtil.Log("********************************************");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null when the request or reading the body threw, since the catch above only prints the
		// trace.
		return result;
	}
	
	/**
	 * List Debug
	 * @param params
	 */
	public static void paramsLog(List<BasicNameValuePair> params) {
		for(BasicNameValuePair item:params){
			yUtil.Log("key : "+item.getName() + " - val : "+item.getValue());
		}
	}
	
	/**
	 * JSON Debug
	 * @param params
	 */
	public static void jsonLog(JSONObject params) {
		if(params == null)
			return;
		
		try {
			// Recurses only into JSONObject values. Other values, arrays included, are not
			// visited.
			Iterator i = params.keys();
			while(i.hasNext())
			{
				// Get entry
				Object obj = params.get(i.next().toString());
				if(obj instanceof JSONObject){
					jsonLog((JSONObject)obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
}
