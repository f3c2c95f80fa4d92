// Plain stand-in for HBluetooth's MTU callback (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.inter;

import com.hjy.bluetooth.exception.BluetoothException;

public interface BleMtuChangedCallback {

    void onSetMTUFailure(int realMtuSize, BluetoothException bleException);

    void onMtuChanged(int mtuSize);
}
