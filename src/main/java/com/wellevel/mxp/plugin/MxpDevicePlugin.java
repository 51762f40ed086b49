/*
 * A Cordova plugin that hands work to other apps through intents. It can compose an SMS, search a
 * map, open a URL, or view a local file with a MIME type chosen from its extension. execute stores
 * the callback in a field and dispatches on the upper-cased action. It reports OK once the intent
 * is started, and returns false for an unknown action or a rejected argument. Any exception
 * becomes an error carrying its message. sendSMS sends a text directly and reports its sent status
 * through returnJs, which uses the stored callback, so the status goes to whichever call last ran
 * execute.
 */
package com.wellevel.mxp.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.solvador.api.PluginResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MxpDevicePlugin extends CordovaPlugin {
  private static final String TAG = "MXP";

  private static final String ACTION_SEND_SMS = "SENDSMS";
  private static final String ACTION_OPEN_MAP = "OPENMAP";
  private static final String ACTION_OPEN_HTTP = "OPENHTTP";
  private static final String ACTION_DJVU_VIEWER = "OPENDJVU";
  private static final String ACTION_LINK_FILE = "FILELINK";
  private static final int DJVU_ACTIVITY_REQUESTCODE = 101;
  /**
   * Replaced on every execute call. returnJs reads it later from a broadcast, so a newer call
   * changes where an SMS status is reported.
   */
  private CallbackContext callbackContext;
  String returnCallbackId = null;

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
      throws JSONException {
    this.callbackContext = callbackContext;
    try {
      String upperCaseAction = action.toUpperCase(Locale.getDefault());

      // This is the application context rather than an Activity, so each startActivity below needs
      // FLAG_ACTIVITY_NEW_TASK.
      Context context = cordova.getActivity().getApplicationContext();

      Log.d(TAG, "robin  MxpDevicePlugin ACTION:" + upperCaseAction);
      if (upperCaseAction.equals(ACTION_SEND_SMS)) {
        Log.d(TAG, "robin  MxpDevicePlugin ACTION:" + upperCaseAction
            + " arg1.getString(0):" + args.getString(0)
            + " arg1.getString(1):" + args.getString(1));
        // Both the number and the message must be non-empty; otherwise false is returned and no
        // result is sent. The log line above reads index 1 first, so a missing second argument
        // throws and is reported through the catch.
        if (args.getString(0) == null || args.getString(0).length() == 0)
          return false;
        String strUserNumber = args.getString(0);

        if (args.getString(1) == null || args.getString(1).length() == 0)
          return false;
        String strMessage = args.getString(1);

        // An smsto URI with ACTION_SENDTO opens a messaging app with the number and the sms_body
        // text filled in. Nothing is sent from here.
        Uri uri = Uri.parse("smsto:" + strUserNumber);

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra("sms_body", strMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        // OK only means the compose screen was started, not that a message went out.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        return true;
      }
      else if (upperCaseAction.equals(ACTION_OPEN_MAP)) {

        String strMessage = "";
        if (args.getString(0) == null || args.getString(0).length() == 0)
          strMessage = "";
        else
          strMessage = args.getString(0);

        // The query is appended as given, so "city hall" gives "geo:0,0?q=city hall". An empty
        // argument gives a search with an empty query.
        Uri uri = Uri.parse("geo:0,0?q=" + strMessage);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        Log.d(TAG, "android.os.Build.VERSION.SDK_INT:"
            + android.os.Build.VERSION.SDK_INT
            + " robin  excelFile.exists():" + "geo:0,0?q=" + strMessage);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        return true;
      }
      else if (upperCaseAction.equals(ACTION_OPEN_HTTP)) {

        String strURL = "";
        if (args.getString(0) == null || args.getString(0).length() == 0)
          strURL = "";
        else
          strURL = args.getString(0);

        // An empty or unhandled URI makes startActivity throw ActivityNotFoundException, which the
        // catch reports as an error.
        Uri uri = Uri.parse(strURL);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        Log.d(TAG, "android.os.Build.VERSION.SDK_INT:"
            + android.os.Build.VERSION.SDK_INT
            + " robin  excelFile.exists():" + "URL:" + strURL);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        return true;

      }
      else if (upperCaseAction.equals(ACTION_LINK_FILE)) {
        Log.d(TAG, "robin  MxpDevicePlugin Run:FILELINK");
        // A false result here, for a missing file or an unknown type, returns false without
        // sending any plugin result.
        if (openFileLinkApp(args)) {
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        } else {
          return false;
        }
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      callbackContext.error(e.getMessage());
      return true;
    }

  }

  /**
   * Sends the text directly through SmsManager, with no user step. Each call registers a new
   * receiver for the SMS_SENT broadcast, and that receiver forwards the result code to returnJs.
   * The delivery intent has no receiver here.
   */
  public void sendSMS(final String phoneNumber, final String message) {
    Context context = cordova.getActivity().getApplicationContext();
    PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
    PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0);

    context.registerReceiver(new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        // getResultCode holds the code the SMS system set for the sent broadcast, such as
        // Activity.RESULT_OK or one of SmsManager's error codes.
        returnJs(getResultCode());
      }
    }, new IntentFilter("SMS_SENT"));

    SmsManager sms = SmsManager.getDefault();
    sms.sendTextMessage(phoneNumber, null, message, sentIntent, deliveredIntent);
  }

  /**
   * Maps an SMS sent-status code to a log line. For each error code it also sends an ERROR result
   * with a matching text through the stored callback.
   */
  public void returnJs(int resultCode) {
    try {
      switch (resultCode) {
        // Success is only logged; no OK result is sent to the callback from this method.
        case Activity.RESULT_OK:

          Log.d(TAG, "sendSMS:SMS sent:RESULT_OK:-1");
          break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
          Log.d(TAG, "sendSMS:Generic failure:RESULT_ERROR_GENERIC_FAILURE:1");
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "sendSMS:Generic failure:RESULT_ERROR_GENERIC_FAILURE:1"));
          break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:
          Log.d(TAG, "sendSMS :Null PDU:RESULT_ERROR_RADIO_OFF2");
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "sendSMS :Null PDU:RESULT_ERROR_RADIO_OFF2"));
          break;
        case SmsManager.RESULT_ERROR_NULL_PDU:
          Log.d(TAG, "sendSMS :Null PDU:RESULT_ERROR_NULL_PDU:3");
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "sendSMS :Null PDU:RESULT_ERROR_NULL_PDU:3"));
          break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:
          Log.d(TAG, "sendSMS :No service:RESULT_ERROR_NO_SERVICE:4");
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "sendSMS :No service:RESULT_ERROR_NO_SERVICE:4"));
          break;
        default:
          Log.d(TAG, "sendSMS unknow error");
          callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "sendSMS unknow error"));
          break;
      }

      if (resultCode == Activity.RESULT_OK) {
        new PluginResult(PluginResult.Status.OK, resultCode).setKeepCallback(false);
      } else {
        new PluginResult(PluginResult.Status.ERROR, resultCode).setKeepCallback(false);
      }
    } catch (final Exception e) {
      new PluginResult(PluginResult.Status.ERROR).setKeepCallback(false);
    }

  }

  /**
   * Argument 0 is a file path. Returns false when the file does not exist or no MIME type can be
   * chosen. Otherwise it starts a viewer for the file and returns true.
   */
  private boolean openFileLinkApp(JSONArray args) throws JSONException,
      Exception {
    Context context = cordova.getActivity().getApplicationContext();
    String strFilePath = args.getString(0);
    URLEncoder.encode(strFilePath, "UTF-8");
    String strMimeType;


    File file = new File(strFilePath);
    if (file.exists()) {
      MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

      String extension = getExtension(strFilePath);

      Log.d(TAG, "robin  openFileLinkApp:" + extension + "/" + strFilePath);

      if ("mp3".equals(extension.toLowerCase())) {
        strMimeType = "audio/*";
      } else if ("mp4".equals(extension.toLowerCase())) {
        strMimeType = "video/*";
      } else if ("jpg".equals(extension.toLowerCase()) || "jpeg".equals(extension.toLowerCase()) || "gif".equals(extension.toLowerCase()) || "png".equals(extension.toLowerCase()) || "bmp".equals(extension.toLowerCase())) {
        strMimeType = "image/*";
      } else if ("txt".equals(extension.toLowerCase())) {
        strMimeType = "text/*";
      } else if ("hwp".equals(extension.toLowerCase())) {
        strMimeType = "application/x-hwp";
      } else if ("pdf".equals(extension.toLowerCase())) {
        strMimeType = "application/pdf";
      } else if ("ppt".equals(extension.toLowerCase()) || "pptx".equals(extension.toLowerCase())) {
        strMimeType = "application/vnd.ms-powerpoint";
      } else if ("xls".equals(extension.toLowerCase()) || "xlsx".equals(extension.toLowerCase())) {
        strMimeType = "application/vnd.ms-excel";
      } else if ("doc".equals(extension.toLowerCase()) || "docx".equals(extension.toLowerCase())) {
        strMimeType = "application/msword";
      } else if ("apk".equals(extension.toLowerCase())) {
        strMimeType = "application/vnd.android.package-archive";
      } else {
        // The platform map returns null for an unknown extension, and the check below then returns
        // false.
        strMimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
      }


      Log.d(TAG, "robin  openFileLinkApp:" + strMimeType + "/" + strFilePath);

      if (strMimeType == null || strMimeType == "") {
        return false;
      }

      // From Android N, passing a file URI to another app throws FileUriExposedException, so a
      // FileProvider content URI is used instead. The authority is the package name plus
      // ".fileprovider". That provider must be declared and must cover the file's folder;
      // otherwise getUriForFile throws, and execute reports the error.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        Intent intent = new Intent(Intent.ACTION_VIEW);


        Log.d(TAG, "android.os.Build.VERSION.SDK_INT:"
            + android.os.Build.VERSION.SDK_INT
            + " robin  excelFile.exists():" + file.exists()
            + "/" + strFilePath);


        intent.setDataAndType(FileProvider.getUriForFile(context,
            context.getPackageName() + ".fileprovider", file),
            strMimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW);


        Log.d(TAG, "android.os.Build.VERSION.SDK_INT:"
            + android.os.Build.VERSION.SDK_INT
            + " robin  excelFile.exists():" + file.exists()
            + "/" + strFilePath);


        // Before Android N, a plain file URI is accepted by other apps.
        intent.setDataAndType(Uri.fromFile(file), strMimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

      }

      return true;
    } else {

      Log.d(TAG, "robin  excelFile.exists():" + file.exists() + "/" + strFilePath);

      return false;
    }


  }

  /**
   * Returns the text after the last dot. When there is no dot, lastIndexOf gives -1, so the whole
   * string is returned. For example, "/sdcard/readme" returns itself.
   */
  public static String getExtension(String fileString) {

    return fileString.substring(fileString.lastIndexOf(".") + 1,
        fileString.length());
  }

}
