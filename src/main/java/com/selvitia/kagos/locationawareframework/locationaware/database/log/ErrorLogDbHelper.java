/*
 * Keeps a local SQLite table of error log entries and whether each has been sent. createDB and
 * deleteDB build the CREATE and DROP statements for the ERROR_LOG table. openDB reruns the create,
 * so the table exists whenever the database is opened. insertInfo adds a row marked "N" and
 * updateInfo changes that mark for rows matched by ID. The select and delete methods read or
 * remove rows by mark or by ID, all through the inherited insert, update, delete and select
 * helpers.
 */
package com.selvitia.kagos.locationawareframework.locationaware.database.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvitia.kagos.locationawareframework.locationaware.database.abstracts.AbstractLocationAwareDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ErrorLogDbHelper extends AbstractLocationAwareDbHelper {

    /**
     * Every statement in this class uses this name, so creation, queries and deletes all act on
     * one table.
     */
    private final String TABLE_NAME = "ERROR_LOG";


    public ErrorLogDbHelper(Context context) {
        super(context);
    }


    @Override
    protected void createDB(SQLiteDatabase db) {

        StringBuffer query = new StringBuffer();

        // IF NOT EXISTS lets openDB run this on every open without failing once the table is
        // there.
        query.append("CREATE TABLE IF NOT EXISTS ");
        query.append(TABLE_NAME);
        // SEQ is the primary key, but lookups and updates go by ID, which carries no unique
        // constraint.
        query.append(" ( SEQ INTEGER PRIMARY KEY");
        query.append(" , ID NUMERIC");  //요청 ID (Time Stamp)
        query.append(" , SERVICE TEXT");  //서비스 타입
        query.append(" , CODE TEXT");  //에러코드
        query.append(" , MESSAGE TEXT");  //메시지
        query.append(" , IS_SEND TEXT");  //ERROR 로그 전송 유무
        query.append(" , INSERT_DATE NUMERIC");  //저장 일시
        query.append(" , UPDATE_DATE NUMERIC");  //수정 일시
        query.append(" )");

        String q = query.toString();
        db.execSQL(q);
    }

    @Override
    protected void deleteDB(SQLiteDatabase db) {

        StringBuffer query = new StringBuffer();

        query.append("DROP TABLE IF EXISTS ");
        query.append(TABLE_NAME);

        String q = query.toString();
        db.execSQL(q);
    }

    @Override
    protected void openDB(SQLiteDatabase db) {
        this.createDB(db);
    }

    /**
     * 새로운 정보를 삽입 한다. <br>
     *
     * @param service 서비스 타입
     * @param code    에러 코드
     * @param message 메시지
     * @return 생성된 rowId 값
     */
    public long insertInfo(String service, String code, String message) {
        Date today = new Date();

        ContentValues values = new ContentValues();
        // ID, INSERT_DATE and UPDATE_DATE each come from a separate System.currentTimeMillis call,
        // so all three are epoch milliseconds that can differ slightly.
        values.put("ID", System.currentTimeMillis());
        values.put("SERVICE", service);
        values.put("CODE", code);
        values.put("MESSAGE", message);
        // New entries start as "N"; updateInfoUsingIsSendY later sets them to "Y".
        values.put("IS_SEND", "N");
        values.put("INSERT_DATE", System.currentTimeMillis());
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return this.insert(this.TABLE_NAME, values);
    }

    public long updateInfoUsingIsSendY(long id) {
        return updateInfo(id, "Y");
    }

    public long updateInfo(long id, String is_send) {

        // The ID is bound as text, so 12345 becomes "12345". Every row holding that ID is updated,
        // including two rows inserted in the same millisecond.
        String[] whereArgs = {Long.toString(id)};

        ContentValues values = new ContentValues();
        values.put("IS_SEND", is_send);
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return this.update(this.TABLE_NAME, values, "ID=?", whereArgs);
    }

    public long deleteInfoUsingIsSendY() {
        return deleteInfoUsingIsSend("Y");
    }

    public long deleteInfoUsingIsSend(String is_send) {
        return this.delete(this.TABLE_NAME, "IS_SEND = ?", new String[]{is_send});
    }

    public long deleteInfoUsingId(long id) {
        return this.delete(this.TABLE_NAME, "ID = ?", new String[]{Long.toString(id)});
    }

    /**
     * A null where clause makes the delete apply to every row of the table.
     */
    public long deleteAll() {
        return this.delete(this.TABLE_NAME, null, null);
    }

    /**
     * 전송 유무 값에 해당하는 에러 로그 목록을 저장 일시 순으로 가져온다.
     *
     * @return 에러 로그 목록
     */
    public ArrayList<Map<String, Object>> selectInfoUsingIsSend(String isSend) {
        String[] whereArgs = {isSend};
        // The null column list reads all columns, and ascending INSERT_DATE returns the oldest
        // entry first.
        Cursor c = this.select(this.TABLE_NAME, null, "IS_SEND = ?", whereArgs, null, null, "INSERT_DATE ASC");

        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        while (c.moveToNext()) {

            Map<String, Object> item = new HashMap<String, Object>();

            // Each column is found by name. SEQ and UPDATE_DATE are not copied into the map.
            item.put("ID", c.getLong(c.getColumnIndex("ID")));  //요청 ID (Time Stamp)
            item.put("SERVICE", c.getString(c.getColumnIndex("SERVICE")));  //서비스 타입(메소드)
            item.put("CODE", c.getString(c.getColumnIndex("CODE")));  //에러코드
            item.put("MESSAGE", c.getString(c.getColumnIndex("MESSAGE")));  //메시지
            item.put("IS_SEND", c.getString(c.getColumnIndex("IS_SEND")));  //ERROR 로그 전송 유무
            item.put("INSERT_DATE", c.getLong(c.getColumnIndex("INSERT_DATE")));  //저장 일시

            data.add(item);
        }
        // The rows are already copied into maps, so the returned list does not depend on the
        // cursor after it is closed.
        c.close();

        return data;
    }

    public ArrayList<Map<String, Object>> selectInfoUsingIsSendY() {

        return this.selectInfoUsingIsSend("Y");
    }
}
