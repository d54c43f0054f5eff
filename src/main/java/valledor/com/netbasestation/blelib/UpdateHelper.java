/*
 * Runs a firmware upload over BLE, one package at a time. startUpdate registers a status callback
 * with BleHelper and sends a class 85 start frame built from Config. Replies arrive in onHex,
 * which acknowledges them and sends the next 2048-byte slice of the ROM file on class 85 id 6 or
 * on a class 80 id 1 reply matching the current package. Every frame that is not class 5 is resent
 * every 3 seconds by a Timer until a reply, a disconnect or cancel() stops it. position tracks the
 * package in flight.
 */
package valledor.com.netbasestation.blelib;

import valledor.com.netbasestation.bean.Config;
import valledor.com.netbasestation.utils.FileUtils;
import valledor.com.netbasestation.utils.LogUtils;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateHelper {

    private Config config;
    private Timer timer;
    OnUpdateStatusListener onUpdateStatusListener;
    private long time;

    /**
     * Each call registers rxBleDeviceObserver again; cancel() is the only place it is removed.
     */
    public void startUpdate(Config config) {

        /**注册蓝牙连接监听*/
        BleHelper.INSTANCE.addBleCallback(rxBleDeviceObserver);

        this.config = config;
        position = 1;
        // The start payload is model as a short, size as an int, then the checksum bytes, laid out
        // by WriteHelper.write.
        writeData((byte) 85, (byte) 0x00, config.getModel(), config.getSize(), config.getChecksum());
        if (onUpdateStatusListener != null) {
            onUpdateStatusListener.startUapdate();
        }
    }

    /**
     * Two-byte little-endian scratch buffer that rebuilds the package number from bytes 10 and 11
     * of a class 80 reply.
     */
    private final ByteBuffer lenghtByteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
    /**
     * 1-based number of the package last sent; the value 1 is also what the class 85 id 6 branch
     * checks before sending the first package.
     */
    private short position = 1;
    private short sumPkg;
    private int reCount;

    private void writeData(byte clazz, byte id, Object... datas) {
        // 应答包(类型5)不重发，其余每3秒重发直到收到回复
        if (clazz != 5) {
            // Only one resend is kept pending. The scheduled task calls writeData again, which
            // schedules the next one, so the same frame repeats every 3 s on the timer thread.
            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    writeData(clazz, id, datas);
                }
            }, 3 * 1000);
        }
        WriteHelper.write(clazz, id, datas);
    }

    BleStatusCallBackImpl rxBleDeviceObserver = new BleStatusCallBackImpl() {

        @Override
        public void onHex(byte[] bytes) {
            super.onHex(bytes);
            /**
             * 第三个为类型 第四个为ID
             * */
            byte clazz = bytes[2];
            // Every incoming frame that is not class 5 is answered with a class 5 id 1 frame. Its
            // payload is WriteHelper.clazz and WriteHelper.id, read before this write overwrites
            // them, so they are those of the frame built just before.
            if (clazz != 5) {
                writeData((byte) 5, (byte) 0x01, WriteHelper.clazz, WriteHelper.id);
            }
            if (clazz == 5 && bytes[1] == (byte) 0x01) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            // A class 5 id 1 reply stops the resend of the pending frame.
            if (clazz == 5) {
                byte clazzId =bytes[3];
                switch (clazzId) {
                    case 0x01:
                        timer.cancel();
                        break;
                    default:
                        break;
                }
            } else {
                if (clazz == 85) {
                    switch (bytes[3]) {
                        case 1:
                            if (onUpdateStatusListener != null) {
                                onUpdateStatusListener.updateSuccess();
                            }
                            position = 1;
                            timer.cancel();
                            break;
                        case 2:
                            timer.cancel();
                            if (onUpdateStatusListener != null) {
                                onUpdateStatusListener.updateError();
                            }
                            position = 1;
                            break;
                        case 3:
                            timer.cancel();
                            if (onUpdateStatusListener != null) {
                                onUpdateStatusListener.updateErrorModelError();
                            }
                            break;
                        // Data transfer begins with package 1 only while position is still 1, so
                        // an id 6 arriving mid-transfer does not restart it.
                        case 6:
                            if (position==1){
                                writeUpdatePkg((short) 1);
                            }
                            break;
                    }
                } else if (clazz == 80) {
                    byte id = bytes[3];
                    if (id == 0x01) {
                        reCount = 0;
                        ((Buffer) lenghtByteBuffer).position(0);
                        lenghtByteBuffer.put(bytes[10]);
                        lenghtByteBuffer.put(bytes[11]);
                        short pack = lenghtByteBuffer.getShort(0);
                        if (pack == position) {
                            writeUpdatePkg((short) (pack + 1));
                        }
                    } else if (id == 0x02) {
                        LogUtils.showELog(getClass(), "包错误");
                    }
                }
            }
        }

        @Override
        public void onDisConnect(boolean isActive) {
            super.onDisConnect(isActive);
            if (onUpdateStatusListener != null) {
                onUpdateStatusListener.onDisConnect();
            }

            position = 1;

            if (timer != null)
                timer.cancel();
        }
    };

    /**
     * Sets position before any check, slices the ROM image into SIZE-byte packages, sends package
     * pkg with the model and total count, and reports progress.
     */
    private void writeUpdatePkg(short pkg) {
        position = pkg;
        time = System.currentTimeMillis();
        byte[] romBinFileByte = FileUtils.getRomBinFileByte();
        if (romBinFileByte == null) {
            return;
        }
        // Ceiling division. Example: 5000 bytes gives (5000 + 2047) / 2048 = 3, so packages 1 and
        // 2 hold 2048 bytes each and package 3 holds bytes 4096 to 4999.
        sumPkg = (short) ((romBinFileByte.length + SIZE - 1) / SIZE);
        // After the last package is acknowledged, pkg is sumPkg + 1 and nothing more is sent.
        if (pkg > sumPkg) {
            return;
        }
        byte[] bytes;
        if (pkg == sumPkg) {
            bytes = Arrays.copyOfRange(romBinFileByte, (pkg - 1) * SIZE, romBinFileByte.length);
        } else {
            bytes = Arrays.copyOfRange(romBinFileByte, (pkg - 1) * SIZE, pkg * SIZE);
        }
        // The payload is three shorts (model, sumPkg, pkg), then the slice, so pkg sits at bytes
        // 10 and 11 of this frame.
        writeData((byte) 80, (byte) 0x00, config.getModel(), sumPkg, pkg, bytes);
        // Example: package 1 of 3 gives 33.33, which is cast down to 33.
        float p = (float) pkg / sumPkg * 100.0F;
        if (onUpdateStatusListener != null) {
            onUpdateStatusListener.updateing((int) p);
        }
    }

    private final static int SIZE = 1024 * 2;

    public void setOnUpdateStatusListener(OnUpdateStatusListener onUpdateStatusListener) {
        this.onUpdateStatusListener = onUpdateStatusListener;
    }

    /**
     * Stops any pending resend and unregisters the callback that startUpdate added.
     */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        BleHelper.INSTANCE.removeBleCallback(rxBleDeviceObserver);
    }


    public interface OnUpdateStatusListener {
        void updateing(int progress);

        void updateSuccess();

        void updateError();

        void updateTimeOut();

        void updateErrorModelError();

        void startUapdate();

        void onDisConnect();
    }
}
