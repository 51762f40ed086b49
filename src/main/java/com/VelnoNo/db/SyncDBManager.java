package com.VelnoNo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.VelnoNo.AndSyncPlugin;
import com.VelnoNo.SyncApp;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncDBManager {
	private static SyncDBManager instance;
	private static SQLiteDatabase mDB;
	private static final String TAG = "SyncDBManager";
	
	private SyncDBManager() {
	}

	/**
	 * Db Manager return
	 * @return
	 */
	public static SyncDBManager getInstance() {
		if (instance == null)
			instance = new SyncDBManager();

		return instance;
	}
	
	/**
	 * db name 경로값 지정하여 connection 한다.
	 */
	public SyncDBManager open() {
		mDB = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return this;
	}
	
	/**
	 * 트랜젝션 생성
	 * @return Manager
	 */
	public SyncDBManager beginTran() {
		mDB.beginTransaction();
		return this;
	}	
	
	/**
	 * 트랜젝션 커밋
	 * @return DB Manager
	 */
	public SyncDBManager commit() {
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		return this;
	}
	
	/**
	 * 트랜젝션 롤백
	 * @return DB Manager
	 */
	public SyncDBManager rollback() {
		mDB.endTransaction();
		
		return this;
	}
	
	/**
	 * 데이터 베이스 종료
	 */
	public void close() {
		if(mDB.isOpen())
			mDB.close();
	}
	
	/**
	 * sql 문으로 조회 후 결과 데이타 전송
	 * @param sql
	 * @return
	 */
	public ArrayList<Map<String, String>> select(String sql) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		// inside an open connection (and its transaction) the select uses that connection
		SQLiteDatabase db = (mDB != null && mDB.isOpen()) ? mDB : SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);

		try {
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				Log.d(TAG, "in while");
				// LinkedHashMap에 데이터 순서대로 저장. 
  			    // HashMap은 순서 없이 저장됨.
				Map<String, String> cols = new LinkedHashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					cols.put(cursor.getColumnName(i).toUpperCase(), cursor.getString(i));
				}
				list.add(cols);					
			}
			cursor.close();
		} catch(Exception ex) {
			Log.w(TAG, "", ex);
			if(cursor != null)
				cursor.close();
		}
		
		if(db != mDB)
			db.close();
		Log.d(TAG, "list.size : "+list.size());
		return list;
	}
	
	
	/**
	 * sql 문 execte
	 * @param Tag 
	 * @param sql
	 * @return
	 */
	public boolean execQuery(String Tag, String sql) {
		boolean blnRet			= false;
		
		try {
			mDB.execSQL(sql);
			blnRet = true;
		} catch(Exception ex) {
			blnRet = false;
			Log.w(TAG, "", ex);
		}
		
		return blnRet;
	}	
	
	
	/**
	 * sql 문execte
	 * @param Tag 
	 * @param sql
	 * @return
	 */
	public boolean execQueryList(String Tag, String sql, Map<String, Object> params) {
		boolean blnRet			= false;
		
		try {
			String sqlText = "";
			int SIZE = 0;
			String keyObj = "";
			for(String name:params.keySet()){
				// 가장 첫 record값.
				ArrayList<String> valueObj=(ArrayList)params.get(name);
				SIZE = valueObj.size();
				break;
			}
			// template keys become parameters, bound in the order they stand in the sql
			Pattern keyPattern = Pattern.compile("\\{(\\w+)\\}");
			// param data size
			for(int i=0; i<SIZE; i++){
				Matcher matcher = keyPattern.matcher(sql);
				StringBuffer sqlBuffer = new StringBuffer();
				ArrayList<String> bindArgs = new ArrayList<String>();
				while(matcher.find()){
					keyObj = matcher.group(1);
					ArrayList<String> valueObj=(ArrayList)params.get(keyObj);
					if(valueObj == null)
						continue;
					matcher.appendReplacement(sqlBuffer, "?");
					bindArgs.add(String.valueOf(valueObj.get(i)));
				}
				matcher.appendTail(sqlBuffer);
				sqlText = sqlBuffer.toString();
				// exec sqlText
				mDB.execSQL(sqlText, bindArgs.toArray());
			}
			blnRet = true;
		} catch(Exception ex) {
			blnRet = false;
			Log.w(TAG, "", ex);
		}
		
		return blnRet;
	}	
	
	/**
	 * DB Check
	 * @return
	 */
	public static boolean isCheckDB() {
		File file		= new File(getDBPath());
		
		return file.exists();
	}
	
	private static String getDBPath() {
		
		String dbName = "gsfsldb_" + AndSyncPlugin.getPref(AndSyncPlugin.PREF_KEY.DB_FILENAME) + ".db";
		Context context = SyncApp.getAppContext();
		File dbFile = context.getDatabasePath(dbName);
		String DBPATH = dbFile.getAbsolutePath();
		Log.d("asdf", "dbname sss ?"+DBPATH );
		
		return DBPATH;
	}
}
