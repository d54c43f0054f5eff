package valledor.com.netbasestation.blelib;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds and queues BLE writes in two forms. Text commands get an XOR checksum suffix. Binary
 * frames are laid out as 0xb5 0x62, class, id, a little-endian payload length, the payload and a
 * two-byte running-sum checksum. The binary path shares static state (byteBuffer, writeOffset,
 * dataLenght, checksums) across initByteBuffer, appedHeader, appedData and appedFoot, which must
 * run in that order. That is why write(byte, byte, Object...) is synchronized and is the entry
 * point. The last frame's class, id and bytes stay in clazz, id and oldDatas.
 */
public class WriteHelper {

    /**
     * UpdateHelper reads these to fill its acknowledgement payload; every binary write, including
     * that acknowledgement itself, overwrites them.
     */
    public static byte clazz;
    public static byte id;
    public static byte[] oldDatas;
    private static ByteBuffer byteBuffer;

    public static final String BOOT = "$VALLEDOR,FACTORY,RECOVERY";
    public static final String SN = "$VALLEDOR,FACTORY,SN,";
    public static final String GET_UID = "$VALLEDOR,FACTORY,GETUID";
    public static final String GET_VER = "$VALLEDOR,FACTORY,GETVER";
    public static final String NETID = "$VALLEDOR,SETP900,0,";
    public static final String FACTORY_KEY = "$VALLEDOR,FACTORY,KEY,";
    public static final String DIS_CONNECT = "$VALLEDOR,CONNECT,0";
    public static final String GET_FWVER = "$VALLEDOR,FACTORY,GETFWVER";

    public static final String GET_NBS_ETHERNET_MODE = "$VALLEDOR,GETETHMODE";
    public static final String GET_NBS_WIFI = "$VALLEDOR,GETWIFI";
    public static final String SET_NBS_ETHERNET_MODE = "$VALLEDOR,SETETHMODE,";
    public static final String SET_NBS_WIFI = "$VALLEDOR,SETWIFI,";
    public static final String GET_NBS_SERVER = "$VALLEDOR,GETSERVER";
    public static final String SET_NBS_SERVER = "$VALLEDOR,SETSERVER,";
    public static final String GET_NBS_CONNECT_MODE = "$VALLEDOR,GETCONNECTMODE";
    public static final String SET_NBS_CONNECT_MODE = "$VALLEDOR,SETCONNECTMODE,";
    public static final String GET_NBS_MQTT = "$VALLEDOR,SETMQTT,";
    public static final String GET_NBS_ETHERNET_STATIC = "$VALLEDOR,GETETHSTATIC,";
    public static final String SET_NBS_ETHERNET_STATIC = "$VALLEDOR,SETETHSTATIC,";

    /**
     * Refuses with a toast when not connected; otherwise the command gets its checksum suffix and
     * is encoded with the platform default charset.
     */
    public static void write(String data) {
        if (!BleHelper.INSTANCE.isConnect()) {
            Utils.showToast(App.getInstance().getString(R.string.nnf_main_device_not_connected));
            return;
        }
        String check = addCheckSum(data);
        byte[] datas = check.getBytes();
        BleHelper.INSTANCE.addWriteRequest(datas);
    }

    /**
     * A null array is dropped. Unlike the string overload, this one does no connection check.
     */
    public static void write(byte[] data) {
        if (data == null) {
            return;
        }
        BleHelper.INSTANCE.addWriteRequest(data);
    }

    /**
     * Example: class 85 with a short, an int and a 4-byte array gives a payload of 2 + 4 + 4 = 10,
     * so the buffer is 8 + 10 = 18 bytes.
     */
    public static synchronized void write(byte clazz, byte id, Object... datas) {
        byteBuffer = initByteBuffer(datas);
        appedHeader(clazz, id);
        appedData(datas);
        appedFoot();
        oldDatas = byteBuffer.array();
        write(oldDatas);
    }

    /**
     * Also stores the total in dataLenght, which appedData writes into the frame, so it must run
     * first; initByteBuffer ensures this. Types not listed add nothing here and are skipped by
     * appedData too.
     */
    public static int getLength(Object... datas) {
        int lenghtSum = 0;
        for (Object data : datas) {
            if (data instanceof Byte) {
                lenghtSum += 1;
            } else if (data instanceof Short) {
                lenghtSum += 2;
            } else if (data instanceof Integer) {// Integer
                lenghtSum += 4;
            } else if (data instanceof Float) {//Float
                lenghtSum += 4;
            } else if (data instanceof Double) {//Double
                lenghtSum += 8;
            } else if (data instanceof Long) {//Long
                lenghtSum += 8;
            } else if (data instanceof byte[]) {
                lenghtSum += ((byte[]) data).length;
            }
        }
        dataLenght = (short) (lenghtSum);
        return lenghtSum;
    }

    private static ByteBuffer initByteBuffer(Object... datas) {
        return ByteBuffer.allocate(headerLength + getLength(datas)).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static short dataLenght;

    private static int checksumA;
    private static int checksumB;
    private static int headerLength = 8;//包头 2byte + 类型与ID 2byte + 长度 2byte + 校验和 2byte
    private static int writeOffset;

    public static void appedHeader(byte clazz, byte id) {
        writeOffset = 0;
        checksumA = 0;
        checksumB = 0;
        // Absolute-index puts leave the buffer position untouched, and array() returns the whole
        // backing array as the frame.
        byteBuffer.put(writeOffset++, (byte) 0xb5);
        byteBuffer.put(writeOffset++, (byte) 0x62);
        WriteHelper.clazz = clazz;
        WriteHelper.id = id;
        byteBuffer.put(writeOffset++, clazz);
        byteBuffer.put(writeOffset++, id);
    }

    private static void appedData(Object... datas) {
        // The length field counts only payload bytes, not the header or checksum.
        byteBuffer.putShort(writeOffset, dataLenght);
        writeOffset += 2;
        for (Object data : datas) {
            if (data instanceof Byte) {
                byteBuffer.put(writeOffset, (byte) data);
                writeOffset += 1;
            } else if (data instanceof Short) {
                byteBuffer.putShort(writeOffset, (short) data);
                writeOffset += 2;
            } else if (data instanceof Integer) {// Integer
                byteBuffer.putInt(writeOffset, (int) data);
                writeOffset += 4;
            } else if (data instanceof Float) {//Float
                byteBuffer.putFloat(writeOffset, (float) data);
                writeOffset += 4;
            } else if (data instanceof Double) {//Double
                byteBuffer.putDouble(writeOffset, (double) data);
                writeOffset += 8;
            } else if (data instanceof Long) {//Long
                byteBuffer.putLong(writeOffset, (long) data);
                writeOffset += 8;
            } else if (data instanceof byte[]) {
                byte[] bytes = (byte[]) data;
                for (byte b : bytes) {
                    byteBuffer.put(writeOffset++, b);
                }
            }
        }
    }

    private static void appedFoot() {
        // The checksum starts at index 2, so it covers class, id, length and payload but not the
        // two sync bytes. Example: over bytes 0x01, 0x02, A becomes 1 then 3, and B becomes 1 then
        // 4.
        for (int i = 2; i < writeOffset; i++) {
            int x = (byteBuffer.get(i)) & 0xff;
            checksumA += x;
            checksumA = checksumA & 0x000000ff;
            checksumB += checksumA;
            checksumB = checksumB & 0x000000ff;
        }
        byteBuffer.put(writeOffset++, (byte) checksumA);
        byteBuffer.put(writeOffset++, (byte) checksumB);
    }

    /**
     * XORs every character after the first one, which skips the leading '$', then appends "*", the
     * hex value and CRLF.
     */
    public static String addCheckSum(String data) {
        byte check = 0;
        for (int i = 1; i < data.length(); i++) {
            int temp = data.charAt(i);
            check ^= temp;
        }
        // No zero padding is added: "$AB" XORs 0x41 with 0x42 to get 3, giving "$AB*3\r\n".
        String checkStr = Integer.toHexString(check);
        return data + "*" + checkStr + "\r\n";
    }

}
