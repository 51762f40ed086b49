/* Stand-in for Firebase's snapshot of what is stored at a path (see FirebaseDatabase). */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The value stored at the path, or null. */
    public Object getValue() {
        return value;
    }
}
