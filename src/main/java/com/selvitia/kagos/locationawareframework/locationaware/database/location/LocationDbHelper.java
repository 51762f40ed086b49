/*
 * Stores location readings in one SQLite table and reads them back as LocationResult objects.
 * createDB builds the table, deleteDB drops it, and openDB rebuilds it when it is missing; rows
 * are written and read through the insert, update, delete and select helpers inherited from the
 * parent class. A row starts with IS_SEND "N" and no job or action status, and later updates keyed
 * by ID change the send flag or the statuses and restamp UPDATE_DATE. Every query copies the same
 * twelve columns into new objects; SEQ, INSERT_DATE and UPDATE_DATE are written but never read
 * back.
 */
package com.selvitia.kagos.locationawareframework.locationaware.database.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvitia.kagos.locationawareframework.locationaware.database.abstracts.AbstractLocationAwareDbHelper;
import com.selvitia.kagos.locationawareframework.locationaware.module.location.data.LocationResult;

import java.util.ArrayList;

/**
 * The schema and every statement are defined here, while the database handle and the insert,
 * update, delete and select helpers come from the parent class, so each method returns whatever
 * those helpers give back.
 */
public class LocationDbHelper extends AbstractLocationAwareDbHelper {

    /**
     * Every statement in this class names this table, so changing the value points all methods at
     * a different table and leaves any table under the old name untouched.
     */
    private final String TABLE_NAME = "LOCATION_HISTORY";

    public LocationDbHelper(Context context) {
        super(context);
    }

    @Override
    protected void createDB(SQLiteDatabase db) {

        StringBuffer sql = new StringBuffer();

        // IF NOT EXISTS lets openDB run this on every open without an error and without clearing
        // rows already stored.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so SEQ is filled in
        // automatically; insertInfo never sets it.
        sql.append(" ( SEQ INTEGER PRIMARY KEY");
        // ID carries no UNIQUE constraint, so several rows can share one ID, and the ID-keyed
        // updates and deletes below then affect all of them.
        sql.append(" , ID TEXT");
        sql.append(" , LATITUDE REAL");
        sql.append(" , LONGITUDE REAL");
        sql.append(" , ACCURACY REAL");
        sql.append(" , ALTITUDE REAL");
        sql.append(" , SPEED REAL");
        // TIME holds the long millisecond value from LocationResult; NUMERIC affinity keeps it
        // numeric, so the range filters compare numbers, not text.
        sql.append(" , TIME NUMERIC");
        sql.append(" , DISTANCE REAL");
        sql.append(" , STATUS TEXT");
        sql.append(" , JOB_STATUS TEXT");
        sql.append(" , ACTION_STATUS TEXT");
        // IS_SEND holds a flag string; insertInfo writes "N", and the caller chooses any other
        // value through updateSendInfo.
        sql.append(" , IS_SEND TEXT");
        sql.append(" , INSERT_DATE NUMERIC");
        sql.append(" , UPDATE_DATE NUMERIC");
        sql.append(" )");

        db.execSQL(sql.toString());
    }

    @Override
    protected void deleteDB(SQLiteDatabase db) {

        StringBuffer sql = new StringBuffer();
        // Removes the table with all its rows; openDB recreates an empty one on the next open.
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

        db.execSQL(sql.toString());
    }

    @Override
    protected void openDB(SQLiteDatabase db) {

        // Delegating to createDB means a table dropped by deleteDB exists again after the next
        // open, while an existing table keeps its data.
        createDB(db);
    }

    /**
     * Copies nine fields from the object, adds the send flag and both timestamps, and returns the
     * inherited insert result unchanged.
     */
    public long insertInfo(LocationResult o) {

        ContentValues values = new ContentValues();
        values.put("ID", o.getId());
        values.put("LATITUDE", o.getLatitude());
        values.put("LONGITUDE", o.getLongitude());
        values.put("ACCURACY", o.getAccuracy());
        values.put("ALTITUDE", o.getAltitude());
        values.put("SPEED", o.getSpeed());
        values.put("TIME", o.getTime());
        values.put("DISTANCE", o.getDistance());
        // ACTION_STATUS and JOB_STATUS are not set, so they stay NULL until updateWorkStatusInfo
        // runs, and a NULL job status never matches the IN list in selectInfoForWorkStatus.
        values.put("STATUS", o.getStatus());
        // A new row therefore matches selectInfoForSend("N") and the IS_SEND-filtered selectInfo
        // overloads called with "N" until updateSendInfo changes the flag.
        values.put("IS_SEND", "N");
        // The two stamps come from separate clock reads, so UPDATE_DATE can be a millisecond later
        // than INSERT_DATE.
        values.put("INSERT_DATE", System.currentTimeMillis());
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return insert(TABLE_NAME, values);
    }

    /**
     * Changes every row whose ID equals id; with a null is_send the flag is left as is and only
     * UPDATE_DATE moves.
     */
    public long updateSendInfo(String id, String is_send) {

        String[] whereArgs = new String[]{id};

        ContentValues values = new ContentValues();
        if (is_send != null)
            values.put("IS_SEND", is_send);
        // UPDATE_DATE is always put, so the values passed to update are never empty even when
        // every optional argument is null.
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return update(TABLE_NAME, values, "ID=?", whereArgs);
    }

    /**
     * Each null argument leaves its column unchanged; for example ("A", null, "61") sets
     * JOB_STATUS to "61" on all rows with ID "A" and keeps their ACTION_STATUS.
     */
    public long updateWorkStatusInfo(String id, String action_status, String job_status) {

        String[] whereArgs = new String[]{id};

        ContentValues values = new ContentValues();
        if (action_status != null)
            values.put("ACTION_STATUS", action_status);
        if (job_status != null)
            values.put("JOB_STATUS", job_status);
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return update(TABLE_NAME, values, "ID=?", whereArgs);
    }

    /**
     * Same as the three-argument overload but can also overwrite STATUS, again skipping any
     * argument that is null.
     */
    public long updateWorkStatusInfo(String id, String action_status, String job_status, String status) {

        String[] whereArgs = new String[]{id};

        ContentValues values = new ContentValues();
        if (action_status != null)
            values.put("ACTION_STATUS", action_status);
        if (job_status != null)
            values.put("JOB_STATUS", job_status);
        if (status != null)
            values.put("STATUS", status);
        values.put("UPDATE_DATE", System.currentTimeMillis());

        return update(TABLE_NAME, values, "ID=?", whereArgs);
    }

    /**
     * Deletes every row with this ID, not just one, since ID is not unique.
     */
    public long deleteInfo(String id) {

        String[] whereArgs = new String[]{id};

        return delete(TABLE_NAME, "ID=?", whereArgs);
    }

    /**
     * Removes rows at or before the given time that carry the given send flag; for example (5000,
     * "Y") deletes a "Y" row at TIME 5000, keeps one at 5001, and keeps an "N" row at 4000.
     */
    public long deleteHistoryInfo(long time, String is_send) {

        // The time is bound as text, but because TIME has NUMERIC affinity SQLite converts it to a
        // number before the comparison.
        String[] whereArgs = {Long.toString(time), is_send};

        return delete(TABLE_NAME, "TIME <= ? AND IS_SEND = ?", whereArgs);
    }

    public long deleteAll() {

        // A null where clause removes all rows but keeps the table, unlike deleteDB, which drops
        // the table itself.
        return delete(TABLE_NAME, null, null);
    }

    /**
     * Both bounds are inclusive: with start 1000 and end 2000, rows at TIME 1000 and 2000 are
     * returned, provided their IS_SEND equals is_send.
     */
    public ArrayList<LocationResult> selectInfo(long startTime, long endTime, String is_send) {

        String[] columns = null;
        String selection = "TIME >= ? AND TIME <= ? AND IS_SEND = ?";
        String[] selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime), is_send};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        // The cursor starts before the first row, so the loop reads each match once; no match
        // yields an empty list, never null.
        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            // TIME is read with getLong to keep full millisecond precision.
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        // Closing the cursor after the loop releases it before the list is returned; the objects
        // already hold copied values.
        cursor.close();

        return result;
    }

    /**
     * Only a lower bound applies here, so every row at or after time with the matching flag is
     * returned, oldest first.
     */
    public ArrayList<LocationResult> selectInfo(long time, String is_send) {

        String[] columns = null;
        String selection = "TIME >= ? AND IS_SEND = ?";
        String[] selectionArgs = new String[]{Long.toString(time), is_send};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

    /**
     * Like the four-argument form of this query but without the send-flag filter, so sent and
     * unsent rows both appear.
     */
    public ArrayList<LocationResult> selectInfo(long startTime, long endTime) {

        String[] columns = null;
        String selection = "TIME >= ? AND TIME <= ?";
        String[] selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime)};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

    /**
     * Returns every row from time onward whatever its flags, in ascending time order.
     */
    public ArrayList<LocationResult> selectInfo(long time) {

        String[] columns = null;
        String selection = "TIME >= ?";
        String[] selectionArgs = new String[]{Long.toString(time)};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

    /**
     * Picks rows from time onward whose JOB_STATUS is one of the four fixed codes bound below;
     * rows never updated with a job status are excluded.
     */
    public ArrayList<LocationResult> selectInfoForWorkStatus(long time) {

        String[] columns = null;
        String selection = "TIME >= ? AND JOB_STATUS IN (?, ?, ?, ?)";
        String[] selectionArgs = new String[]{Long.toString(time), "51", "61", "91", "96"};
        String groupBy = null;
        String having = null;
        // Unlike the other queries this one sorts descending, so the newest matching reading comes
        // first.
        String orderBy = "TIME DESC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

    /**
     * No ORDER BY is given, so when several rows share the ID, which one becomes the result is not
     * fixed by this code.
     */
    public LocationResult selectInfoForId(String id) {

        String[] columns = null;
        String selection = "ID = ?";
        String[] selectionArgs = new String[]{id};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        // All matching rows are read, but only the first is returned, and null signals that no row
        // has this ID.
        return (result.size() != 0) ? result.get(0) : null;
    }

    /**
     * With no selection every row is returned, ordered by TIME ascending; an empty table yields an
     * empty list.
     */
    public ArrayList<LocationResult> selectAll() {

        String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

    /**
     * Filters only on the send flag, for example "N" for rows inserted but not yet marked
     * otherwise, oldest first.
     */
    public ArrayList<LocationResult> selectInfoForSend(String is_send) {

        String[] columns = null;
        String selection = "IS_SEND = ?";
        String[] selectionArgs = new String[]{is_send};
        String groupBy = null;
        String having = null;
        String orderBy = "TIME ASC";

        Cursor cursor = select(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

        ArrayList<LocationResult> result = new ArrayList<>();

        while (cursor.moveToNext()) {

            LocationResult data = new LocationResult();

            data.setId(cursor.getString(cursor.getColumnIndex("ID")));
            data.setLatitude(cursor.getDouble(cursor.getColumnIndex("LATITUDE")));
            data.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
            data.setAccuracy(cursor.getDouble(cursor.getColumnIndex("ACCURACY")));
            data.setAltitude(cursor.getDouble(cursor.getColumnIndex("ALTITUDE")));
            data.setSpeed(cursor.getDouble(cursor.getColumnIndex("SPEED")));
            data.setTime(cursor.getLong(cursor.getColumnIndex("TIME")));
            data.setDistance(cursor.getDouble(cursor.getColumnIndex("DISTANCE")));
            data.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            data.setIsSend(cursor.getString(cursor.getColumnIndex("IS_SEND")));
            data.setActionStatus(cursor.getString(cursor.getColumnIndex("ACTION_STATUS")));
            data.setJobStatus(cursor.getString(cursor.getColumnIndex("JOB_STATUS")));

            result.add(data);
        }
        cursor.close();

        return result;
    }

}
