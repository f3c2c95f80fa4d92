// Plain stand-in for HBluetooth's device entity (com.hjy.bluetooth, not served by any registry).
package com.hjy.bluetooth.entity;

import java.util.Objects;

/**
 * A device found by a scan. Two entries are the same device when their addresses match.
 */
public class BluetoothDevice {

    private final String name;
    private final String address;

    public BluetoothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothDevice)) {
            return false;
        }
        return Objects.equals(address, ((BluetoothDevice) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(address);
    }

    @Override
    public String toString() {
        return "BluetoothDevice{name=" + name + ", address=" + address + "}";
    }
}
