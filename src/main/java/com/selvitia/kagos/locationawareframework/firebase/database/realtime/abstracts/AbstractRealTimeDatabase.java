package com.selvitia.kagos.locationawareframework.firebase.database.realtime.abstracts;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.selvitia.kagos.locationawareframework.common.util.Log;

/**
 * FireBase RealTime Database 를 생성, 할당, 시작을 위한 클래스 <br />
 */
public abstract class AbstractRealTimeDatabase {

    /**
     * log 보기 TAG
     */
    private String TAG_LOG = "AbstractRealTimeDatabase";

    /**
     * FireBase RealTime Database Instance
     */
    private FirebaseDatabase databaseInstance = null;

    /**
     * Constructor
     */
    public AbstractRealTimeDatabase() {

    }

    /**
     * Firebase RealTime database Instance Get 함수
     *
     * @return Instance
     */
    private FirebaseDatabase getDatabase() {
        // The instance is fetched on first use and then kept, so every reference made by this
        // object comes from the same FirebaseDatabase.
        if (databaseInstance == null) {
            databaseInstance = FirebaseDatabase.getInstance();
        }
        return databaseInstance;
    }

    /**
     * Firebase RealTime database Reference Get 함수
     *
     * @param referenceName
     * @return database Reference
     * @brief referenceName 이 null 이면 DatabaseReference::getRoot()
     */
    private DatabaseReference getReference(String referenceName) {
        DatabaseReference databaseReference;

        // A null name returns the root reference, so setValue(null, value) replaces the whole tree
        // at the database root with one string.
        if (referenceName == null) {
            //Firebase account 의 root path 의 node
            //referenceName 이 null 이면 DatabaseReference::getRoot()
            databaseReference = getDatabase().getReference();
        } else {
            databaseReference = getDatabase().getReference(referenceName);
        }

        return databaseReference;
    }

    /**
     * referenceName 경로에 있는 database node 에 value 를 할당한다. <br />
     *
     * @param referenceName
     * @param value
     * @remark 1. referenceName 이 null 이면 DatabaseReference::getRoot() <br/>
     * 2. DatabaseReference::setValue() 결과를 받을 수 있나?
     */
    protected void setValue(String referenceName, String value) {
        DatabaseReference databaseReference = getReference(referenceName);
        // These lines are logged before the write is issued, so they appear whether or not the
        // write later succeeds.
        Log.getInstance().print(TAG_LOG, " referenceName : " + referenceName);
        Log.getInstance().print(TAG_LOG, " value         : " + value);
        Log.getInstance().print(TAG_LOG, " DatabaseReference : " + databaseReference.toString());
        databaseReference.setValue(value);                                 //TODO :  setValue call back result
    }
}
