/*
 * Bridges actions from the hybrid host into the sync setup: execute dispatches on the action name,
 * stores values in the default SharedPreferences through setPref, and sends the "com.sync.start"
 * broadcast that SyncReceiver answers by rescheduling and starting a sync. getPref and setPref
 * reach preferences through SyncApp.getAppContext, so the application object must already exist.
 * Every call returns an OK status whatever the action, even an unknown one.
 */
package com.VelnoNo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.VelnoNo.network.HttpConnection;
import com.VelnoNo.util.AES256Cipher;
import com.VelnoNo.util.yUtil;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>파 일 명 : AndSyncPlugin.java </p>
 * <p>설    명 : 외부에서 받은 동기화 서비스 관련 플러그인 </p>
 */
public class AndSyncPlugin extends Plugin {

	/**
	 * Each constant's name is the stored preference key, so renaming a constant orphans values
	 * already saved under the old name.
	 */
	public enum  PREF_KEY
	{
		LOGIN_PARAM,
		SERVER_URL,
		DB_FILENAME,SYNC_ONOFF,RUN_TIME
		
	}
	
	
	public AndSyncPlugin() {
		super();
		yUtil.Log("init AndSyncPlugin");
	}

	@Override
	public void setContext(MxpActivity context) {

		super.setContext(context);
	}
	
	@Override
	public PluginResult execute(String action, JSONArray datas, String callbackId) 
	{
		
		PluginResult result;
		
		JSONObject resultObj=new JSONObject();
		
		// On a JSONException below, the catch only logs, so the caller still gets OK but without
		// the "result" key.
		yUtil.Log("action : " + action + " - callbackId : " + callbackId);
		/* 'saveInfo' : json배열로 넘어온 로그인 파라미터(암호화), 서버 주소, DB파일명을 저장하고
		 * 동기화 시작 브로드캐스트를 보낸다.
		 * */
		
		try {
			
			if("saveInfo".equals(action))
			{
				
				// Expects at least three array entries in this order; a shorter array throws
				// JSONException before anything is saved.
				String loginParam=datas.get(0).toString();
				String serverUrl=datas.get(1).toString();
				String dbFilename=datas.get(2).toString();
				// Only the login parameter is encrypted before storing; the URL and file name are
				// stored as given.
				String prevLoginParam = AES256Cipher.AES_Encode(loginParam);
			
				setPref(PREF_KEY.LOGIN_PARAM.toString(), prevLoginParam );
				setPref(PREF_KEY.SERVER_URL.toString(), serverUrl );
				setPref(PREF_KEY.DB_FILENAME.toString(), dbFilename );
				yUtil.Log("serverUrl : "+getPref(PREF_KEY.SERVER_URL)+" - "+getPref(PREF_KEY.DB_FILENAME));
				
				Intent intent = new Intent();
				intent.setAction("com.sync.start");
				SyncApp.getAppContext().sendBroadcast(intent);
				yUtil.Log("send broadcast");
			}	
			else if("syncOnOff".equals(action)){
				
				// The raw value is stored as-is; the receiver compares it case-insensitively to
				// "ON".
				String onOff=datas.get(0).toString();
				setPref(PREF_KEY.SYNC_ONOFF.toString(), onOff);
				// Any value other than "ON" just saves it; the receiver then cancels the alarm and
				// stops rescheduling on its next broadcast.
				if("ON".equalsIgnoreCase(onOff))
				{
					
					Intent intent = new Intent();
					intent.setAction("com.sync.start");
					SyncApp.getAppContext().sendBroadcast(intent);
				}
				
			}else if("isRunSync".equals(action)){
				resultObj.put("isRunSync", yUtil.isRun());
			}
			else if("appStart".equals(action) ){
				// Shuts down the shared static HTTP client and clears the field.
				if(HttpConnection.client!=null){
					yUtil.Log("## app Start and httpClient ShutDown");
					HttpConnection.client.getConnectionManager().shutdown();
					HttpConnection.client = null;
				}
			}
			resultObj.put("result", "ok");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		result = new PluginResult(PluginResult.Status.OK, resultObj);
		return result;
	}
	/**
	 * Returns an empty string when the key has never been set.
	 */
	public static String getPref(PREF_KEY key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SyncApp.getAppContext());
		return sp.getString(key.toString(),"");
	}
	
	/**
	 * commit writes synchronously, so a following getPref or receiver sees the new value.
	 */
	public static void setPref(String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SyncApp.getAppContext());  
	    SharedPreferences.Editor ed = pref.edit();  
	    ed.putString(key, value);  
	    ed.commit();
	}
}
