package com.belriria.keeperclient.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi network facts.
 */
public final class WifiUtils {

    private WifiUtils() {
    }

    /**
     * Dotted address of the gateway of the joined Wi-Fi network (the device's own hotspot while
     * configuring it); "0.0.0.0" when unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getWifiRouteIpAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = manager == null ? null : manager.getDhcpInfo();
        int gateway = info == null ? 0 : info.gateway;
        // DhcpInfo stores the address with its first byte lowest.
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
                + ((gateway >> 16) & 0xff) + "." + ((gateway >>> 24) & 0xff);
    }
}
