package com.selvitia.kagos.locationawareframework.locationaware.database.abstracts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * LocationAware 데이터베이스 처리를 위한 공통 클래스 <br/>
 */

public abstract class AbstractLocationAwareDbHelper extends SQLiteOpenHelper {

    //데이터베이스 명
    private static final String databaseName = "SPH.LOCATIONAWARE";
    //데이터베이스 버전
    private static final int NEW_DATABASE_VERSION = 10;
    /**
     * Stays -1 unless onUpgrade ran in this instance, so a subclass can tell a fresh create from
     * an upgrade.
     */
    int oldDatabaseVersion = -1;
    int databaseVersion = -1;
    //데이터 베이스
    private SQLiteDatabase database;
    private Context context;
    /**
     * LocationAware 데이터베이스 헬퍼 생성자 메소드<br/>
     * @param context
     * 	데이터베이스 생성위한 자원
     */
    public AbstractLocationAwareDbHelper(Context context){

        // Helpers built this way share one file and one stored version. onCreate or onUpgrade
        // therefore runs only in whichever helper opens the file first, and the others rely on
        // openDB to create their own tables.
        super(context, databaseName, null, NEW_DATABASE_VERSION);

        setDatabaseVersion(NEW_DATABASE_VERSION);

    }
    /**
     * LocationAware 데이터베이스 헬퍼 생성자 메소드<br/>
     * @param context
     * 	데이터베이스 생성위한 자원
     * @param name
     * 	데이터베이스 이름
     */
    public AbstractLocationAwareDbHelper(Context context, String name){

        super(context, name, null, NEW_DATABASE_VERSION);

        // Uses version 10 like the default constructor, so only the file name differs.
        setDatabaseVersion(NEW_DATABASE_VERSION);

    }
    /**
     * LocationAware 데이터베이스 헬퍼 생성자 메소드<br/>
     * @param context
     * 	데이터베이스 생성위한 자원
     * @param name
     * 	데이터베이스 이름
     * @param version
     * 	데이터베이스 버전
     */
    public AbstractLocationAwareDbHelper(Context context, String name, int version){

        super(context, name, null, version);

        setDatabaseVersion(version);

    }
    /**
     * LocationAware 데이터베이스 헬퍼 생성자 메소드<br/>
     * @param context
     * 	데이터베이스 생성위한 자원
     * @param name
     * 	데이터베이스 이름
     * @param factory
     * 	커서 팩토리
     * @param version
     * 	데이터베이스 버전
     */
    public AbstractLocationAwareDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);

        setDatabaseVersion(version);

    }
    /**
     * 데이터베이스 생성함수<br/>
     * @param db
     *	SQLiteDataBase 타입 데이터베이스
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The database field is set only here and in onUpgrade. getDatabase() returns null when an
        // existing file is opened at its current version.
        setDatabase(db);

        createDB(db);
    }
    /**
     * 데이터베이스 업데이트<br/>
     * @param db
     * 	SQLiteDatabase 타입 데이터베이스
     * @param oldVersion
     * 	이전 데이터베이스 버전
     * @param newVersion
     * 	새로운 데이터베이스 버전
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        setDatabase(db);
        setOlbDatabaseVersion(oldVersion);
        setDatabaseVersion(newVersion);

        // Tables are dropped first so that a create using IF NOT EXISTS cannot keep the old
        // schema. All stored rows are lost on any upgrade.
        deleteDB(db);

        createDB(db);
    }
    /**
     * 데이터베이스 오픈 함수<br/>
     * @param db
     * 	SQLiteDatabase 타입 데이터베이스
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Runs on every open, after onCreate or onUpgrade when those apply.
        openDB(db);
    }

    /**
     * 데이터 베이스 수신 함수<br/>
     * @return 데이터 베이스
     */
    public SQLiteDatabase getDatabase() { return database; }
    /**
     * 데이터 베이스를 설정하는 함수<br/>
     * @param database
     * 	데이터베이스 설정하기위한 SQLiteDatabase 타입 데이터
     */
    private void setDatabase(SQLiteDatabase database) { this.database = database; }

    /**
     * 기존 데이터베이스 버전 수신함수<br/>
     * @return oldDatabaseVersion 기존 데이터 베이스의 버전
     */
    protected int getOlbDatabaseVersion() { return oldDatabaseVersion; }
    /**
     * 기존 데이터베이스 버전 설정함수<br/>
     * @param oldDatabaseVersion
     * 	int타입 기존 데이터베이스 버전
     */
    private void setOlbDatabaseVersion(int oldDatabaseVersion) { this.oldDatabaseVersion = oldDatabaseVersion; }
    /**
     * 갱신 데이터베이스 버전 수신함수<br/>
     * @return databaseVersion 갱신 데이터 베이스 버전
     */
    protected int getDatabaseVersion() { return databaseVersion; }
    /**
     * 갱신 데이터베이스 버전 설정함수<br/>
     * @param databaseVersion
     * 	갱신 데이터베이스 버전
     */
    private void setDatabaseVersion(int databaseVersion) { this.databaseVersion = databaseVersion; }
    /**
     * 데이터 삽입함수<br/>
     * @param tableName
     * 	테이블명
     * @param contentValues
     * 	콘텐츠 밸류
     * @return
     * 	삽입된 행 ID<br/>
     */
    protected long insert(String tableName, ContentValues contentValues){
        // Returns the new row ID, or -1 when the insert fails. The first writable or readable call
        // opens the file and may trigger onCreate or onUpgrade.
        return getWritableDatabase().insert(tableName, null, contentValues);
    }
    /**
     * 데이터 삭제<br/>
     * @param tableName
     * 	테이블명
     * @param whereClause
     * 	where클로즈
     * @param whereArgs
     * 	스트링 타입의 where 아규먼트
     * @return 삭제된 행 수
     */
    protected long delete(String tableName, String whereClause, String[] whereArgs){
        return getWritableDatabase().delete(tableName, whereClause, whereArgs);
    }
    /**
     * 업데이트<br/>
     * @param tableName
     * 	테이블명
     * @param contentValues
     * 	콘텐츠 밸류
     * @param whereClause
     * 	where클로즈
     * @param whereArgs
     * 	스트링 타입의 where 아규먼트
     * @return 갱신된 행 수
     */
    protected long update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs){
        return getWritableDatabase().update(tableName, contentValues, whereClause, whereArgs);
    }
    /**
     * 선택<br/>
     * @param tableName
     * 	테이블명
     * @param columns
     * 	컬럼 명
     * @param selection
     * 	셀렉션
     * @param selectionArgs
     * 	스트링 타입의 셀렉션 아규먼트
     * @param groupBy
     * @param having
     * @param orderBy
     * @return cursor
     */
    protected Cursor select(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The returned cursor belongs to the caller, who has to close it.
        return getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 데이터베이스 생성을 위한 추상화 메소드<br/>
     * @param db
     * 	SQLiteDatabase 타입 데이터 베이스<br/>
     */
    protected abstract void createDB(SQLiteDatabase db);
    /**
     * 데이터 베이스 삭제를 위한 추상화 메소드<br/>
     * @param db
     * 	SQLiteDatabase타입 데이터 베이스<br/>
     */
    protected abstract void deleteDB(SQLiteDatabase db);
    /**
     * 데이터 베이스 오픈을 위한 추상화 메소드<br/>
     * @param db
     * 	SQLiteDatabase 타입 데이터 베이스<br/>
     */
    protected abstract void openDB(SQLiteDatabase db);

}
