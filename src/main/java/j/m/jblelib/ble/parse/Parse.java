package j.m.jblelib.ble.parse;

/**
 * One protocol parser: takes the notified bytes one at a time and reports each whole frame
 * through BleCallbackManager.
 */
public interface Parse {

    void parseData(byte temp);

    /**
     * True while a frame is partly collected.
     */
    boolean isWorking();
}
