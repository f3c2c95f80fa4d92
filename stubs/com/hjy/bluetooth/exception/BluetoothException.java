// Plain stand-in for HBluetooth's exception type (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.exception;

public class BluetoothException extends Exception {

    public BluetoothException(String message) {
        super(message);
    }
}
