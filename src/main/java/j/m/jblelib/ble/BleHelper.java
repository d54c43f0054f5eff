package j.m.jblelib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import j.m.jblelib.ble.callback.BleCallbackManager;
import j.m.jblelib.ble.callback.BleStatusCallback;
import j.m.jblelib.ble.data.BleDevice;
import j.m.jblelib.ble.failmsg.FailMsg;
import j.m.jblelib.ble.parse.Parse;
import j.m.jblelib.ble.parse.ParseAscii;
import j.m.jblelib.ble.parse.ParseHex;
import j.m.jblelib.ble.utils.BinaryUtils;

import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One BLE link to a device over Android's BLE API: scan, connect (GATT connect, service discovery,
 * notifications on the notify characteristic), queued writes to the write characteristic, and
 * notified bytes parsed into frames. The GATT callbacks are moved to the main thread, where all of
 * the link's state is kept; callbacks hear of everything on the main thread.
 */
public class BleHelper {

    public static final BleHelper INSTANCE = new BleHelper();

    private static final String TAG = "BleHelper";
    /**
     * Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * ATT payload of a write with the default MTU of 23.
     */
    private static final int DEFAULT_PACKET_SIZE = 20;

    private Context context;
    private UUID serviceUUID;
    private UUID notifyUUID;
    private UUID writeUUID;
    private boolean showLog;

    private boolean scanning;
    /**
     * The link being made or in use; null when there is none.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private volatile boolean connected;
    private boolean writing;
    private volatile int packetSize = DEFAULT_PACKET_SIZE;
    private final Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();
    private Parse[] parses = new Parse[0];

    private BleHelper() {
    }

    /**
     * Sets the app context and the UUIDs of the device's service and its notify and write
     * characteristics; showLog logs every write and notification.
     */
    public void init(Context context, String serviceUUID, String notifyUUID, String writeUUID, boolean showLog) {
        this.context = context.getApplicationContext();
        this.serviceUUID = UUID.fromString(serviceUUID);
        this.notifyUUID = UUID.fromString(notifyUUID);
        this.writeUUID = UUID.fromString(writeUUID);
        this.showLog = showLog;
    }

    public void addBleCallback(BleStatusCallback callback) {
        BleCallbackManager.INSTANCE.add(callback);
    }

    public void removeBleCallback(BleStatusCallback callback) {
        BleCallbackManager.INSTANCE.remove(callback);
    }

    /**
     * True when the device has Bluetooth and it is on.
     */
    public boolean bleIsOpen() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts (or restarts) an LE scan; each advertisement goes to onScanRequest.
     */
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    /**
     * Connects to the device with this MAC. onNotifySuccess follows once notifications are on,
     * onConnectFail if any step fails. A link already there is ended first.
     */
    public void connect(String mac) {
        disconnect();
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            connectFail("bluetooth off or bad address: " + mac);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        parses = new Parse[]{new ParseAscii(), new ParseHex()};
        packetSize = DEFAULT_PACKET_SIZE;
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            connectFail("connectGatt failed: " + mac);
        }
    }

    /**
     * True once the link is ready (notifications on) and until it ends.
     */
    public boolean isConnect() {
        return connected;
    }

    /**
     * Ends the link, if any, and tells the callbacks with onDisConnect(true).
     */
    public void disconnect() {
        final BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        closeLink();
        g.disconnect();
        g.close();
        BleCallbackManager.INSTANCE.runOnMain(() -> {
            for (BleStatusCallback callback : BleCallbackManager.INSTANCE.getCallbacks()) {
                callback.onDisConnect(true);
            }
        });
    }

    /**
     * Queues bytes for the write characteristic, split to the link's packet size; each packet is
     * written after the previous write completes. Dropped when there is no link.
     */
    public void addWriteRequest(byte[] data) {
        if (data == null || data.length == 0 || !connected) {
            return;
        }
        int size = packetSize;
        for (int i = 0; i < data.length; i += size) {
            writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        post(this::writeNext);
    }

    private void writeNext() {
        if (writing || gatt == null || writeCharacteristic == null) {
            return;
        }
        byte[] packet = writeQueue.poll();
        if (packet == null) {
            return;
        }
        if (showLog) {
            Log.d(TAG, "write " + BinaryUtils.bytesToHexString(packet));
        }
        writeCharacteristic.setValue(packet);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writing = gatt.writeCharacteristic(writeCharacteristic);
        if (!writing) {
            Log.e(TAG, "write failed, packet dropped");
            post(this::writeNext);
        }
    }

    private void received(byte[] value) {
        if (showLog) {
            Log.d(TAG, "notify " + BinaryUtils.bytesToHexString(value));
        }
        for (byte b : value) {
            for (Parse parse : parses) {
                parse.parseData(b);
            }
        }
    }

    /**
     * Notifications on the notify characteristic, then a CCC write; the link is ready when that
     * write completes.
     */
    private void enableNotify(BluetoothGatt g) {
        BluetoothGattService service = g.getService(serviceUUID);
        if (service == null) {
            linkLost(g, "service not found: " + serviceUUID);
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(notifyUUID);
        writeCharacteristic = service.getCharacteristic(writeUUID);
        if (notify == null || writeCharacteristic == null) {
            linkLost(g, "characteristic not found");
            return;
        }
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_UUID);
        if (!g.setCharacteristicNotification(notify, true) || descriptor == null) {
            linkLost(g, "notification not allowed");
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!g.writeDescriptor(descriptor)) {
            linkLost(g, "descriptor write failed");
        }
    }

    /**
     * The link ended from the device's side or a step failed: lost after it was ready, a failed
     * connection before.
     */
    private void linkLost(BluetoothGatt g, String reason) {
        boolean wasConnected = connected;
        closeLink();
        g.close();
        if (wasConnected) {
            for (BleStatusCallback callback : BleCallbackManager.INSTANCE.getCallbacks()) {
                callback.onDisConnect(false);
            }
        } else {
            connectFail(reason);
        }
    }

    private void closeLink() {
        gatt = null;
        writeCharacteristic = null;
        connected = false;
        writing = false;
        writeQueue.clear();
    }

    private void connectFail(String reason) {
        Log.e(TAG, "connect failed: " + reason);
        FailMsg failMsg = new FailMsg(reason);
        BleCallbackManager.INSTANCE.runOnMain(() -> {
            for (BleStatusCallback callback : BleCallbackManager.INSTANCE.getCallbacks()) {
                callback.onConnectFail(failMsg);
            }
        });
    }

    private BluetoothAdapter adapter() {
        if (context == null) {
            return BluetoothAdapter.getDefaultAdapter();
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = adapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
            BleDevice bleDevice = new BleDevice(name, device.getAddress(), result.getRssi(),
                    record == null ? null : record.getBytes());
            BleCallbackManager.INSTANCE.runOnMain(() -> {
                if (!scanning) {
                    return;
                }
                for (BleStatusCallback callback : BleCallbackManager.INSTANCE.getCallbacks()) {
                    callback.onScanRequest(bleDevice);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "scan failed: " + errorCode);
            scanning = false;
        }
    };

    /**
     * Each event is moved to the main thread; events of a link that has since been closed are
     * ignored.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) {
                        linkLost(g, "service discovery not started");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    linkLost(g, "link state " + newState + ", status " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    linkLost(g, "service discovery status " + status);
                } else {
                    enableNotify(g);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            post(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    linkLost(g, "descriptor write status " + status);
                    return;
                }
                connected = true;
                for (BleStatusCallback callback : BleCallbackManager.INSTANCE.getCallbacks()) {
                    callback.onNotifySuccess();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(() -> {
                if (g != gatt) {
                    return;
                }
                writing = false;
                writeNext();
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS && g == gatt) {
                    packetSize = mtu - 3;
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            final byte[] copy = value.clone();
            post(() -> {
                if (g == gatt && connected && notifyUUID.equals(characteristic.getUuid())) {
                    received(copy);
                }
            });
        }

        /**
         * Before API 33 the value comes on the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };
}
