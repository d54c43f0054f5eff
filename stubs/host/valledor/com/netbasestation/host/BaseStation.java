package valledor.com.netbasestation.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (host, not a real device): the base station, the BLE device the app talks to, played on
 * Robolectric's Bluetooth shadows. It advertises its name, MAC and RSSI to the phone's LE scanner,
 * takes a GATT connection, offers one service with a write and a notify characteristic (with its
 * CCC descriptor), and reads the bytes written to it as whole commands: text lines
 * "$VALLEDOR,...*hh\r\n" (XOR of the characters after '$', checked; a bad line is dropped) and
 * binary frames (b5 62, class, id, 2-byte little-endian length, payload, two running sums,
 * checked). It keeps its own state and answers VERSION, UID, FWVER, FACTORY SN, FACTORY KEY (its
 * licence check refuses every key), the SETP900 net id and CONNECT itself; other commands go to
 * its {@link DevicePart}s in order. Replies are notified in pieces of at most 20 bytes, once the
 * app has turned notifications on, each on a later turn of the main looper.
 * (Robolectric starts with the phone's Bluetooth off: a test turns it on with
 * shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) before advertise().)
 */
public class BaseStation {

    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int NOTIFY_SIZE = 20;
    private static final String HEADER = "$VALLEDOR";

    public final String name;
    public final String mac;
    public final int rssi;
    private final UUID serviceUuid;
    private final UUID notifyUuid;
    private final UUID writeUuid;

    /** VERSION fields 2 to 7. */
    public String model = "AP100";
    public String serial = "2021031700001";
    public String hardware = "H1.0";
    public String software = "V2.1.0";
    public String madeOn = "20210317";
    /** "OPEN" (permanent) or the activation's expiry in seconds since 1970. */
    public String activation = "OPEN";
    public String uid = "3A0021000E51363133383538";
    /** Firmware component key (1 controller, 2 display, | 0x100 boot) to its version. */
    public final Map<Integer, String> firmware = new LinkedHashMap<>();
    /** The radio's net id, set by SETP900. */
    public String netId = "";

    /** How long (on the main looper's clock) the device takes to answer a connection request. */
    public long connectDelayMillis;

    /** Parts that answer the commands this class does not answer itself, asked in order. */
    public final List<DevicePart> parts = new ArrayList<>();

    /** Each text command received with a good checksum, without "*hh" and CRLF. */
    public final List<String> lines = new ArrayList<>();
    /** Each binary frame received with good sums, whole. */
    public final List<byte[]> frames = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean notifying;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();

    public BaseStation(String name, String mac, int rssi, String serviceUuid, String notifyUuid, String writeUuid) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.notifyUuid = UUID.fromString(notifyUuid);
        this.writeUuid = UUID.fromString(writeUuid);
        firmware.put(1, "1.2.3");
        firmware.put(1 | 0x100, "1.0.0");
        firmware.put(2, "2.0.1");
        firmware.put(2 | 0x100, "1.0.1");
        parts.add(new NetSettings());
        parts.add(new FirmwareReceiver());
    }

    /**
     * Starts advertising: the phone's scanner sees it now (if scanning) and at every later scan
     * start. Also makes the device ready to take a connection.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onConnection);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        ad.write(nameBytes.length + 1);
        ad.write(0x09);
        ad.write(nameBytes, 0, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(result);
        for (ScanCallback callback : shadowScanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** True while the app holds a GATT connection to this device. */
    public boolean isLinked() {
        return gatt != null;
    }

    /** The link is lost from the device's side (out of range, powered off). */
    public void dropLink() {
        if (gatt != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.notifyDisconnection(mac);
        }
    }

    /**
     * Notifies these bytes to the app at once, in pieces of at most 20 bytes; nothing while the
     * app has not turned notifications on.
     */
    public void notify(byte[] data) {
        if (gatt == null || !notifying) {
            return;
        }
        for (int i = 0; i < data.length; i += NOTIFY_SIZE) {
            byte[] piece = Arrays.copyOfRange(data, i, Math.min(data.length, i + NOTIFY_SIZE));
            notifyCharacteristic.setValue(piece);
            appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, piece);
        }
    }

    /** "$VALLEDOR," + body + "*hh\r\n", hh the XOR of the characters after '$' in two hex digits. */
    public static byte[] line(String body) {
        String text = HEADER + "," + body;
        return (text + "*" + String.format("%02X", xor(text)) + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** b5 62, class, id, little-endian payload length, payload, then the two running sums. */
    public static byte[] frame(int clazz, int id, byte[] payload) {
        byte[] frame = new byte[payload.length + 8];
        frame[0] = (byte) 0xb5;
        frame[1] = 0x62;
        frame[2] = (byte) clazz;
        frame[3] = (byte) id;
        frame[4] = (byte) payload.length;
        frame[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 6, payload.length);
        int[] sums = sums(frame);
        frame[frame.length - 2] = (byte) sums[0];
        frame[frame.length - 1] = (byte) sums[1];
        return frame;
    }

    private static int xor(String text) {
        int x = 0;
        for (int i = 1; i < text.length(); i++) {
            x ^= text.charAt(i);
        }
        return x;
    }

    /** The two running 8-bit sums over class, id, length and payload. */
    private static int[] sums(byte[] frame) {
        int a = 0;
        int b = 0;
        for (int i = 2; i < frame.length - 2; i++) {
            a = (a + (frame[i] & 0xff)) & 0xff;
            b = (b + a) & 0xff;
        }
        return new int[]{a, b};
    }

    /** A new GATT client of this device: offer the service and accept the connection. */
    private void onConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Link(newGatt, shadowGatt.getGattCallback(), notify));
        // The device answers the connection request a moment later, as over the air.
        new Handler(Looper.getMainLooper()).postDelayed(() -> shadowGatt.notifyConnection(mac), connectDelayMillis);
    }

    /** The device's side of one link: sees what the app writes, then passes each event on. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt linkGatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.linkGatt = linkGatt;
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = linkGatt;
                appCallback = app;
                notifyCharacteristic = notify;
                notifying = false;
                inbox.reset();
            } else if (gatt == linkGatt) {
                gatt = null;
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt && descriptor.getCharacteristic() == notify && CCC_UUID.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (g == gatt && writeUuid.equals(characteristic.getUuid())) {
                take(characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /** Adds written bytes to the inbox and handles every whole command in it. */
    private void take(byte[] bytes) {
        inbox.write(bytes, 0, bytes.length);
        byte[] in = inbox.toByteArray();
        int pos = 0;
        while (pos < in.length) {
            if (in[pos] == '$') {
                int end = indexOf(in, (byte) '\n', pos);
                if (end < 0) {
                    break;
                }
                onLine(new String(in, pos, end - pos, StandardCharsets.US_ASCII).trim());
                pos = end + 1;
            } else if ((in[pos] & 0xff) == 0xb5 && (pos + 1 == in.length || in[pos + 1] == 0x62)) {
                if (in.length - pos < 6) {
                    break;
                }
                int length = (in[pos + 4] & 0xff) | (in[pos + 5] & 0xff) << 8;
                if (in.length - pos < length + 8) {
                    break;
                }
                onFrame(Arrays.copyOfRange(in, pos, pos + length + 8));
                pos += length + 8;
            } else {
                pos++;
            }
        }
        inbox.reset();
        inbox.write(in, pos, in.length - pos);
    }

    private static int indexOf(byte[] in, byte b, int from) {
        for (int i = from; i < in.length; i++) {
            if (in[i] == b) {
                return i;
            }
        }
        return -1;
    }

    private void onLine(String text) {
        int star = text.lastIndexOf('*');
        boolean good = star > 0;
        if (good) {
            try {
                good = Integer.parseInt(text.substring(star + 1), 16) == xor(text.substring(0, star));
            } catch (NumberFormatException e) {
                good = false;
            }
        }
        if (!good) {
            return;
        }
        String body = text.substring(0, star);
        lines.add(body);
        String[] fields = body.split(",", -1);
        List<byte[]> replies = fields[0].equals(HEADER) ? answer(fields) : null;
        for (int i = 0; replies == null && i < parts.size(); i++) {
            replies = parts.get(i).onLine(fields);
        }
        send(replies);
    }

    private void onFrame(byte[] frame) {
        int[] sums = sums(frame);
        if ((frame[frame.length - 2] & 0xff) != sums[0] || (frame[frame.length - 1] & 0xff) != sums[1]) {
            return;
        }
        frames.add(frame);
        List<byte[]> replies = null;
        for (int i = 0; replies == null && i < parts.size(); i++) {
            replies = parts.get(i).onFrame(frame);
        }
        send(replies);
    }

    /** Notifies the replies in order, each after the device has "worked" (a main-loop turn). */
    private void send(List<byte[]> replies) {
        if (replies == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (byte[] reply : replies) {
            handler.post(() -> notify(reply));
        }
    }

    /** The commands this class answers itself; null for the others. */
    private List<byte[]> answer(String[] f) {
        List<byte[]> out = new ArrayList<>();
        String command = f.length > 1 ? f[1] : "";
        String sub = f.length > 2 ? f[2] : "";
        if (command.equals("CONNECT") && f.length == 3) {
            out.add(line("CONNECT," + sub));
        } else if (command.equals("SETP900") && f.length == 5) {
            netId = f[3];
            out.add(line("SETP900," + f[2] + "," + netId + "," + f[4]));
        } else if (command.equals("FACTORY") && sub.equals("GETVER") && f.length == 3) {
            out.add(line("VERSION," + model + "," + serial + "," + hardware + "," + software + "," + madeOn + "," + activation));
        } else if (command.equals("FACTORY") && sub.equals("GETUID") && f.length == 3) {
            out.add(line("UID," + uid));
        } else if (command.equals("FACTORY") && sub.equals("GETFWVER") && f.length == 3) {
            StringBuilder body = new StringBuilder("FWVER");
            for (Map.Entry<Integer, String> e : firmware.entrySet()) {
                body.append(',').append(e.getKey()).append(',').append(e.getValue());
            }
            out.add(line(body.toString()));
        } else if (command.equals("FACTORY") && sub.equals("SN") && f.length >= 4) {
            // A serial is 1 to 32 letters or digits, in one field.
            String sn = f[3];
            if (f.length == 4 && sn.matches("[A-Za-z0-9]{1,32}")) {
                serial = sn;
                out.add(line("FACTORY,SN,OK," + sn));
            } else {
                out.add(line("FACTORY,SN,ERROR," + sn));
            }
        } else if (command.equals("FACTORY") && sub.equals("KEY") && f.length >= 4) {
            // The licence check: a key not of six groups of four letters or digits is invalid; a
            // well-formed one is checked against the device's licence and refused. No key passes.
            String key = f[3];
            boolean wellFormed = f.length == 4 && key.matches("[A-Za-z0-9]{4}(-[A-Za-z0-9]{4}){5}");
            out.add(line("FACTORY,KEY," + (wellFormed ? "ERROR" : "INVALID") + "," + activation));
        } else {
            return null;
        }
        return out;
    }
}
