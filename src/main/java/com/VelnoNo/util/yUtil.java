/*
 * Static helpers for the sync code: debug logging that the showLog flag gates, date formatting and
 * parsing with SimpleDateFormat, string cleanup, a hex SHA-512 digest, lenient number parsing, and
 * Android task and screen checks made through SyncApp's application context. It also removes
 * duplicate rows by serviceReceiptNo and checks the stored run time preference. The only state is
 * the showLog flag, which every logging path reads through Log or Log2.
 */
package com.VelnoNo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.VelnoNo.AndSyncPlugin;
import com.VelnoNo.SyncApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

public class yUtil {
	
	/**
	 * While false, Log, Log2, Log_Map, Log_ListMap and the trace line in isRun print nothing.
	 */
	private static boolean showLog = false;
	
	public static void Log(String str){
		if(!showLog) return;
		// Long text is sent to logcat in 4000-character slices. For a 9000-character string,
		// chunkCount is 2, giving slices [0,4000), [4000,8000) and then substring(8000).
		if(str.length() > 4000){
			// Newlines are stripped before the length is measured, so the slice count uses the
			// stripped length. The nested Log call below is short, so it takes the else branch.
			str = str.replace("\n", "");
			Log("sb.length = " + str.length());
			int chunkCount = str.length() / 4000; // 분할한 문자열 개수
			for (int i = 0; i <= chunkCount; i++) {
				int max = 4000 * (i + 1);
				if (max >= str.length()) {
					Log.d("asdf", str.substring(4000 * i));
				} else {
					Log.d("asdf", str.substring(4000 * i, max));
				}
			}
		}else{
			Log.d("asdf", str);
		}
	}
	

	public static void Log2(String str){
		if(!showLog) return;
		// Unlike Log, newlines become spaces and the text is never split.
		str = str.replace("\n", " ");
		Log.d("asdf", str);
	}
	
	public static String getTime(String format) {
		Calendar cal = Calendar.getInstance();
		return getTime(cal, format);
	}

	public static String getTime(Calendar cal, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}

	public static String getTime(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	/**
	 * Returns null when parsing fails, after printing the stack trace.
	 */
	public static Date getConvertStringToDate(String format, String dateString){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = null;
        try {
            d = sdf.parse(dateString);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return d;
	}
	
	public static Calendar getConvertDateToCalendar(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	/**
	 * On a parse failure the returned Calendar still holds the current time, not null.
	 */
	public static Calendar getConvertStringToCalendar(String format, String dateString){
		Calendar res = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		try {
			res.setTime(formatter.parse(dateString));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static String StringReplace(String stringValue) {
		// Keeps characters in the listed ranges, letters, digits and whitespace, then the second
		// replace drops plain spaces.
		return stringValue.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "").replaceAll(" ", "");
	}
	
	public static String getTimeISO8601(String dateTime, String format) {
		Calendar cal;
		try {
			// Reads the XML Schema dateTime lexical form. A parse error or a bad output pattern
			// both surface as IllegalArgumentException with the original cause.
			cal = DatatypeFactory.newInstance().newXMLGregorianCalendar(dateTime).toGregorianCalendar();
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			String res = formatter.format(cal.getTime());
			return res;
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse dateTime string.", e);
		}
	}
	
	public static void Log_Map(Map map) {
		if (map == null || map.size() < 1) {
			return;
		}

		String msg = "";
		Iterator iteratorKey = map.keySet().iterator();
		while (iteratorKey.hasNext()) {
			String key = iteratorKey.next() + "";
			String val = map.get(key) + "";
			msg += " | " + key + " : " + val;
		}
		Log(msg);
	}

	/**
	 * The first row also logs a header built from the first map's keys. Each row is then logged
	 * with its index prefixed.
	 */
	public static void Log_ListMap(Object obj) {
		if (!(obj instanceof List)) {
			return;
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
		if (list.size() < 1) {
			return;
		}

		Log("list size : " + list.size());
		Iterator iterator = null;
		int index = 0;
		for (Map<String, Object> map : list) {
			String msg = "";
			String msg2 = "row ";
			iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next() + "";
				String val = map.get(key) + "";
				msg2 += " | " + key;
				msg += " | " + val;
			}
			if (index == 0)
				Log(msg2 + "");
			Log(index + "" + msg);
			index++;
		}
	}
	
	public static String SHA512Encrypt(String password) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset, so the digest depends on it.
            digest.update(password.getBytes());
            
            byte msgdigest[] = digest.digest();
            String encodedPwd = "";
            for(int i=0; i<msgdigest.length; i++){
            	Byte b = msgdigest[i];
            	// A negative byte sign-extends, so -1 gives "ffffffff" and the last two digits
            	// "ff" are kept. A value of 10 gives "a", which is padded to "0a". The 64 bytes
            	// yield 128 hex characters.
            	String tmp = Integer.toHexString(b.byteValue());
            	while(tmp.length() < 2)	tmp = "0" + tmp;
            	tmp = tmp.substring(tmp.length() - 2);
            	encodedPwd += tmp;
            }
            return encodedPwd;
        } catch (NoSuchAlgorithmException err) {
        }
        // Reached only when the SHA-512 algorithm is unavailable.
        return null;
    }
	
	/**
	 * Null, non-numeric or out-of-range input returns 0, the same as a real "0".
	 */
	public static int parseInt(String val){
		int r = 0;
		try {
			r = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return r;
	}

	public static boolean isNotEmpty(String str) {
		// A whitespace-only string counts as empty.
		return str != null && !"".equals(str) && str.trim().length() != 0;
	}
	
	/**
	 * 작업관리자에 현재 실행되고 있는 테스크목록을 가져와서 해당 테스크 목록들중에서 
	 * 현재 실행중인 App패키지 명과 리스트에서 필터링한 App패키지 명이 동일한지 판별
	 * @return boolean 
	 */
	public static boolean isRunningApp(){
		// True if any of up to 50 tasks has a base activity in this app's package.
		List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) SyncApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(50); 
		Iterator<ActivityManager.RunningTaskInfo> iter = taskList.iterator();
		while(iter.hasNext()){ 
			ActivityManager.RunningTaskInfo rti = iter.next(); 
			if(  SyncApp.getAppContext().getPackageName().equals( rti.baseActivity.getPackageName() )  ){			
					return true;
			} 
		}
		return false;
	}
	
	/**
	 * 최상위 테스크의 액티비티 이름에 "gsfs" 가 포함되어 있는지 판별
	 * @return boolean 
	 */
	public static boolean isTopActivity(){
		List<ActivityManager.RunningTaskInfo> runningTaskInfo =  ((ActivityManager) SyncApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		if(runningTaskInfo != null && !runningTaskInfo.isEmpty()){
			// Matches when the top activity's component string contains the substring anywhere.
			if(runningTaskInfo.get(0).topActivity.toString().indexOf("gsfs") > -1 ){
				return true;
			}
		}
        return false;

    }
	
	/**
	 * 스크린 On/Off 확인
	 * 현재 스크린이 켜져있는지 꺼져있는지 확인후
	 * @return boolean
	 */
	public static boolean isScreenOn(){
		PowerManager pm = (PowerManager) SyncApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
	
	/**
	 * 중복된 접수번호(serviceReceiptNo) 제거
	 * @param list 중복제거 하고자 하는 리스트
	 * @return 중복이 제거된 리스트
	 */
	public static ArrayList<Map<String, Object>> distanceList(ArrayList<Map<String, Object>> list){
		// A repeated trimmed serviceReceiptNo replaces the stored map but keeps the first
		// position. For rows A(1), B(2), C(1) the result is [C, B]. Null or empty input is
		// returned as the same reference.
		if(list == null || list.size() < 1) return list;
		ArrayList<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		
		for(Map<String, Object> reqMap : list){
			String key = reqMap.get("serviceReceiptNo").toString().trim();
			map.put(key, reqMap);
		}
		for(Object key : map.keySet()){
			res.add((Map<String, Object>) map.get(key));
		}
		return res;
	}
	
	
	public static boolean isRun(){
		String pref_run_time = AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.RUN_TIME);
		boolean isRun = false;
		if(isNotEmpty(pref_run_time)){
			// yyyyMMddHHmm numbers compare in time order because the fields are fixed-width, most
			// significant first. The stored value must use the same form, or parseLong throws. The
			// result stays true up to and including the stored minute.
			long time1 = Long.parseLong(getTime("yyyyMMddHHmm"));
			long time2 = Long.parseLong(pref_run_time);
			if( time1 <= time2 ){
				isRun = true;
			}
			Log("isRun, time1(now) " + time1 + " : time2(run_time) : " + time2);
		}
		return isRun;
	}
}
