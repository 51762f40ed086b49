package com.VelnoNo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the sync job's local database from the schema shipped in assets/gsfsldb.sql, where the
 * app looks for it (in the app the web page delivers it), and reads it back.
 */
public class LocalDatabase {

    public static void create(Context context, String dbFilename) throws IOException {
        String path = context.getDatabasePath("gsfsldb_" + dbFilename + ".db").getPath();
        context.getDatabasePath("x").getParentFile().mkdirs();
        String schema;
        try (InputStream in = context.getAssets().open("gsfsldb.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        db.close();
    }

    /** Rows of a query, through the app's own database manager. */
    public static List<Map<String, String>> select(String sql) {
        return new ArrayList<>(com.VelnoNo.db.SyncDBManager.getInstance().select(sql));
    }
}
