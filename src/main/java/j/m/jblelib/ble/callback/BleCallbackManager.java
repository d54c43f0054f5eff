package j.m.jblelib.ble.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered callbacks and hands them events on the main thread.
 */
public class BleCallbackManager {

    public static final BleCallbackManager INSTANCE = new BleCallbackManager();

    private static final int ASCII = 1;
    private static final int HEX = 2;

    private final List<BleStatusCallback> callbacks = new CopyOnWriteArrayList<>();

    private BleCallbackManager() {
    }

    /**
     * Kind of a text frame, for {@link #callback(int, Object)}.
     */
    public int getASCII() {
        return ASCII;
    }

    /**
     * Kind of a binary frame, for {@link #callback(int, Object)}.
     */
    public int getHEX() {
        return HEX;
    }

    public void add(BleStatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void remove(BleStatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The registered callbacks; iterating is safe while callbacks add or remove themselves.
     */
    public List<BleStatusCallback> getCallbacks() {
        return callbacks;
    }

    /**
     * Hands a whole frame to every registered callback: a String for ASCII, a byte[] for HEX.
     */
    public void callback(int kind, Object value) {
        runOnMain(() -> {
            for (BleStatusCallback callback : callbacks) {
                if (kind == ASCII) {
                    callback.onAscii((String) value);
                } else if (kind == HEX) {
                    callback.onHex((byte[]) value);
                }
            }
        });
    }

    /**
     * Runs at once on the main thread, else posts it there.
     */
    public void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
