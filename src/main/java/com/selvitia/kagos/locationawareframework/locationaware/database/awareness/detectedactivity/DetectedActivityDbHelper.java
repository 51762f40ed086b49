package com.selvitia.kagos.locationawareframework.locationaware.database.awareness.detectedactivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvitia.kagos.locationawareframework.locationaware.database.abstracts.AbstractLocationAwareDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.detectedactivity.data.DetectedActivityResult;

import java.util.ArrayList;

/**
 * Google Location Awareness(Detected Activity API) 데이터를 저장소 리스트 <br />
 */
public class DetectedActivityDbHelper extends AbstractLocationAwareDbHelper {

    /**
     * Every query in this class uses this name. The table lives in the file named by the parent's
     * default constructor.
     */
    private final String TABLE_NAME = "DETECTEDACTIVITY_HISTORY";

    /**
     * 기본 생성자
     */
    public DetectedActivityDbHelper(Context context) {
        super(context);
    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터 저장소 테이블 생성
     *
     * @param db SQLiteDatabase 타입 DB
     */
    @Override
    protected void createDB(SQLiteDatabase db) {

        StringBuffer sbDDL = new StringBuffer();

        // IF NOT EXISTS lets openDB run this same statement on every open without failing on an
        // existing table.
        sbDDL.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
                .append(" SEQ INTEGER PRIMARY KEY")                         //시퀀스
                .append(" , ID TEXT")                                       //event id
                .append(" , TYPE TEXT")                                     //action type
                .append(" , TYPE_DESC TEXT")                                //action type 설명
                .append(" , CONFIDENCE INTEGER")                            //신뢰도
                .append(" , TIME NUMERIC")                                  // activity 변환 요청 시간
                .append(" , IS_SEND TEXT")                                  // 서버에 전송 여부
                .append(" , INSERT_DATE NUMERIC")                           // inser timestamp
                .append(" , UPDATE_DATE NUMERIC")                           // update timestamp
                .append(" )");

        db.execSQL(sbDDL.toString());

    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터 저장소 테이블 삭제
     *
     * @param db SQLiteDatabase 타입 DB
     */
    @Override
    protected void deleteDB(SQLiteDatabase db) {

        StringBuffer sbDDL = new StringBuffer();

        sbDDL.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

        db.execSQL(sbDDL.toString());

    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터를 저장소에 저장
     *
     * @param data DetectedActivityResult
     * @return Long - insert 결과
     */
    public long insertInfo(DetectedActivityResult data) {

        ContentValues insertValues = new ContentValues();
        insertValues.put("ID", data.getId());
        insertValues.put("TYPE", data.getType());
        insertValues.put("TYPE_DESC", data.getTypeDesc());
        insertValues.put("CONFIDENCE", data.getConfidence());
        insertValues.put("TIME", data.getTime());
        // New rows start as "N", so the selectInfo overloads called with isRead "N" match them
        // until updateInfo sets IS_SEND.
        insertValues.put("IS_SEND", "N");
        // These are two separate clock reads, so INSERT_DATE and UPDATE_DATE may differ by a
        // millisecond on a fresh row.
        insertValues.put("INSERT_DATE", System.currentTimeMillis());
        insertValues.put("UPDATE_DATE", System.currentTimeMillis());

        long result = insert(TABLE_NAME, insertValues);

        return result;
    }

    /**
     * 데이터베이스 오픈 시 테이블이 없으면 생성
     *
     * @param db SQLiteDatabase 타입 DB
     */
    @Override
    protected void openDB(SQLiteDatabase db) {
        createDB(db);
    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터를 저장소에 업데이트
     *
     * @param id   update 할 id
     * @param data DetectedActivityResult - action code
     * @return Long - update 결과
     */
    public long updateInfo(String id, DetectedActivityResult data) {
        String whereClause = "ID=?";
        String[] whereArgs = {id};

        ContentValues updateValues = new ContentValues();

        //null 이면 업데이트 안함
        if (data.getType() != null) {
            updateValues.put("TYPE", data.getType());
        }
        if (data.getTypeDesc() != null) {
            updateValues.put("TYPE_DESC", data.getTypeDesc());
        }
        // -1 means "leave CONFIDENCE unchanged", so a confidence of -1 can never be written
        // through this method.
        if (data.getConfidence() != -1) {
            updateValues.put("CONFIDENCE", data.getConfidence());
        }
        if (data.getIsSend() != null) {
            updateValues.put("IS_SEND", data.getIsSend());
        }
        // UPDATE_DATE is always set, so the values are never empty. A call with nothing else to
        // change still touches every row with the id.
        updateValues.put("UPDATE_DATE", System.currentTimeMillis());

        // Returns the number of rows changed, which is 0 when no row has the id. ID and TIME are
        // never changed here.
        long result = update(TABLE_NAME, updateValues, whereClause, whereArgs);

        return result;
    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터를 저장소에서 삭제
     *
     * @param id 삭제 할 id
     * @return Long - delete 결과
     */
    public long deleteInfo(String id) {
        String whereClause = "ID=?";
        String[] whereArgs = {id};

        long result = delete(TABLE_NAME, whereClause, whereArgs);

        return result;
    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터를 저장소에서 삭제
     *
     * @return Long - delete 결과
     */
    public long deleteAll() {

        // A null where clause deletes every row, and the result is the number of rows removed.
        long result = delete(TABLE_NAME, null, null);

        return result;
    }

    /**
     * 발생시간 기준 시작기간~종료기간에 해당되는 데이터를 저장소에서 가져옴(전송여부 조건)
     *
     * @param startTime Long - 시작기간
     * @param endTime   Long - 종료기간
     * @param isRead    String - 전송여부(Y/N)
     * @return ArrayList<DetectedActivityResult> - 데이터 리스트
     */
    public ArrayList<DetectedActivityResult> selectInfo(long startTime, long endTime, String isRead) {
        // Both bounds are inclusive: startTime 1000 and endTime 2000 match rows with TIME 1000 and
        // TIME 2000.
        String selection = "TIME >= ? AND TIME <= ? AND IS_SEND = ?";
        // The times are bound as text, and TIME's NUMERIC affinity converts them, so the
        // comparison is numeric. A null isRead fails at binding instead of matching NULL.
        String[] selectionArgs = {Long.toString(startTime), Long.toString(endTime), isRead};

        Cursor cursor = select(TABLE_NAME, null, selection, selectionArgs, null, null, "TIME ASC");

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        // Objects built here carry only ID, TYPE, TYPE_DESC and CONFIDENCE; TIME and IS_SEND stay
        // unset.
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            // A NULL CONFIDENCE is read back as 0.
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));
            resultList.add(data);
        }
        cursor.close();

        return resultList;
    }

    /**
     * 발생시간 기준 시작기간에 해당되는 데이터를 저장소에서 가져옴(전송여부 조건)
     *
     * @param startTime Long - 시작기간
     * @param isRead    String - 전송여부(Y/N)
     * @return ArrayList<DetectedActivityResult> - 데이터 리스트
     */
    public ArrayList<DetectedActivityResult> selectInfo(long startTime, String isRead) {
        // Same filter as the range version, with no upper bound on TIME.
        String selection = "TIME >= ? AND IS_SEND = ?";
        String[] selectionArgs = {Long.toString(startTime), isRead};

        Cursor cursor = select(TABLE_NAME, null, selection, selectionArgs, null, null, "TIME ASC");

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));

            resultList.add(data);
        }
        cursor.close();

        return resultList;
    }

    /**
     * 발생시간 기준 시작기간~종료기간에 해당되는 데이터를 저장소에서 가져옴
     *
     * @param startTime Long - 시작기간
     * @param endTime   Long - 종료기간
     * @return ArrayList<DetectedActivityResult> - 데이터 리스트
     */
    public ArrayList<DetectedActivityResult> selectInfo(long startTime, long endTime) {
        String selection = "TIME >= ? AND TIME <= ?";
        String[] selectionArgs = {Long.toString(startTime), Long.toString(endTime)};

        Cursor cursor = select(TABLE_NAME, null, selection, selectionArgs, null, null, "TIME ASC");

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));

            resultList.add(data);
        }
        cursor.close();

        return resultList;
    }

    /**
     * 발생시간 기준 시작기간 이후의 데이터를 저장소에서 가져옴
     *
     * @param startTime Long - 시작기간
     * @return ArrayList<DetectedActivityResult> - 데이터 리스트
     */
    public ArrayList<DetectedActivityResult> selectInfo(long startTime) {
        String selection = "TIME >= ?";
        String[] selectionArgs = {Long.toString(startTime)};

        Cursor cursor = select(TABLE_NAME, null, selection, selectionArgs, null, null, "TIME ASC");

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));

            resultList.add(data);
        }
        cursor.close();

        return resultList;
    }

    /**
     * Id 로 Detected Activity 정보를 저장소에서 가져옴
     *
     * @param id String - 데이터 ID
     * @return DetectedActivityResult - 첫 번째 데이터, 없으면 null
     */
    public DetectedActivityResult selectInfoForId(String id) {

        String selection = "ID = ?";
        String[] selectionArgs = {id};

        // There is no ORDER BY, so when an ID repeats, which row comes back first is not fixed.
        Cursor cursor = select(TABLE_NAME, null, selection, selectionArgs, null, null, null);

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));
            // Unlike the time-range queries, this one also fills IS_SEND.
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            resultList.add(data);
        }
        cursor.close();
        if (resultList.size() != 0) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Google Location Awareness(Detected Activity API) 데이터를 저장소에서 가져옴
     *
     * @return ArrayList<DetectedActivityResult> - 데이터 리스트
     */
    public ArrayList<DetectedActivityResult> selectAll() {

        // Returns every row ordered by TIME, oldest first, and fills IS_SEND.
        Cursor cursor = select(TABLE_NAME, null, null, null, null, null, "TIME ASC");

        ArrayList<DetectedActivityResult> resultList = new ArrayList<DetectedActivityResult>();
        while (cursor.moveToNext()) {
            DetectedActivityResult data = new DetectedActivityResult();
            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            data.setTypeDesc(cursor.getString(cursor.getColumnIndex("TYPE_DESC")));
            data.setConfidence(cursor.getInt(cursor.getColumnIndex("CONFIDENCE")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            resultList.add(data);
        }
        cursor.close();

        return resultList;
    }
}
