package j.m.jblelib.ble.callback;

import j.m.jblelib.ble.data.BleDevice;
import j.m.jblelib.ble.failmsg.FailMsg;

/**
 * Link events and received frames. Every method is called on the main thread.
 */
public interface BleStatusCallback {

    /**
     * A device seen while scanning (each advertisement, so the same device may come again).
     */
    void onScanRequest(BleDevice bleDevice);

    /**
     * A connection attempt ended without a usable link.
     */
    void onConnectFail(FailMsg failMsg);

    /**
     * The link ended: true when this side called disconnect, false when the link was lost.
     */
    void onDisConnect(boolean activeDisconnect);

    /**
     * Connected, services found and notifications enabled: the link is ready for writes.
     */
    void onNotifySuccess();

    /**
     * A whole text frame with its "*hh" checksum, e.g. "$VALLEDOR,UID,0011*53".
     */
    void onAscii(String ascii);

    /**
     * A whole binary frame: b5 62, class, id, length, payload and the two sums.
     */
    void onHex(byte[] hex);
}
