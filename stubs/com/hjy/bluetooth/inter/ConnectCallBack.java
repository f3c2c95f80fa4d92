// Plain stand-in for HBluetooth's connection callback (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.inter;

import com.hjy.bluetooth.operator.abstra.Sender;

public interface ConnectCallBack {

    void onConnecting();

    void onConnected(Sender sender);

    void onDisConnecting();

    void onDisConnected();

    void onError(int errorType, String errorMsg);
}
