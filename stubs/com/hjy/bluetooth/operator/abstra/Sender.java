// Plain stand-in for HBluetooth's data sender (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.operator.abstra;

import com.hjy.bluetooth.inter.SendCallBack;

/**
 * Writes data to the connected device; obtained from {@code HBluetooth.sender()} or
 * {@code ConnectCallBack.onConnected}.
 */
public abstract class Sender {

    protected Sender() {
    }

    public abstract void send(byte[] data, SendCallBack sendCallBack);
}
