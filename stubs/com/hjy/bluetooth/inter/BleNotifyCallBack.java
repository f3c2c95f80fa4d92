// Plain stand-in for HBluetooth's BLE notify callback (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.inter;

import com.hjy.bluetooth.exception.BluetoothException;

public interface BleNotifyCallBack {

    void onNotifySuccess();

    void onNotifyFailure(BluetoothException bleException);
}
