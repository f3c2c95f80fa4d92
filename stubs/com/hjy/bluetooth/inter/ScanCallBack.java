// Plain stand-in for HBluetooth's scan callback (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.inter;

import com.hjy.bluetooth.entity.BluetoothDevice;

import java.util.List;

public interface ScanCallBack {

    void onScanStart();

    /** {@code scanResultList} holds every device found so far, {@code scanEntity} the one just found. */
    void onScanning(List<BluetoothDevice> scanResultList, BluetoothDevice scanEntity);

    void onError(int errorType, String errorMsg);

    void onScanFinished(List<BluetoothDevice> scanResultList);
}
