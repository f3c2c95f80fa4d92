// Plain stand-in for HBluetooth's send callback (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.inter;

import com.hjy.bluetooth.exception.BluetoothException;

public interface SendCallBack {

    void onSending(byte[] dst);

    void onSendFailure(BluetoothException exception);
}
