/*
 * An empty BleStatusCallback whose six methods all return at once. A listener can extend it, hand
 * it to BleCallbackManager.add, and override only the events it needs; the other events are
 * dropped.
 */
package j.m.jblelib.ble.BleStatusCallBackImpl;

import j.m.jblelib.ble.callback.BleStatusCallback;
import j.m.jblelib.ble.data.BleDevice;
import j.m.jblelib.ble.failmsg.FailMsg;

/**
 * Does nothing on every event; callers override the ones they need.
 */
public class BleStatusCallBackImpl implements BleStatusCallback {

    @Override
    public void onScanRequest(BleDevice bleDevice) {
    }

    @Override
    public void onConnectFail(FailMsg failMsg) {
    }

    @Override
    public void onDisConnect(boolean activeDisconnect) {
    }

    @Override
    public void onNotifySuccess() {
    }

    @Override
    public void onAscii(String ascii) {
    }

    @Override
    public void onHex(byte[] hex) {
    }
}
