package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

/**
 * desc   : 扫描到的蓝牙设备
 */
@Deprecated
public final class BluetoothModel {

    private String bluetoothName;
    /** 信号强度 */
    private int rssi;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * The same device is found again on every scan: it is the same entry when the name matches.
     */
    @Override
    public boolean equals(Object o) {
        // rssi is ignored, so a rescan with a new signal strength equals the old entry.
        if (this == o) return true;
        if (!(o instanceof BluetoothModel)) return false;
        // Two devices without a name also count as equal.
        return TextUtils.equals(bluetoothName, ((BluetoothModel) o).bluetoothName);
    }

    @Override
    public int hashCode() {
        // Kept in line with equals: a null name hashes to 0.
        return bluetoothName == null ? 0 : bluetoothName.hashCode();
    }
}
