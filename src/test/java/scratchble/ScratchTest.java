package scratchble;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;
import j.m.jblelib.ble.data.BleDevice;
import j.m.jblelib.ble.failmsg.FailMsg;
import valledor.com.netbasestation.host.BaseStation;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        shadowOf(a).setEnabled(true);
        System.out.println("enabled " + a.isEnabled() + " state " + a.getState() + " scanner " + a.getBluetoothLeScanner());
        String S = "0000ff00-0000-1000-8000-00805f9b34fb", W = "0000ff01-0000-1000-8000-00805f9b34fb", N = "0000ff02-0000-1000-8000-00805f9b34fb";
        BleHelper.INSTANCE.init(RuntimeEnvironment.getApplication(), S, N, W, true);
        BleHelper.INSTANCE.addBleCallback(new BleStatusCallBackImpl() {
            public void onScanRequest(BleDevice d) { System.out.println("scan " + d.getName() + " " + d.getMac()); }
            public void onConnectFail(FailMsg f) { System.out.println("fail " + f); }
            public void onNotifySuccess() { System.out.println("notify ok"); }
        });
        System.out.println("open " + BleHelper.INSTANCE.bleIsOpen());
        BleHelper.INSTANCE.startScan();
        BaseStation st = new BaseStation("BaseStation_B", "00:11:22:33:44:02", -38, S, N, W);
        st.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        BleHelper.INSTANCE.connect(st.mac);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("connected " + BleHelper.INSTANCE.isConnect() + " linked " + st.isLinked());
    }
}
