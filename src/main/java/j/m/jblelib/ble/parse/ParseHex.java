/*
 * Reassembles binary frames from bytes fed one at a time and passes each frame whose checksum
 * matches to the listener and to BleCallbackManager. parseData hunts for the header 0xB5 0x62,
 * collects four more bytes, takes the payload length from bytes 4 and 5, then grows the buffer to
 * the whole frame and fills it until pos reaches that size. State carries over between calls in
 * pos, dataSumLenght and the static buffer, so bytes must arrive in stream order.
 */
package j.m.jblelib.ble.parse;

import j.m.jblelib.ble.callback.BleCallbackManager;
import j.m.jblelib.ble.utils.BinaryUtils;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// 解析二进制协议数据
public class ParseHex implements Parse {

    private static final int MAX_DATA_SUM_LENGTH = 256;

    OnHexNotifyListener onHexNotifyListener;
    private int dataSumLenght = 0;
    private int pos = 0;
    private static ByteBuffer buffer;

    public ParseHex() {
        buffer = getByteBuffer(6);
    }


    @Override
    public synchronized void parseData(byte temp) {
        // Before a header is found, byte 0 keeps the last byte seen, and a 0x62 right after 0xB5
        // (-75 as a signed byte) moves pos to 2.
        if(pos == 0){
            // 帧头 0xB5 0x62
            if(buffer.get(0) == -75 && temp == 98){
                buffer.put(1, temp);
                pos = 2;
            }else {
                buffer.put(0, temp);
            }
        }else {
            // 完整位置,即帧头只有两个字节
            buffer.put(pos++, temp);

            if (pos == 6) {
                byte[] length = new byte[]{buffer.get(5), buffer.get(4)};
                // Eight covers the two header bytes, bytes 2 to 5 and the two checksum bytes, so a
                // payload length of 16 makes a 24-byte frame.
                dataSumLenght = Integer.parseInt(BinaryUtils.bytesToHexString(length), 16) + 8;
                if(dataSumLenght > MAX_DATA_SUM_LENGTH){
                    pos = 0;
                    System.out.println("ParseHex >> The data length is too long <<");
                }
                byte[] array = buffer.array(); // 扩容会丢失后面的数据
                buffer = getByteBuffer(dataSumLenght);
                try {
                    buffer.put(array);
                }catch (BufferOverflowException e){ // 极端情况下,array数组比新的buffer长度要大
                    pos = 0;
                }
                // 数据长度太长直接丢弃
                if(dataSumLenght > MAX_DATA_SUM_LENGTH){
                    pos = 0;
                    buffer = getByteBuffer(6);
                }
            }

            if (pos == dataSumLenght) {
                pos = 0;
                final boolean checksum = checksum(buffer, dataSumLenght);
                // 校验和通过才回调
                if (checksum && onHexNotifyListener != null) {
                    // Listeners receive the backing array of buffer. The parser then switches to a
                    // fresh buffer and no longer writes into that array.
                    onHexNotifyListener.onData(buffer.array());
                }
                if(checksum){
                    BleCallbackManager.INSTANCE.callback(BleCallbackManager.INSTANCE.getHEX(), buffer.array());
                }
                buffer = getByteBuffer(6);
            }
        }
    }

    @Override
    public boolean isWorking() {
        return pos != 0;
    }

    private ByteBuffer getByteBuffer(int capacity){
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    // 从帧头之后到最后两个校验字节之前计算校验和
    static boolean checksum(ByteBuffer b, int dataSumLenght){
        // Two 8-bit running sums over bytes 2 to length-3, where ra adds each byte and rb adds
        // each new ra: for bytes 1 and 2, ra goes 1 then 3 and rb goes 1 then 4.
        int ra = 0, rb = 0;
        for (int i = 2; i < dataSumLenght - 2; i++) {
            ra += b.get(i) & 0xFF;
            ra &= 0xFF;
            rb += ra;
            rb &= 0xFF;
        }
        return (ra == (b.get(dataSumLenght - 2) & 0xFF)) && (rb == (b.get(dataSumLenght - 1) & 0xFF));
    }

    public void setOnHexNotifyListener(OnHexNotifyListener listener) {
        this.onHexNotifyListener = listener;
    }

    public interface OnHexNotifyListener {
        void onData(byte[] bytes);
    }

}
