/*
 * Stores fence state-change records in one SQLite table, one row per FenceResult, and reads them
 * back as FenceResult lists. createDB, deleteDB and openDB override the base helper's schema
 * hooks. insertInfo adds a row flagged "N" in IS_SEND with insert and update timestamps.
 * updateInfo and deleteInfo act on rows by fence ID. The selectInfo overloads filter on TIME and,
 * in some overloads, on IS_SEND, and return rows ordered by TIME. Every query selects all columns
 * and maps each row onto a new FenceResult the same way.
 */
package com.selvitia.kagos.locationawareframework.locationaware.database.awareness.fence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvitia.kagos.locationawareframework.locationaware.database.abstracts.AbstractLocationAwareDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.awareness.fence.data.FenceResult;

import java.util.ArrayList;

public class FenceDbHelper extends AbstractLocationAwareDbHelper {

    /**
     * Instance constant naming the only table this helper touches; every statement below builds
     * its SQL or call from it.
     */
    private final String TABLE_NAME = "FENCE_LOCATION_HISTORY";

    public FenceDbHelper(Context context) {
        super(context);
    }

    @Override
    protected void createDB(SQLiteDatabase dbInstance) {
        StringBuffer sb = new StringBuffer();
        // SEQ is declared INTEGER PRIMARY KEY, so SQLite fills it in on each insert; insertInfo
        // never supplies it. ID has no unique constraint, so several rows may carry the same fence
        // ID.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" ( SEQ INTEGER PRIMARY KEY");
        sb.append(" , ID NUMERIC");
        sb.append(" , NAME TEXT");
        sb.append(" , TYPE TEXT");
        sb.append(" , CURRENT_STATE NUMERIC");
        sb.append(" , CURRENT_STATE_DESC TEXT");
        sb.append(" , PREVIOUS_STATE NUMERIC");
        sb.append(" , PREVIOUS_STATE_DESC TEXT");
        sb.append(" , TIME NUMERIC");
        // IS_SEND holds a text flag: insertInfo writes "N", updateInfo may replace it, and the
        // IS_SEND-filtered selects match it by exact string.
        sb.append(" , IS_SEND TEXT");
        sb.append(" , INSERT_DATE NUMERIC");
        sb.append(" , UPDATE_DATE NUMERIC");
        sb.append(" )");

        dbInstance.execSQL(sb.toString());
    }

    @Override
    protected void deleteDB(SQLiteDatabase dbInstance) {
        StringBuffer sb = new StringBuffer();
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

        // Dropping the table discards all stored history along with the schema, unlike deleteAll,
        // which keeps the table.
        dbInstance.execSQL(sb.toString());
    }

    @Override
    protected void openDB(SQLiteDatabase dbInstance) {
        // Reuses the CREATE TABLE IF NOT EXISTS statement, so opening a database that already has
        // the table changes nothing, and opening one without it creates the table.
        createDB(dbInstance);
    }

    /**
     * Copies every field of the result except its send flag. SEQ is left for SQLite to assign, so
     * calling this twice with the same result stores two rows.
     */
    public long insertInfo(FenceResult fenceResult){

        ContentValues row = new ContentValues();
        row.put("ID", fenceResult.getId());
        row.put("NAME", fenceResult.getFenceName());
        row.put("TYPE", fenceResult.getFenceType());
        row.put("CURRENT_STATE", fenceResult.getCurrentState());
        row.put("CURRENT_STATE_DESC", fenceResult.getCurrentStateDesc());
        row.put("PREVIOUS_STATE", fenceResult.getPreviousState());
        row.put("PREVIOUS_STATE_DESC", fenceResult.getPreviousStateDesc());
        row.put("TIME", fenceResult.getTime());

        // New rows always start as "N", whatever getIsSend returns. They stay visible to selects
        // filtered on "N" until updateInfo writes another flag.
        row.put("IS_SEND", "N");
        // INSERT_DATE and UPDATE_DATE come from two separate clock reads, so they may differ by a
        // millisecond.
        row.put("INSERT_DATE", System.currentTimeMillis());
        row.put("UPDATE_DATE", System.currentTimeMillis());

        return this.insert(TABLE_NAME, row);
    }

    /**
     * Patches only the fields that carry a value: -1 for either state and null for a string mean
     * leave the column as it is. NAME, TYPE, TIME and ID are never changed here. Example: a result
     * with currentState 2, previousState -1 and null strings sets only CURRENT_STATE and
     * UPDATE_DATE.
     */
    public long updateInfo(long id, FenceResult fenceResult){

        String where = "ID=?";
        // Matches on fence ID rather than SEQ, so every row sharing that ID receives the same
        // changes.
        String[] whereArgs = {Long.toString(id)};

        ContentValues row = new ContentValues();

        // current_state 업데이트
        if(fenceResult.getCurrentState() != -1){
            row.put("CURRENT_STATE", fenceResult.getCurrentState());
        }

        // current_state_Desc 업데이트
        if(fenceResult.getCurrentStateDesc() != null){
            row.put("CURRENT_STATE_DESC", fenceResult.getCurrentStateDesc());
        }

        // previous_state 업데이트
        if(fenceResult.getPreviousState() != -1){
            row.put("PREVIOUS_STATE", fenceResult.getPreviousState());
        }

        // previous_state_Desc 업데이트
        if(fenceResult.getPreviousStateDesc() != null){
            row.put("PREVIOUS_STATE_DESC", fenceResult.getPreviousStateDesc());
        }

        // is_send 업데이트
        if(fenceResult.getIsSend() != null){
            row.put("IS_SEND", fenceResult.getIsSend());
        }

        // UPDATE_DATE is set unconditionally, so the update is issued and the timestamp moves even
        // when no other field was supplied.
        row.put("UPDATE_DATE", System.currentTimeMillis());

        return this.update(TABLE_NAME, row, where, whereArgs);
    }

    /**
     * Removes every row whose ID matches, not a single history entry.
     */
    public long deleteInfo(long id){
        String where = "ID=?";
        String[] whereArgs = { Long.toString(id) };

        return this.delete(TABLE_NAME, where, whereArgs);
    }

    public long deleteAll(){

        // Passes no where clause or arguments, so the delete targets every row and leaves the
        // table in place.
        return this.delete(TABLE_NAME, null, null);
    }

    /**
     * Both bounds are inclusive. With startTime 1000 and endTime 2000, rows with TIME 1000 and
     * 2000 are both returned. Only rows whose IS_SEND equals isSend exactly are included.
     */
    public ArrayList<FenceResult> selectInfo(long startTime, long endTime, String isSend){

        String[] columns = null;
        String where = "TIME >= ? AND TIME <= ? AND IS_SEND = ?";
        // The times are bound as strings. TIME has NUMERIC affinity, so SQLite converts these
        // operands and compares them as numbers.
        String[] whereArgs = {Long.toString(startTime), Long.toString(endTime), isSend};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = this.select(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy);

        ArrayList<FenceResult> infoList = new ArrayList<FenceResult>();

        // Because columns is null, every column is present and each getColumnIndex lookup finds
        // its name. States are read with getInt and ID and TIME with getLong, matching the types
        // insertInfo stored.
        while(cursor.moveToNext()){
            FenceResult fenceResult = new FenceResult();

            fenceResult.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            fenceResult.setFenceName(cursor.getString(cursor.getColumnIndex("NAME")));
            fenceResult.setFenceType(cursor.getString(cursor.getColumnIndex("TYPE")));
            fenceResult.setCurrentState(cursor.getInt(cursor.getColumnIndex("CURRENT_STATE")));
            fenceResult.setCurrentStateDesc(cursor.getString(cursor.getColumnIndex("CURRENT_STATE_DESC")));
            fenceResult.setPreviousState(cursor.getInt(cursor.getColumnIndex("PREVIOUS_STATE")));
            fenceResult.setPreviousStateDesc(cursor.getString(cursor.getColumnIndex("PREVIOUS_STATE_DESC")));
            fenceResult.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            fenceResult.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            infoList.add(fenceResult);
        }
        cursor.close();

        // Empty when no row matches; the method never returns null.
        return infoList;
    }

    /**
     * Open-ended variant: only a lower TIME bound plus the IS_SEND match, so every later record
     * with that flag is returned in time order.
     */
    public ArrayList<FenceResult> selectInfo(long startTime, String isSend){

        String[] columns = null;
        String where = "TIME >= ? AND IS_SEND = ?";
        String[] whereArgs = {Long.toString(startTime), isSend};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = this.select(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy);

        ArrayList<FenceResult> infoList = new ArrayList<FenceResult>();

        // Same row-to-FenceResult mapping as the ranged overload; a change to the columns must be
        // repeated in every copy of this loop.
        while(cursor.moveToNext()){
            FenceResult fenceResult = new FenceResult();

            fenceResult.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            fenceResult.setFenceName(cursor.getString(cursor.getColumnIndex("NAME")));
            fenceResult.setFenceType(cursor.getString(cursor.getColumnIndex("TYPE")));
            fenceResult.setCurrentState(cursor.getInt(cursor.getColumnIndex("CURRENT_STATE")));
            fenceResult.setCurrentStateDesc(cursor.getString(cursor.getColumnIndex("CURRENT_STATE_DESC")));
            fenceResult.setPreviousState(cursor.getInt(cursor.getColumnIndex("PREVIOUS_STATE")));
            fenceResult.setPreviousStateDesc(cursor.getString(cursor.getColumnIndex("PREVIOUS_STATE_DESC")));
            fenceResult.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            fenceResult.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            infoList.add(fenceResult);
        }
        cursor.close();

        return infoList;
    }

    /**
     * Same inclusive TIME range as the first overload but with no IS_SEND filter, so both sent and
     * unsent rows are returned.
     */
    public ArrayList<FenceResult> selectInfo(long startTime, long endTime){

        String[] columns = null;
        String where = "TIME >= ? AND TIME <= ?";
        String[] whereArgs = {Long.toString(startTime), Long.toString(endTime)};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = this.select(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy);

        ArrayList<FenceResult> infoList = new ArrayList<FenceResult>();

        // Mapping identical to the other overloads; IS_SEND is still read back, so callers can
        // tell sent rows from unsent ones.
        while(cursor.moveToNext()){
            FenceResult fenceResult = new FenceResult();

            fenceResult.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            fenceResult.setFenceName(cursor.getString(cursor.getColumnIndex("NAME")));
            fenceResult.setFenceType(cursor.getString(cursor.getColumnIndex("TYPE")));
            fenceResult.setCurrentState(cursor.getInt(cursor.getColumnIndex("CURRENT_STATE")));
            fenceResult.setCurrentStateDesc(cursor.getString(cursor.getColumnIndex("CURRENT_STATE_DESC")));
            fenceResult.setPreviousState(cursor.getInt(cursor.getColumnIndex("PREVIOUS_STATE")));
            fenceResult.setPreviousStateDesc(cursor.getString(cursor.getColumnIndex("PREVIOUS_STATE_DESC")));
            fenceResult.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            fenceResult.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            infoList.add(fenceResult);
        }
        cursor.close();

        return infoList;
    }

    /**
     * Broadest query: every row at or after startTime, with any send flag, ordered oldest first.
     */
    public ArrayList<FenceResult> selectInfo(long startTime){

        String[] columns = null;
        String where = "TIME >= ?";
        String[] whereArgs = {Long.toString(startTime)};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = this.select(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy);

        ArrayList<FenceResult> infoList = new ArrayList<FenceResult>();

        // Same mapping again; rows come back ascending by TIME because of the ORDER BY above.
        while(cursor.moveToNext()){
            FenceResult fenceResult = new FenceResult();

            fenceResult.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            fenceResult.setFenceName(cursor.getString(cursor.getColumnIndex("NAME")));
            fenceResult.setFenceType(cursor.getString(cursor.getColumnIndex("TYPE")));
            fenceResult.setCurrentState(cursor.getInt(cursor.getColumnIndex("CURRENT_STATE")));
            fenceResult.setCurrentStateDesc(cursor.getString(cursor.getColumnIndex("CURRENT_STATE_DESC")));
            fenceResult.setPreviousState(cursor.getInt(cursor.getColumnIndex("PREVIOUS_STATE")));
            fenceResult.setPreviousStateDesc(cursor.getString(cursor.getColumnIndex("PREVIOUS_STATE_DESC")));
            fenceResult.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            fenceResult.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            infoList.add(fenceResult);
        }
        cursor.close();

        return infoList;
    }

    /**
     * id별 fence 검색
     */
    public FenceResult selectInfoForId(long id){

        String[] columns = null;
        String where = "ID = ?";
        String[] whereArgs = {Long.toString(id)};
        String groupBy = null;
        String having = null;
        // No ordering is requested, so when several rows share the ID, the one returned below is
        // whichever SQLite yields first.
        String orderBy = null;

        Cursor cursor = this.select(TABLE_NAME, columns, where, whereArgs, groupBy, having, orderBy);

        ArrayList<FenceResult> infoList = new ArrayList<FenceResult>();

        // Collects every row with the ID even though only the first is used.
        while(cursor.moveToNext()){
            FenceResult fenceResult = new FenceResult();

            fenceResult.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            fenceResult.setFenceName(cursor.getString(cursor.getColumnIndex("NAME")));
            fenceResult.setFenceType(cursor.getString(cursor.getColumnIndex("TYPE")));
            fenceResult.setCurrentState(cursor.getInt(cursor.getColumnIndex("CURRENT_STATE")));
            fenceResult.setCurrentStateDesc(cursor.getString(cursor.getColumnIndex("CURRENT_STATE_DESC")));
            fenceResult.setPreviousState(cursor.getInt(cursor.getColumnIndex("PREVIOUS_STATE")));
            fenceResult.setPreviousStateDesc(cursor.getString(cursor.getColumnIndex("PREVIOUS_STATE_DESC")));
            fenceResult.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            fenceResult.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));

            infoList.add(fenceResult);
        }
        cursor.close();

        // Returns null when no row has the ID, so callers must check the result before using it.
        if(infoList.size() != 0){
            return infoList.get(0);
        } else {
            return null;
        }
    }
}
