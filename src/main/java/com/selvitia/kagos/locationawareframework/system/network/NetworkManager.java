/*
 * Runs a one-shot Wi-Fi access-point scan and reports whether the GPS provider is enabled.
 * scanWifiInfo registers a fresh WifiScanBroadcastReceiver for the scan-results broadcast and then
 * starts a scan. When the broadcast arrives, the receiver unregisters itself, copies each
 * ScanResult into a WifiData inside a WifiScanResult, and hands that to the CallbackListener with
 * WIFI_SEARCH_SUCCESS or WIFI_SEARCH_FAIL. Each scanWifiInfo call thus yields at most one
 * callback.
 */
package com.selvitia.kagos.locationawareframework.system.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.selvitia.kagos.locationawareframework.abstracts.callback.CallbackListener;
import com.selvitia.kagos.locationawareframework.common.util.Log;
import com.selvitia.kagos.locationawareframework.system.network.data.WifiData;
import com.selvitia.kagos.locationawareframework.system.network.data.WifiScanResult;

import java.util.List;

public class NetworkManager {

    private String LOG_TAG = "NetworkManager";

    private Context context = null;

    /**
     * Result codes passed as the callback's first argument: success when the scan list was read,
     * fail when getScanResults returned null.
     */
    public static final String WIFI_SEARCH_SUCCESS = "NW90001";
    public static final String WIFI_SEARCH_FAIL = "NW90002";

    public NetworkManager(Context context) {
        this.context = context;
    }

    public void scanWifiInfo(CallbackListener callback) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        //BroadcastReceiver : Intent 이벤트(등록된 ACTION)를 받고, 공동동작을 수행함(받을준비)
        WifiScanBroadcastReceiver wifiScanBroadcastReceiver = new WifiScanBroadcastReceiver(context, callback, wifiManager);

        //BroadcastReceiver 에게 전달될 Intent 정의
        IntentFilter intentFilter = new IntentFilter();
        // Only the scan-results action is admitted; the receiver is registered on this context
        // before startScan so the broadcast that follows the scan is not missed.
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        //BroadcastReceiver를 활성 및 등록
        context.registerReceiver(wifiScanBroadcastReceiver, intentFilter);

        //주변 AP 검색
        wifiManager.startScan();
    }

    /**
     * True when the GPS provider is switched on in the device settings; it says nothing about
     * permissions or whether a fix is available.
     */
    public boolean checkGPSInfo() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    /**
     * Keeps the context it was registered on, because unregistering must use that same context.
     */
    class WifiScanBroadcastReceiver extends BroadcastReceiver {

        private Context context = null;
        private WifiManager wifiManager = null;
        private CallbackListener callback = null;
        private String LOG_TAG = "WifiScanBroadcastReceiver";


        public WifiScanBroadcastReceiver(Context context, CallbackListener callback, WifiManager wifiManager) {
            this.context = context;
            this.callback = callback;
            this.wifiManager = wifiManager;
        }

        /**
         * Unregistering first means later scan broadcasts no longer reach this instance, so the
         * callback fires only once per receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //BroadcastReceiver 해제, 비활성
            this.context.unregisterReceiver(this);

            List<ScanResult> scanResultList = null;
            WifiScanResult wifiScanResult = new WifiScanResult();

            // If the action ever differs, no code is set here and the callback still receives an
            // empty result.
            if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                scanResultList = wifiManager.getScanResults();

                if(scanResultList != null) {
                    for(int i = 0; i < scanResultList.size(); i++) {
                        ScanResult scanResult = scanResultList.get(i);
                        WifiData wifiData = new WifiData();

                        //공통
                        wifiData.setBssid(scanResult.BSSID);
                        wifiData.setSsid(scanResult.SSID);
                        wifiData.setLevel(scanResult.level);
                        wifiData.setCapabilities(scanResult.capabilities);
                        wifiData.setDescribeContents(scanResult.describeContents());
                        wifiData.setTimestamp(scanResult.timestamp);

                        //본 서비스 사용 데이터
                        wifiData.setMacAddress(scanResult.BSSID);
                        wifiData.setSignalStrength(scanResult.level);
                        wifiData.setAge(0);


                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : BSSID\t: " + scanResult.BSSID);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : capabilities\t: " + scanResult.capabilities);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : frequency\t: " + scanResult.frequency);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : level\t: " + scanResult.level);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : SSID\t:" + scanResult.SSID);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : timestamp\t:" + scanResult.timestamp);
                        Log.getInstance().debug(LOG_TAG, "Scan Wifi Info : ScanResult [" + i + "] : describeContents\t:" + scanResult.describeContents());
                        Log.getInstance().debug(LOG_TAG, "================================================================");

                        wifiScanResult.add(wifiData);
                    }
                    // Success is set even for an empty scan list, so a caller must check size() to
                    // know whether any access point was found.
                    wifiScanResult.setCode(WIFI_SEARCH_SUCCESS);
                } else {
                    wifiScanResult.setCode(WIFI_SEARCH_FAIL);
                    wifiScanResult.setMessage("Scan Wifi Access Point : No Data");
                }

            }
            // A receiver registered without a handler runs on the main thread, so the callback
            // does too.
            callback.callback(wifiScanResult.getCode(), wifiScanResult);

        }
    }


}
