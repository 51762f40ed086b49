/*
 * Exposes fingerprint and lock-screen checks to Cordova pages on Android. execute dispatches on
 * the action name. Status queries build a JSON object of Y/N flags and answer at once. The match,
 * register and remove actions check the lock screen and enrolled fingerprints, then either show a
 * dialog pointing to device settings or launch MOFingerprintVerifyActivity for a result. For
 * launched activities execute leaves the callback open, and onActivityResult later answers it
 * through the static callbackContext, matching on the request code. The keyguard and fingerprint
 * managers are created lazily in execute, so the private helpers depend on execute having run
 * first.
 */
package com.wellevel.ems.screenlock.pluginFingerPrint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.solvador.api.PluginResult;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginFingerPrint extends CordovaPlugin {

    /**
     * Static, so every instance of the plugin shares it. Each execute call overwrites it, and
     * onActivityResult answers whichever callback was stored last.
     */
    public static CallbackContext callbackContext;
    /**
     * Set on the first execute call. checkFingerprintOverM and getDeviceFingerprintSetting read it
     * without a null check.
     */
    private KeyguardManager mKeyguardManager;
    /**
     * Built from the application context on the first execute call. It supplies hardware detection
     * and the enrolled-fingerprint check.
     */
    private FingerprintManagerCompat mFingerprintManager;
    private static final String TAG = "MXP";
    private static String jsCallBackId;


    /**
     * Returns true when the action was handled and false when an exception was caught. Each branch
     * sends at least one plugin result before returning, and unknown actions get a plain OK.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        PluginResult.Status status = PluginResult.Status.INVALID_ACTION;
        JSONObject result = new JSONObject();

        // The managers are cached across calls, so only the first execute fetches them.
        if(mKeyguardManager == null){
            mKeyguardManager = (KeyguardManager) cordova.getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        }
        if(mFingerprintManager == null){
            mFingerprintManager = FingerprintManagerCompat.from(cordova.getActivity().getApplicationContext());
        }

        try {
            Log.d(TAG,"-->Entered Finger Print Plugin.");
            switch(action) {
                case "matchFingerPrint":
                    Log.d(TAG,"-->Entered matchFingerPrint");
                    // Below API 23 no activity is launched, yet the pending result below is still
                    // sent and kept open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Log.d(TAG,"matchFingerPrint=====================================================1101");
                        Log.d(TAG,"matchFingerPrint=====================================================");
                      // The request code picks the matching case in onActivityResult.
                      checkFingerprintOverM(FingerprintUtil.REQUEST_VERIFY_FINGER_PRINT);

                        Log.d(TAG,"matchFingerPrint end=====================================================");
                    }
                    // NO_RESULT with keepCallback leaves the JavaScript callback open, so
                    // onActivityResult can later send the final OK or ERROR through that same
                    // callback.
                    PluginResult pending = new PluginResult(PluginResult.Status.NO_RESULT);
                    pending.setKeepCallback(true);
                    callbackContext.sendPluginResult(pending);
                    break;
                case "removeFingerPrint":
                    // Remove runs only on API 23 to 27. On API 28 and later this branch just sends
                    // the open pending result and nothing else happens.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkFingerprintOverM(FingerprintUtil.REQUEST_REMOVE_FINGER_PRINT);
                    }
                    pending = new PluginResult(PluginResult.Status.NO_RESULT);
                    pending.setKeepCallback(true);
                    callbackContext.sendPluginResult(pending);
                    break;
                case "registFingerPrint":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkFingerprintOverM(FingerprintUtil.REQUEST_REGISTER_FINGER_PRINT);
                    }
                    pending = new PluginResult(PluginResult.Status.NO_RESULT);
                    pending.setKeepCallback(true);
                    callbackContext.sendPluginResult(pending);
                    break;
                case "checkFingerprintAvail":
                    try {
                        // With checkOnly true the object holds just fingerPrintAvail, which
                        // reflects hardware detection rather than enrollment. For example, a
                        // device with a sensor but no enrolled finger still gets Y.
                        result = getDeviceFingerprintSetting(true);
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,result));
                    } catch (Exception e) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                        return false;
                    }
                    break;
                case "checkDeviceSetting":
                    try {
                        Log.d(TAG,"-->Entered checkDeviceSetting");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Checks if the device is capable of using biometric authentication
                            Log.d(TAG,"-->Entered Build.VERSION.SDK_INT >= 28");
                            // From API 28 the answer comes from BiometricManager instead, where
                            // success also needs enrolled credentials. Any return code not listed
                            // below leaves the object empty, and the page receives OK with an
                            // empty object.
                            BiometricManager biometricManager = BiometricManager.from(cordova.getActivity().getApplicationContext());
                            switch (biometricManager.canAuthenticate()) {
                                case BiometricManager.BIOMETRIC_SUCCESS:
                                    Log.d(TAG, "App can authenticate using biometrics.");
                                    result.put("fingerPrintAvail","Y");
                                    break;
                                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                                    result.put("fingerPrintAvail","N");
                                    Log.e(TAG, "The user hasn't associated any biometric credentials with their account.");
                                    break;
                                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                                    result.put("fingerPrintAvail","N");
                                    Log.e(TAG, "No biometric features available on this device.");
                                    break;
                                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                                    result.put("fingerPrintAvail","N");
                                    Log.e(TAG, "Biometric features are currently unavailable.");
                                    break;
                            }
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,result));
                            // This break exits the action switch, so the NO_RESULT reply after the
                            // try is sent only when neither API branch ran.
                            break;
                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Log.d(TAG,"-->Entered Build.VERSION.SDK_INT >= 23");
                            // On API 23 to 27 the full object is returned: fingerPrintAvail,
                            // isKeyguardSecure and fingerPrintEnrolled, each Y or N.
                            result = getDeviceFingerprintSetting(false);
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,result));
                            break;
                        }
                    } catch (Exception e) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                        return false;
                    }
                    // below API 23 this continues as the matchFingerPrint handling does
                    Log.d(TAG,"-->Entered matchFingerPrint");
                    // Unlike the activity-launching actions, keepCallback is not set on this
                    // result.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT));
                    break;
                case "moveDeviceFingerprintSetting":
                    // The first argument must arrive as an Integer action code. A missing argument
                    // or another type throws, and the outer catch reports it as ERROR.
                    moveDeviceFingerprintSetting((Integer) args.get(0));
                    // OK is sent right after the settings screen is started; it does not wait for
                    // the user to come back.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                    break;
                default:
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                    break;
            }

        }catch (Exception e){
            status = PluginResult.Status.ERROR;
            try {
                result.put("resultCode", 500);
            }catch (JSONException je){}

            // Any exception escaping the switch ends here: the caller gets a bare ERROR and
            // execute returns false.
            callbackContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR));
            return false;
        }

        return true;
    }


    /**
     * Chooses between a settings dialog and the verify activity, checking the lock screen first.
     * With no secure keyguard the not-secure dialog is shown without looking at fingerprints. With
     * a secure keyguard but no enrolled finger, the not-enrolled dialog is shown. Only when both
     * checks pass is the verify activity launched, with fingerprintMode as its request code.
     */
    private void checkFingerprintOverM(int fingerprintMode){
        Log.d(TAG,"checkFingerprintOverM======================fingerprintMode===============================" + fingerprintMode);

        try{
            Log.d(TAG,"checkFingerprintOverM====================================================="+mKeyguardManager.isKeyguardSecure());
            if(!mKeyguardManager.isKeyguardSecure()){
                Log.d(TAG,"mKeyguardManager=====================================================");
                fingerprintActionOverM(FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE);
            }else{
                if(mFingerprintManager.hasEnrolledFingerprints()){
                    Log.d(TAG,"mFingerprintManager=====================================================");
                    fingerprintAuthenticateOverM(fingerprintMode);
                }else{
                    Log.d(TAG,"else=====================================================");
                    fingerprintActionOverM(FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT);
                }
            }

        }catch(Exception e){
            // A failure in either manager call is mapped to ERROR_UNABLE_TO_FINGERPRINT here.
            fingerprintActionOverM(FingerprintUtil.ERROR_UNABLE_TO_FINGERPRINT);
        }
    }

    /**
     * Only the not-enrolled and not-secure codes open a dialog; any other code returns without any
     * action.
     */
    private void fingerprintActionOverM(int fingerprintAction){
        switch(fingerprintAction){
            case FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT:
                fingerprintActionDialog(fingerprintAction);
                break;
            case FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE:
                fingerprintActionDialog(fingerprintAction);
                break;
        }
    }


    /**
     * Reads its message and button texts by resource name from the app's own package at runtime,
     * not through generated resource constants. Neither button sends a plugin result.
     */
    private void fingerprintActionDialog(int fingerprintAction){
        Context context = cordova.getActivity().getApplicationContext();

        int contentRId = 0;

        switch(fingerprintAction){
            case FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT:    //지문 설정 Activity
                contentRId = context.getResources().getIdentifier("not_enroll_fingerprint", "string", context.getPackageName());
                break;
            case FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE:  //화면 잠금 Activity
                contentRId = context.getResources().getIdentifier("not_securelock_fingerprint", "string", context.getPackageName());
                break;
            // Any other code returns before a dialog is built.
            default:
                return;
        }

        try {

            // The builder takes the activity rather than the application context, since a dialog
            // has to attach to an activity window.
            AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
            builder.setMessage(contentRId)
                    .setCancelable(true)
                    .setPositiveButton(context.getResources().getIdentifier("mxp_notification_alert_button", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                        // Uses the same code-to-screen mapping as moveDeviceFingerprintSetting:
                        // not enrolled opens security settings, and not secure opens the
                        // set-new-password screen.
                        public void onClick(DialogInterface dialog, int id) {
                            if(fingerprintAction == FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT){
                                cordova.getActivity().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            }else if(fingerprintAction == FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE){
                                cordova.getActivity().startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                            }
                        }
                    }).setNegativeButton(context.getResources().getIdentifier("mxp_notification_confirm_button_cancel", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // The dialog belongs to the page's activity and is shown on the main thread, 30 ms on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    builder.create().show();
                }
            }, 30);

        }catch (Exception e) {

        }
    }

    /**
     * The request code is both the mode and the key that onActivityResult switches on. Passing
     * this plugin to cordova.startActivityForResult makes Cordova route the activity's result back
     * to this instance. Failures here are only logged.
     */
    private void fingerprintAuthenticateOverM(int requestCode){
        Context context = cordova.getActivity().getApplicationContext();
        try {
            Log.d(TAG,"fingerprintAuthenticateOverM=====================================================");
            // The Intent is built from the application context, while Cordova performs the launch
            // through its own activity.
            Intent intent = new Intent(context, MOFingerprintVerifyActivity.class);
            Log.d(TAG,"intent=====================================================");
            // The verify activity receives the retry limit as its "retry" extra.
            intent.putExtra("retry", FingerprintUtil.MAX_COUNT_FINGERPRINT_RETRY);
            Log.d(TAG,"retry=====================================================");
            cordova.startActivityForResult(this, intent, requestCode);
            //---->onActivityResult
            Log.d(TAG,"startActivityForResult=====================================================");
        }catch (Exception e) {
            Log.d(TAG,"fingerprintAuthenticateOverM====Exception================================================="+e);

        }
    }

    /**
     * Builds the Y/N flags as JSON. For example, an API 26 device with a sensor, a PIN lock and no
     * enrolled finger, called with checkOnly false, gives fingerPrintAvail Y, isKeyguardSecure Y
     * and fingerPrintEnrolled N.
     */
    private JSONObject getDeviceFingerprintSetting(Boolean checkOnly) throws Exception {
        JSONObject retVal = new JSONObject();
        BiometricManager biometricManager = BiometricManager.from(cordova.getActivity().getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mFingerprintManager.isHardwareDetected()) {
                retVal.put("fingerPrintAvail", "Y");
            } else {
                retVal.put("fingerPrintAvail", "N");
            }
        } else {
            // Below API 23 each flag is N, and neither manager is called.
            retVal.put("fingerPrintAvail", "N");
        }

        // checkOnly is a boxed Boolean. Comparing it with false unboxes it, so a null argument
        // would throw NullPointerException.
        if (checkOnly == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mKeyguardManager.isKeyguardSecure()) {
                    retVal.put("isKeyguardSecure", "Y");
                } else {
                    retVal.put("isKeyguardSecure", "N");
                }
                if (mFingerprintManager.hasEnrolledFingerprints()) {
                    retVal.put("fingerPrintEnrolled", "Y");
                } else {
                    retVal.put("fingerPrintEnrolled", "N");
                }
            } else {
                retVal.put("isKeyguardSecure", "N");
                retVal.put("fingerPrintEnrolled", "N");
            }
        }
        return retVal;
    }

    /**
     * Answers the callback that execute left open. For each request code, RESULT_OK sends OK with
     * resultCode 200, and RESULT_CANCELED sends ERROR with the activity's error_code extra, or 0
     * when that extra is absent. Any other result code sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "-->onActivityResult START requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        JSONObject retVal = new JSONObject();

        try {
            switch (requestCode) {
                case FingerprintUtil.REQUEST_REGISTER_FINGER_PRINT:
                    Log.d(TAG, "-->onActivityResult FingerprintUtil.REQUEST_REGISTER_FINGER_PRINT");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            Log.d(TAG, "-->onActivityResult Activity.RESULT_CANCELED");
                            // For register and remove, a cancel without data sends
                            // no callback at all.
                            if (data != null) {
                                int errCode = data.getIntExtra("error_code", 0);
                                Log.d(TAG, "-->onActivityResult Activity.RESULT_CANCELED errCode:" + errCode);
                                retVal.put("resultCode",errCode);
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,retVal));
                            }
                        }
                        else if(resultCode == Activity.RESULT_OK) {
                            Log.d(TAG, "-->onActivityResult Activity.RESULT_OK");
                            retVal.put("resultCode",200);
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,retVal));
                        }
                    }
                    break;
                case FingerprintUtil.REQUEST_REMOVE_FINGER_PRINT:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            if (data != null) {
                                int errCode = data.getIntExtra("error_code", 0);
                                retVal.put("resultCode",errCode);
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,retVal));
                            }
                        } else if(resultCode == Activity.RESULT_OK) {
                            retVal.put("resultCode",200);
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,retVal));
                        }
                    }
                    break;
                case FingerprintUtil.REQUEST_VERIFY_FINGER_PRINT:
                    Log.d(TAG, "-->onActivityResult FingerprintUtil.REQUEST_VERIFY_FINGER_PRINT");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            // Unlike register and remove, a cancel without data still answers the
                            // caller, as a multitask cancel.
                            int errCode = FingerprintUtil.ERROR_MULTITASK_CANCELED;
                            if (data != null) {
                                errCode = data.getIntExtra("error_code", 0);
                            }
                            Log.d(TAG, "-->onActivityResult Activity.RESULT_CANCELED errCode:" + errCode);
                            retVal.put("resultCode",errCode);
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,retVal));
                        } else if(resultCode == Activity.RESULT_OK) {
                            Log.d(TAG, "-->onActivityResult Activity.RESULT_OK");
                            retVal.put("resultCode",200);
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,retVal));
                        }
                    }
                    break;
            }

            // Reached only when no JSONException occurs; such an exception skips both the reply
            // and this call.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (JSONException je) {

        }
    }

    /**
     * Example: ERROR_NOT_ENROL_FINGERPRINT opens the system security settings,
     * ERROR_DEVICE_NOT_SECURE_MODE opens the set-new-password screen, and any other value starts
     * nothing.
     */
    private void moveDeviceFingerprintSetting(int fingerprintAction) {
        if(fingerprintAction == FingerprintUtil.ERROR_NOT_ENROL_FINGERPRINT){
            cordova.getActivity().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }else if(fingerprintAction == FingerprintUtil.ERROR_DEVICE_NOT_SECURE_MODE){
            cordova.getActivity().startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        }
    }

    /**
     * Its field names match two keys that getDeviceFingerprintSetting writes into JSON. As a
     * non-static inner class, it can only be created through a PluginFingerPrint instance.
     */
    public class FingerPrintDeviceSettingModel {
        public String fingerPrintEnrolled;
        public String isKeyguardSecure;
    }
}
