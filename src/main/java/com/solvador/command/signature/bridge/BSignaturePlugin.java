/*
 * Exposes a Cordova action that opens the signature screen and reports its result back to
 * JavaScript. execute handles only "showSignaturePad", reading pen color, pen size, title, quality
 * and format as strings from the first object of the argument array. Missing or empty values get
 * defaults, while a value that is not a number or is out of range ends the call with a {code,
 * message} error from SignErr. Valid settings go as intent extras to the SignatureManager activity
 * under request code 83777. onActivityResult then answers the stored CallbackContext with the
 * saved image path or an error.
 */
package com.solvador.command.signature.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.solvador.api.MxpActivity;
import com.solvador.command.signature.SignatureManager;
import com.solvador.log.LogUtil;
import com.solvador.report.MXPReportHandler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSignaturePlugin extends CordovaPlugin {
    /**
     * Parsed options for the latest showSignaturePad call; the defaults are black, 8, 100 and 0.
     */
    private int penColorValue, penSizeValue, qualityValue, formatValue;

    protected MxpActivity activity = null;
    /**
     * Kept from execute so onActivityResult can answer. A new call replaces it, so only the latest
     * request receives the result.
     */
    private CallbackContext callbackContext = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        // The host activity must be an MxpActivity, or the cast throws.
        this.activity = (MxpActivity) cordova.getActivity();

        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        LogUtil.log("BSignaturePlugin", "execute call, action : "+action+", data : " + data.toString());
        this.callbackContext = callbackContext;

        try {
            if ("showSignaturePad".equals(action)) {
                Intent i = new Intent();
                i.setClassName(activity, SignatureManager.class.getName());


                try {

                    // A missing key, or an empty argument array, throws JSONException and selects
                    // the default. The value must be a decimal int, e.g. "-16777216" is
                    // Color.BLACK; text such as "#000000" fails parsing and ends the call with
                    // INVALID_PEN_COLOR.
                    String penColor = data.getJSONObject(0).getString("penColor");
                    if (!"".equals(penColor)) {
                        penColorValue = Integer.parseInt(penColor);
                    }else{
                        penColorValue = Color.BLACK;
                    }

                } catch (JSONException e) {
                	penColorValue = Color.BLACK;
                } catch(NumberFormatException e){
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("BSignaturePlugin", e);
                    JSONObject json = new JSONObject();
                    json.put("code", SignErr.INVALID_PEN_COLOR.getCode());
                    json.put("message", SignErr.INVALID_PEN_COLOR.getMessage());
                    callbackContext.error(json);

                    return true;
                }

                try {
                    // Same rules as penColor; the default width is 8, and a non-numeric value
                    // answers INVALID_PEN_SIZE.
                    String penSize = data.getJSONObject(0).getString("penSize");
                    if (!"".equals(penSize)) {
                        penSizeValue = Integer.parseInt(penSize);
                    }else{
                    	penSizeValue = 8;
                    }

                } catch (JSONException e) {
                	penSizeValue = 8;
                } catch(NumberFormatException e){
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("BSignaturePlugin", e);
                    JSONObject json = new JSONObject();
                    json.put("code", SignErr.INVALID_PEN_SIZE.getCode());
                    json.put("message", SignErr.INVALID_PEN_SIZE.getMessage());
                    callbackContext.error(json);
                    return true;
                }
                
				// Default title from the string resource named mxp_signature_title; a non-empty
				// title in the arguments replaces it.
				String title = this.activity.getResources().getString(this.activity.getResources()
						.getIdentifier("mxp_signature_title", "string", this.activity.getPackageName()));
				
                try {
                    title = data.getJSONObject(0).getString("title");         
                    if ("".equals(title)) {
                    	title = this.activity.getResources().getString(this.activity.getResources()
        						.getIdentifier("mxp_signature_title", "string", this.activity.getPackageName()));                    	
                    } 
                    
                } catch (JSONException e) {
                	title = this.activity.getResources().getString(this.activity.getResources()
    						.getIdentifier("mxp_signature_title", "string", this.activity.getPackageName()));
                }

                try {
                    String quality = data.getJSONObject(0).getString("quality");
                    if (!"".equals(quality)) {
                    	qualityValue = Integer.parseInt(quality);
                        // Quality must be 1 to 100; for example, 0 or 101 return INVALID_QUALITY
                        // without opening the screen.
                        if(qualityValue <= 0 || qualityValue > 100){
                            JSONObject json = new JSONObject();
                            json.put("code", SignErr.INVALID_QUALITY.getCode());
                            json.put("message", SignErr.INVALID_QUALITY.getMessage());
                            callbackContext.error(json);

                            return true;
                        }
                     }else{
                    	qualityValue = 100;
                     }

                } catch (JSONException e) {
                	qualityValue = 100;
                } catch(NumberFormatException e){
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("BSignaturePlugin", e);
                    JSONObject json = new JSONObject();
                    json.put("code", SignErr.INVALID_QUALITY.getCode());
                    json.put("message", SignErr.INVALID_QUALITY.getMessage());
                    callbackContext.error(json);

                    return true;
                }
                
                try {
                    String format = data.getJSONObject(0).getString("format");
                    if (!"".equals(format)) {
                        formatValue = Integer.parseInt(format);
                        // Only 0 and 1 are accepted for format; any other number returns
                        // INVALID_FORMAT.
                        if(formatValue < 0 || formatValue > 1){
                            JSONObject json = new JSONObject();
                            json.put("code", SignErr.INVALID_FORMAT.getCode());
                            json.put("message", SignErr.INVALID_FORMAT.getMessage());
                            callbackContext.error(json);

                            return true;
                        }
                     }else{
                    	 formatValue = 0;
                     }

                } catch (JSONException e) {
                	 formatValue = 0;
                } catch(NumberFormatException e){
                    MXPReportHandler.getInstance().report(e);
                    LogUtil.log("BSignaturePlugin", e);
                    JSONObject json = new JSONObject();
                    json.put("code", SignErr.INVALID_FORMAT.getCode());
                    json.put("message", SignErr.INVALID_FORMAT.getMessage());
                    callbackContext.error(json);

                    return true;
                }


                i.putExtra("penColor", penColorValue);
                i.putExtra("penSize", penSizeValue);
                i.putExtra("title", title);
                i.putExtra("quality", qualityValue);
                i.putExtra("format", formatValue);
                // The request code 83777 is how onActivityResult recognizes this screen's result;
                // returning true tells Cordova the action was handled, with the answer sent later.
                cordova.startActivityForResult(this, i, 83777);
                return true;
            }

        } catch (Exception e) {
            MXPReportHandler.getInstance().report(e);
            LogUtil.log("BSignaturePlugin", e);
            try {
                JSONObject json = new JSONObject();
                json.put("code", SignErr.UNKNOWN.getCode());
                json.put("message", SignErr.UNKNOWN.getMessage());
                callbackContext.error(json);
                return true;
            } catch (Exception ex) {
            }
        }
        // Reached for actions other than showSignaturePad; the CordovaPlugin default returns
        // false, which Cordova treats as an unknown action.
        return super.execute(action, data, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 83777) {
                if(resultCode== Activity.RESULT_OK) {
                    try {
                        Bundle b = intent.getExtras();
                        // Success sends the path stored under imagePath. If the intent or its
                        // extras are null, the exception is only reported and logged.
                        String imagePath = b.getString("imagePath");
                        callbackContext.success(imagePath);
                    } catch (Exception e){
                        MXPReportHandler.getInstance().report(e);
                        LogUtil.log("BSignaturePlugin", e);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        // A cancel carrying an isExistLayout extra is reported as UNKNOWN, and a
                        // plain cancel as USER_CANCEL. Other result codes send nothing.
                        if (intent != null && intent.hasExtra("isExistLayout")) {
                            JSONObject json = new JSONObject();
                            json.put("code", SignErr.UNKNOWN.getCode());
                            json.put("message", SignErr.UNKNOWN.getMessage());
                            callbackContext.error(json);
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("code", SignErr.USER_CANCEL.getCode());
                            json.put("message", SignErr.USER_CANCEL.getMessage());
                            callbackContext.error(json);
                        }
                    } catch (Exception e){
                        MXPReportHandler.getInstance().report(e);
                        LogUtil.log("BSignaturePlugin", e);
                    }
                }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Error codes 1 to 6 with their messages, sent to JavaScript as the code and message fields of
     * the error object.
     */
    public enum SignErr {
        INVALID_PEN_COLOR(1, "Invalid PenColor"),
        INVALID_PEN_SIZE(2, "Invalid PenSize"),
        INVALID_QUALITY(3, "Invalid Quality"),
        INVALID_FORMAT(4, "Invalid Format"),
        USER_CANCEL(5, "User Cancel"),
        UNKNOWN(6, "Unknown Error")
        ;

        private int code;
        private String message;

        SignErr(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return code;
        }

        public final String getMessage() {
            return message;
        }
    }
}
