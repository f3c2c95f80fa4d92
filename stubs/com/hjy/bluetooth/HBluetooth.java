// Plain stand-in for HBluetooth (com.hjy.bluetooth), the Bluetooth device library: no registry serves it
// and the JVM host has no radio. It plays the device side in memory: a run registers the devices that are
// "in range", scans report them, connect/send answer through the app's callbacks on the main thread, the
// bytes the app writes are recorded per device, and a run can make the connected device notify bytes.
package com.hjy.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hjy.bluetooth.entity.BluetoothDevice;
import com.hjy.bluetooth.exception.BluetoothException;
import com.hjy.bluetooth.inter.BleMtuChangedCallback;
import com.hjy.bluetooth.inter.BleNotifyCallBack;
import com.hjy.bluetooth.inter.ConnectCallBack;
import com.hjy.bluetooth.inter.ScanCallBack;
import com.hjy.bluetooth.inter.SendCallBack;
import com.hjy.bluetooth.operator.abstra.Sender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the Bluetooth library. {@link #init(Context)} must run first (the Application does it).
 * Every callback is delivered on the main thread, as posted messages (never inside the calling method).
 */
public final class HBluetooth {

    private static final String TAG = "HBluetooth";

    /** A scan reports the devices found right away and finishes after this long (or at cancelScan). */
    public static final long SCAN_PERIOD_MS = 10_000L;
    /** A connection to a device that is absent or refuses it fails with onError after this long. */
    public static final long CONNECT_TIMEOUT_MS = 10_000L;

    private static final int ERROR_CONNECT_TIMEOUT = 1;
    /** Android's bounds for an ATT MTU. */
    private static final int MIN_MTU = 23;
    private static final int MAX_MTU = 517;

    private static final Object LOCK = new Object();
    /** The devices in range, by address, in registration order. */
    private static final Map<String, DeviceSide> DEVICES = new LinkedHashMap<>();
    /** Bytes the connected device notified to the phone, in order. */
    private static final List<byte[]> NOTIFIED = new ArrayList<>();

    private static HBluetooth sInstance;

    private Context mContext;
    private BleConfig mBleConfig;
    private Handler mHandler;

    private Object mScanToken;

    private Object mConnectToken;
    private DeviceSide mConnected;
    private ConnectCallBack mConnectCallBack;
    private boolean mNotifyEnabled;

    private final Sender mSender = new DeviceSender();

    private HBluetooth() {
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            getInstance().mContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    public static HBluetooth getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new HBluetooth();
            }
            return sInstance;
        }
    }

    /** Turns the phone's Bluetooth adapter on when it is off, as the library does. */
    public HBluetooth enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            try {
                adapter.enable();
            } catch (SecurityException e) {
                Log.w(TAG, "enableBluetooth: " + e.getMessage());
            }
        }
        return this;
    }

    public HBluetooth setBleConfig(BleConfig bleConfig) {
        mBleConfig = bleConfig;
        return this;
    }

    /**
     * Scans for devices. Each device registered when the scan starts is reported through onScanning,
     * then onScanFinished follows after {@link #SCAN_PERIOD_MS}. A new scan replaces a running one.
     * Every registered device is a BLE device; the type argument is not used to filter.
     */
    public synchronized void scan(int scanType, ScanCallBack scanCallBack) {
        requireInit();
        cancelScan();
        final Object token = new Object();
        mScanToken = token;
        final List<BluetoothDevice> found = new ArrayList<>();
        post(token, 0, scanCallBack::onScanStart);
        for (final BluetoothDevice device : registeredDevices()) {
            post(token, 0, () -> {
                found.add(device);
                scanCallBack.onScanning(new ArrayList<>(found), device);
            });
        }
        post(token, SCAN_PERIOD_MS, () -> {
            synchronized (HBluetooth.this) {
                if (mScanToken == token) {
                    mScanToken = null;
                }
            }
            scanCallBack.onScanFinished(new ArrayList<>(found));
        });
    }

    /** Stops a running scan; its pending reports, including onScanFinished, are dropped. */
    public synchronized void cancelScan() {
        if (mScanToken != null) {
            handler().removeCallbacksAndMessages(mScanToken);
            mScanToken = null;
        }
    }

    /**
     * Connects to a device: onConnecting, then onConnected with the sender, then the notify result
     * (success when the BleConfig names a notify characteristic) and the MTU result of the BleConfig.
     * A device that is not registered, or that refuses connections, ends in onError after
     * {@link #CONNECT_TIMEOUT_MS}. A previous connection is dropped without callbacks.
     */
    public synchronized void connect(BluetoothDevice device, final ConnectCallBack connectCallBack,
                                     final BleNotifyCallBack notifyCallBack) {
        requireInit();
        dropConnection();
        final Object token = new Object();
        mConnectToken = token;
        mConnectCallBack = connectCallBack;
        post(token, 0, connectCallBack::onConnecting);

        final DeviceSide target = device == null ? null : findDevice(device.getAddress());
        if (target == null || !target.connectable) {
            final String address = device == null ? null : device.getAddress();
            post(token, CONNECT_TIMEOUT_MS, () -> {
                synchronized (HBluetooth.this) {
                    if (mConnectToken == token) {
                        mConnectToken = null;
                        mConnectCallBack = null;
                    }
                }
                connectCallBack.onError(ERROR_CONNECT_TIMEOUT, "Connect timeout: " + address);
            });
            return;
        }
        final BleConfig config = mBleConfig;
        // A registered device that accepts connections connects on the next main-thread turn, with
        // no radio link; the library instead waits for the real GATT connection to come up.
        post(token, 0, () -> {
            synchronized (HBluetooth.this) {
                mConnected = target;
            }
            connectCallBack.onConnected(mSender);
        });
        if (notifyCallBack != null) {
            post(token, 0, () -> {
                if (config != null && !TextUtils.isEmpty(config.notifyCharacteristicUUID)) {
                    synchronized (HBluetooth.this) {
                        mNotifyEnabled = true;
                    }
                    notifyCallBack.onNotifySuccess();
                } else {
                    notifyCallBack.onNotifyFailure(
                            new BluetoothException("No notify characteristic UUID in the BleConfig"));
                }
            });
        }
        if (config != null && config.mtu > 0 && config.mtuCallback != null) {
            post(token, 0, () -> {
                if (config.mtu < MIN_MTU) {
                    config.mtuCallback.onSetMTUFailure(MIN_MTU,
                            new BluetoothException("MTU " + config.mtu + " is below " + MIN_MTU));
                } else {
                    config.mtuCallback.onMtuChanged(Math.min(config.mtu, MAX_MTU));
                }
            });
        }
    }

    public synchronized boolean isConnected() {
        return mConnected != null;
    }

    /** The sender of the current connection; its sends fail while nothing is connected. */
    public Sender sender() {
        return mSender;
    }

    /** Cancels the scan and drops the connection; no callback follows. */
    public synchronized void release() {
        cancelScan();
        dropConnection();
    }

    // ---- Device side, for a run or a test (not members of the library) ----

    /** Puts a BLE device in range; the same address replaces the earlier entry. */
    public static BluetoothDevice registerDevice(String name, String address) {
        BluetoothDevice device = new BluetoothDevice(name, address);
        synchronized (LOCK) {
            DEVICES.put(address, new DeviceSide(device));
        }
        return device;
    }

    /** Takes a device out of range; a live connection to it is not affected. */
    public static void unregisterDevice(String address) {
        synchronized (LOCK) {
            DEVICES.remove(address);
        }
    }

    /** Makes a registered device accept (the default) or refuse connections. */
    public static void setDeviceConnectable(String address, boolean connectable) {
        DeviceSide side = findDevice(address);
        if (side == null) {
            throw new IllegalArgumentException("No device registered at " + address);
        }
        side.connectable = connectable;
    }

    /** The writes the app sent to a device, oldest first (copies). */
    public static List<byte[]> getDataSentTo(String address) {
        DeviceSide side = findDevice(address);
        List<byte[]> copy = new ArrayList<>();
        if (side != null) {
            synchronized (side.received) {
                for (byte[] data : side.received) {
                    copy.add(data.clone());
                }
            }
        }
        return copy;
    }

    /**
     * The connected device notifies bytes to the phone. Returns false (and records nothing) when no
     * device is connected or notifications were not enabled on the connection.
     */
    public static boolean notifyFromDevice(byte[] data) {
        HBluetooth bluetooth = getInstance();
        synchronized (bluetooth) {
            if (bluetooth.mConnected == null || !bluetooth.mNotifyEnabled) {
                return false;
            }
        }
        synchronized (NOTIFIED) {
            NOTIFIED.add(data.clone());
        }
        return true;
    }

    /** Everything the connected devices notified, oldest first (copies). */
    public static List<byte[]> getNotifiedData() {
        List<byte[]> copy = new ArrayList<>();
        synchronized (NOTIFIED) {
            for (byte[] data : NOTIFIED) {
                copy.add(data.clone());
            }
        }
        return copy;
    }

    /** The connected device drops the link: the app hears onDisConnected. */
    public static void disconnectFromDevice() {
        HBluetooth bluetooth = getInstance();
        synchronized (bluetooth) {
            if (bluetooth.mConnected == null) {
                return;
            }
            final ConnectCallBack callBack = bluetooth.mConnectCallBack;
            bluetooth.mConnected = null;
            bluetooth.mNotifyEnabled = false;
            if (callBack != null) {
                bluetooth.post(bluetooth.mConnectToken, 0, callBack::onDisConnected);
            }
        }
    }

    /** Forgets every device, recording and connection (the init context is kept). */
    public static void reset() {
        HBluetooth bluetooth = getInstance();
        bluetooth.release();
        bluetooth.mBleConfig = null;
        synchronized (LOCK) {
            DEVICES.clear();
        }
        synchronized (NOTIFIED) {
            NOTIFIED.clear();
        }
    }

    // ---- internals ----

    private void requireInit() {
        if (mContext == null) {
            throw new IllegalStateException("HBluetooth.init(Context) was not called");
        }
    }

    private synchronized void dropConnection() {
        if (mConnectToken != null) {
            handler().removeCallbacksAndMessages(mConnectToken);
        }
        mConnectToken = null;
        mConnectCallBack = null;
        mConnected = null;
        mNotifyEnabled = false;
    }

    private static List<BluetoothDevice> registeredDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        synchronized (LOCK) {
            for (DeviceSide side : DEVICES.values()) {
                devices.add(side.device);
            }
        }
        return devices;
    }

    private static DeviceSide findDevice(String address) {
        synchronized (LOCK) {
            return DEVICES.get(address);
        }
    }

    private Handler handler() {
        Looper main = Looper.getMainLooper();
        if (mHandler == null || mHandler.getLooper() != main) {
            mHandler = new Handler(main);
        }
        return mHandler;
    }

    private void post(Object token, long delayMillis, Runnable runnable) {
        handler().postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }

    /** What a device in range holds: its entity, whether it accepts connections, what it received. */
    private static final class DeviceSide {
        final BluetoothDevice device;
        volatile boolean connectable = true;
        final List<byte[]> received = new ArrayList<>();

        DeviceSide(BluetoothDevice device) {
            this.device = device;
        }
    }

    /** Writes go to the connected device's record when the BleConfig names a write characteristic. */
    private final class DeviceSender extends Sender {

        @Override
        public void send(byte[] data, final SendCallBack sendCallBack) {
            final BluetoothException failure;
            final byte[] copy = data == null ? null : data.clone();
            Object token;
            synchronized (HBluetooth.this) {
                token = mConnectToken;
                if (mConnected == null) {
                    failure = new BluetoothException("No device connected");
                } else if (copy == null) {
                    failure = new BluetoothException("No data to send");
                } else if (mBleConfig == null || TextUtils.isEmpty(mBleConfig.writeCharacteristicUUID)) {
                    failure = new BluetoothException("No write characteristic UUID in the BleConfig");
                } else {
                    failure = null;
                    synchronized (mConnected.received) {
                        mConnected.received.add(copy);
                    }
                }
            }
            if (sendCallBack == null) {
                return;
            }
            if (failure != null) {
                post(token, 0, () -> sendCallBack.onSendFailure(failure));
            } else {
                post(token, 0, () -> sendCallBack.onSending(copy));
            }
        }
    }

    /** BLE connection settings: service and characteristic UUIDs, and the MTU to ask for. */
    public static class BleConfig {

        private String serviceUUID;
        private String writeCharacteristicUUID;
        private String notifyCharacteristicUUID;
        private int mtu;
        private BleMtuChangedCallback mtuCallback;

        public BleConfig() {
        }

        public BleConfig withServiceUUID(String serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public BleConfig withWriteCharacteristicUUID(String writeCharacteristicUUID) {
            this.writeCharacteristicUUID = writeCharacteristicUUID;
            return this;
        }

        public BleConfig withNotifyCharacteristicUUID(String notifyCharacteristicUUID) {
            this.notifyCharacteristicUUID = notifyCharacteristicUUID;
            return this;
        }

        public BleConfig setMtu(int mtu, BleMtuChangedCallback callback) {
            this.mtu = mtu;
            this.mtuCallback = callback;
            return this;
        }
    }
}
