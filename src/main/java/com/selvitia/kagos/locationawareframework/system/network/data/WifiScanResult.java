/*
 * Holds the WifiData entries of one scan in insertion order next to the inherited code and
 * message; get throws for an index outside 0 to size()-1.
 */
package com.selvitia.kagos.locationawareframework.system.network.data;

import com.selvitia.kagos.locationawareframework.abstracts.data.AbstractResult;

import java.util.ArrayList;

public class WifiScanResult extends AbstractResult {

    private ArrayList<WifiData> wifiResultList = null;

    public WifiScanResult() {
        wifiResultList = new ArrayList<>();
    }

    public void add(WifiData wifiData){
        wifiResultList.add(wifiData);
    }

    public WifiData get(int index) {
        return wifiResultList.get(index);
    }

    public int size() {
        return wifiResultList.size();
    }
}
