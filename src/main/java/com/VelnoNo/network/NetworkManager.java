/*
 * Builds server requests from fixed endpoint paths and sends each one on a new background thread,
 * passing the response string to a listener. A call goes sendBody, then execute, then
 * requestNetwork.run, then HttpConnection.sendStringBody, so onResponse runs on that worker
 * thread, not the caller's. The base URL is read from the SERVER_URL preference on every send.
 * Every path except the login path has its body passed through SyncSession.getSession first, and
 * the login body is the decrypted LOGIN_PARAM preference.
 */
package com.VelnoNo.network;

import android.widget.ProgressBar;

import com.VelnoNo.AndSyncPlugin;
import com.VelnoNo.bean.SyncSession;
import com.VelnoNo.util.AES256Cipher;

public class NetworkManager {
	private static volatile NetworkManager mgr;
	private final String TAG = NetworkManager.class.getSimpleName();
	ProgressBar main_pb;
	
	public String getServerUrl(){
	    String pref_url = AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.SERVER_URL);
	    return pref_url;
	}
	
	
	/**
	 * Double-checked locking: because mgr is volatile, the unlocked first check sees either null
	 * or a fully built instance.
	 */
	public static NetworkManager getInstance() {
		if (mgr == null){
			synchronized (NetworkManager.class) {
				if (mgr == null)
					mgr = new NetworkManager();
			}
		}
		return mgr;
	}
	
	public void syncLogin(NetworkManagerListener listener) {
		String url = "/mobile/doXpLogin/save/mxp.do";
		String commData = "";
		try{
			// Falls back to an empty body if decoding throws. AES_Decode itself returns its input
			// unchanged when it fails.
			commData = AES256Cipher.AES_Decode(AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.LOGIN_PARAM));
		}catch(Exception e){
			commData = "";
			e.printStackTrace();
		}
		
		sendBody(url, commData, listener);
	}
	

	
	public void getServerTime(NetworkManagerListener listener) {
		String url = "/mobile/selectGetSyncTime/retrieveList/mxp.do";
		String commData = "";
		sendBody(url, commData, listener);
	}
	
	public void updateCheckCount(String dataInfo, NetworkManagerListener listener){
		String url = "/mobile/selectSyncGetModuleCount/retrieve/mxp.do";
		
		sendBody(url, dataInfo, listener);
	}
	
	
    public void sendBody(String url_temp, String commData, NetworkManagerListener listener){
    	// Exact string match, so only this literal login path skips the session wrapping.
    	String data_temp = (!url_temp.equals("/mobile/doXpLogin/save/mxp.do")) ? SyncSession.getInstance().getSession(commData) :commData ;
    	String reqUrl = getServerUrl() + url_temp;

    	execute(reqUrl, data_temp, listener);
	}
	
	
	private void execute(String url, Object commData, NetworkManagerListener listener) {
		new requestNetwork(url, commData, listener).start();
	}

	
	public interface NetworkManagerListener {
		void onResponse(NetworkManagerObean obean);
	}

	public static class NetworkManagerObean {
		public Object res;
		public Object ibean;
		public String reqUrl;
		public NetworkManagerObean(String _reqUrl, Object _ibean, Object _res) {
			reqUrl = _reqUrl;
			ibean = _ibean;
			res = _res;
		}
	}

	protected class requestNetwork extends Thread {
		private NetworkManagerListener listener;
		private String url;
		private Object reqObj;

		public requestNetwork(String _url, Object _reqObj, NetworkManagerListener _listener) {
			url = _url;
			reqObj = _reqObj;
			listener = _listener;
		}

		@Override
		public void run() {
			super.run();

			// reqObj + "" turns a null body into the text "null". res is null when the request
			// failed.
			String res = HttpConnection.sendStringBody(url, reqObj+"");

			if (listener != null)
				listener.onResponse(new NetworkManagerObean(url, reqObj, res));
		}
	}

}
