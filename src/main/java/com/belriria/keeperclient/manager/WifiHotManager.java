package com.belriria.keeperclient.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi state and scan results for the network-configuration screens.
 */
@SuppressWarnings("deprecation")
public final class WifiHotManager {

    /** Number of signal levels reported by {@link #getLevel(int)} (0..4). */
    private static final int SIGNAL_LEVELS = 5;

    /**
     * Read and replaced only under the class lock in getInstance.
     */
    private static WifiHotManager sInstance;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private WifiHotManager(Context context) {
        mContext = context;
        // May be null where the device has no Wi-Fi service. Every method checks for that.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The instance of the running application (a new one when the application changed). */
    public static WifiHotManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        synchronized (WifiHotManager.class) {
            // Compared by identity with the application context, so a new application gets a new
            // instance.
            if (sInstance == null || sInstance.mContext != application) {
                sInstance = new WifiHotManager(application);
            }
            return sInstance;
        }
    }

    public boolean isWifiEnable() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    /**
     * The latest scan results (never null).
     */
    public List<ScanResult> getWifiScanResult() {
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        // A fresh empty list when there are no results. Otherwise the system's own list is
        // returned.
        return results == null ? new ArrayList<>() : results;
    }

    /**
     * One entry per network name: hidden (empty) names are dropped and, of several access points
     * with the same name, the strongest is kept, in the order the names first appear.
     */
    public List<ScanResult> noSameWifiName(List<ScanResult> results) {
        // LinkedHashMap keeps the first-seen order, and replacing a value does not move its key.
        Map<String, ScanResult> byName = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (result == null || TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult kept = byName.get(result.SSID);
                // Levels are in dBm, so -50 beats -70. On a tie the first one seen is kept.
                if (kept == null || result.level > kept.level) {
                    byName.put(result.SSID, result);
                }
            }
        }
        return new ArrayList<>(byName.values());
    }

    /**
     * Signal level 0 (weakest) to 4 (strongest) of an RSSI in dBm.
     */
    public int getLevel(int rssi) {
        // The result runs from 0 at -100 dBm or lower to 4 at -55 dBm or higher.
        return WifiManager.calculateSignalLevel(rssi, SIGNAL_LEVELS);
    }

    /**
     * The network the phone is joined to, or null when it is on none.
     */
    public WifiInfo getConnectedWifiInfo() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        // getSSID() can give the name in double quotes, so it is not directly comparable with
        // ScanResult.SSID.
        String ssid = info.getSSID();
        // "<unknown ssid>" is the system's text when the name is not known.
        boolean noName = TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid);
        // Only both together mean no network. A real network id or a real name still counts as
        // joined.
        if (info.getNetworkId() == -1 && noName) {
            return null;
        }
        return info;
    }

    /**
     * True when a scanned network's name starts with the prefix (e.g. a device hotspot
     * "YESEN_...").
     */
    public boolean checkConnectHotInList(String ssidPrefix, List<ScanResult> results) {
        if (TextUtils.isEmpty(ssidPrefix) || results == null) {
            return false;
        }
        for (ScanResult result : results) {
            // Case-sensitive match on the unquoted scan name.
            if (result != null && result.SSID != null && result.SSID.startsWith(ssidPrefix)) {
                return true;
            }
        }
        return false;
    }
}
