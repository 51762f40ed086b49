/* Stand-in for Firebase's reference to a path of the database (see FirebaseDatabase). */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    /** Replaces what is stored at this path and below it. */
    public Task<Void> setValue(Object value) {
        String below = path.isEmpty() ? "" : path + "/";
        database.values.keySet().removeIf(key -> key.equals(path) || key.startsWith(below));
        if (value != null) database.values.put(path, value);
        return Task.forResult(null);
    }

    /** Reads what is stored at this path. */
    public Task<DataSnapshot> get() {
        return Task.forResult(new DataSnapshot(database.values.get(path)));
    }

    @Override
    public String toString() {
        return "https://local-database/" + path;
    }
}
