/*
 * A Cordova plugin that takes a database file name as its first argument and reports the app's
 * database folder, deletes that database file, or checks whether it exists. It can also decompress
 * a gzip file from the external cache folder into the database folder. execute upper-cases the
 * action, requires a non-empty first argument, and dispatches to one helper. It passes that
 * helper's result to success, or reports error(0) for an unknown action or any exception. For
 * extraction, both paths go through resolveInside before unGZIP streams the data.
 */
package com.wellevel.mxp.plugin;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AppFilePath extends CordovaPlugin {

    private static final String TAG = "MXP";
    public static CallbackContext callbackContext;

    private static final String ACTION_GET_DATABASE_FOLDER = "DATABASE";
    private static final String ACTION_DEL_DATABASE_FILE = "DELDATABASE";
    private static final String ACTION_EXISTS_DATABASE_FILE = "FILEEXISTS";
    private static final String ACTION_GZIP_EXTRACT_FILE = "EXTRACT";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try
        {
            String upperCaseAction = action.toUpperCase(Locale.getDefault());
            // Every action needs a non-empty first argument, including EXTRACT, where it is the
            // gzip name rather than a database name. An empty string throws and ends in error(0).
            // A missing index makes getString throw JSONException.
            if(args.getString(0) == null || args.getString(0).length() == 0)
                throw new Exception();
            String dbName =  args.getString(0);

            if(upperCaseAction.equals(ACTION_GET_DATABASE_FOLDER)) {
                callbackContext.success(getFilePath(dbName));
            }
            else if(upperCaseAction.equals(ACTION_DEL_DATABASE_FILE)) {
                // fileDelete and fileExists give 1 or 0, and both values are sent through success,
                // so the caller must check the number.
                callbackContext.success(fileDelete(dbName));
            }
            else if(upperCaseAction.equals(ACTION_EXISTS_DATABASE_FILE)) {
                callbackContext.success(fileExists(dbName));
            }
            else if(upperCaseAction.equals(ACTION_GZIP_EXTRACT_FILE)) {
                callbackContext.success(gZipExtract(args));
            }
            else {
                // invalid action
                callbackContext.error(0);
                // Returning false tells Cordova the action was not handled, even though an error
                // result was already sent.
                return false;
            }
            return true;
        }
        catch(JSONException ex)
        {
            Log.d(TAG, "JSONException :" + ex);

            // JSON error
            callbackContext.error(0);
            return false;
        }
        catch(IOException ex)
        {
            Log.d(TAG, "IOException :" + ex);

            // IO error
            callbackContext.error(0);
            return false;
        }
        catch(Exception ex)
        {
            Log.d(TAG, "Exception :" + ex);

            // Exception
            callbackContext.error(0);
            return false;
        }
    }
    /**
     * Argument 0 names the gzip file in the external cache folder, and argument 1 names the
     * database file to write. The method returns 1 once the stream is fully written; every failure
     * throws instead, and execute turns it into error(0).
     */
    private int gZipExtract(final JSONArray args ) throws FileNotFoundException, IOException, Exception {
        Context context = cordova.getActivity().getApplicationContext();
        if(args.getString(0) == null || args.getString(0).length() == 0)
            throw new Exception();
        String gzFileName =  args.getString(0);
        if(args.getString(1) == null || args.getString(1).length() == 0)
            throw new Exception();
        String dbFileName =  args.getString(1);

        Log.d(TAG, "gzFileName :" + gzFileName);
        Log.d(TAG, "dbFileName :" + dbFileName);

        // If external storage is unavailable, getExternalCacheDir returns null, resolveInside
        // fails on it, and the call ends in error(0).
        String gzFilePath = resolveInside(context.getExternalCacheDir(), gzFileName).toString();
        // getFilePath gives the folder of the database path, so "app.db" resolves to that folder
        // plus "/app.db".
        String dbFilePath = resolveInside(new File(getFilePath(dbFileName)), dbFileName).toString();

        Log.d(TAG, "gzFilePath :" + gzFilePath);
        Log.d(TAG, "dbFilePath :" + dbFilePath);

        unGZIP(gzFilePath, dbFilePath);
        return 1;
    }

    /**
     * Both paths are made canonical before comparing, so "..", "." and symlinks are resolved
     * first. For example, base "/x/databases" with name "../other" gives "/x/other", which lacks
     * the prefix "/x/databases/" and is rejected. A name that resolves to the base itself is also
     * rejected.
     */
    private File resolveInside(File base, String name) throws IOException {
        File baseDir = base.getCanonicalFile();
        File target = new File(baseDir, name).getCanonicalFile();
        String basePath = baseDir.getPath();
        // The trailing separator stops a sibling such as "/x/databases2" from passing as inside
        // "/x/databases".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Decompresses fileSource into fileTarget in 4096-byte chunks and overwrites any existing
     * target.
     */
    private void unGZIP(String fileSource, String fileTarget) throws FileNotFoundException, IOException, Exception
    {
        Log.d(TAG, "unGZIP :" + fileSource + " / " + fileTarget);

        // This is opened before the try, so a missing source throws before anything needs closing.
        // A bad gzip header makes the GZIPInputStream constructor throw, and the finally then
        // closes fis directly.
        FileInputStream fis = new FileInputStream(fileSource);
        GZIPInputStream gis = null;
        File file = new File(fileTarget);
        Log.d(TAG, "unGZIP :1");
        Log.d(TAG, "unGZIP :2");
        int size;
        byte[] buffer = new byte[4096];

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            gis = new GZIPInputStream(
                    new BufferedInputStream(fis));
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos, 4096);

            // read returns -1 at the end of data and may return fewer than 4096 bytes, so only
            // size bytes are written each time.
            while ( ( size = gis.read(buffer, 0, 4096) ) != -1 ) {
                bos.write(buffer, 0, size);
            }
            bos.flush();
        } finally {
            // Closing a wrapper also closes the stream it wraps, so the raw stream is closed
            // directly only when its wrapper was never built.
            if (bos != null) bos.close(); else if (fos != null) fos.close();
            if (gis != null) gis.close(); else fis.close();
        }

    }
    /**
     * Returns the folder part of the app's path for dbName by cutting at the last "/". For
     * example, ".../databases/app.db" becomes ".../databases".
     */
    private String getFilePath(String dbName) {
        Context context = cordova.getActivity().getApplicationContext();
        String databasePath = context.getDatabasePath(dbName).toString();
        Log.d(TAG, "databasePath :" + databasePath);
        File file = new File(databasePath);
        Log.d(TAG, "file.exists() :" + file.exists());
        if(file.exists()){
            file.mkdirs();
        }
        if(databasePath == null || databasePath.length() == 0)
        {
            databasePath = "";
        }else{
            databasePath = databasePath.substring(0,databasePath.lastIndexOf("/"));
        }
        return databasePath;
    }

    /**
     * Returns 1 only when the file existed and was deleted. A missing file or a failed delete
     * returns 0.
     */
    private int fileDelete(String dbName) throws IOException {
        Context context = cordova.getActivity().getApplicationContext();
        String filePath = context.getDatabasePath(dbName).toString();
        File file = new File(filePath);
        if(file.exists()){
            if(file.delete())
                return 1;
        }
        return 0;
    }

    private int fileExists(String dbName) throws IOException {
        Context context = cordova.getActivity().getApplicationContext();
        String filePath = context.getDatabasePath(dbName).toString();
        File file = new File(filePath);
        if(file.exists()){
            return 1;
        }
        return 0;
    }
}
