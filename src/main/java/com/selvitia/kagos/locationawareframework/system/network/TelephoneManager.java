/*
 * Reads the device's own phone number, reformatted with a "+82)" prefix, and derives a UUID string
 * from device, SIM and Android identifiers.
 */
package com.selvitia.kagos.locationawareframework.system.network;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class TelephoneManager {

    private String LOG_TAG = "TelephoneManager";

    private Context context = null;

    public static final String WIFI_SEARCH_SUCCESS = "NW90001";
    public static final String WIFI_SEARCH_FAIL = "NW90002";

    public TelephoneManager(Context context) {
        this.context = context;
    }

    public String getMyTelephoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyNumber = null;

        try{
            telephonyNumber = telephonyManager.getLine1Number();

            // "+821012345678" and "821012345678" both become "+82)1012345678", and "01012345678"
            // loses its leading 0 to give the same; other forms stay unchanged. A null number
            // makes startsWith throw, the catch ignores it, and null is returned.
            if (telephonyNumber.startsWith("+82")) {
                telephonyNumber = "+82)" + telephonyNumber.substring(3);
            } else if (telephonyNumber.startsWith("82")) {
                telephonyNumber = "+82)" + telephonyNumber.substring(2);
            } else if (telephonyNumber.startsWith("010")) {
                telephonyNumber = "+82)10" + telephonyNumber.substring(3);
            }
        }catch (Exception e){
        }
        return telephonyNumber;
    }

    public String getDevicesUUID(){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Prefixing with "" turns a null identifier into the text "null" instead of throwing. The
        // Android ID hash fills the high 64 bits and the device and SIM hashes the low 64, so the
        // same three values always yield the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();

        return deviceId;
    }






}
