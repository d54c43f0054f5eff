/*
 * Drives the SN check end to end under Robolectric. Before each test, the BaseStation device
 * advertises and the BleHelper singleton connects to it. check() then opens CheckSnActivity from
 * the home screen, copies the device's serial into the field, confirms, and reads the verdict that
 * SnStatusActivity shows. One SnCheckServer serves every test in the class; each test first gives
 * it a serial and uid pair, so the verdict turns on that pair.
 */
package valledor.com.netbasestation.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import j.m.jblelib.ble.BleHelper;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.host.BaseStation;
import valledor.com.netbasestation.host.SnCheckServer;
import valledor.com.netbasestation.utils.BasicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking the connected device's serial with the SN check server. */
@RunWith(RobolectricTestRunner.class)
public class CheckSnActivityTest {
    /**
     * Static because the JUnit class-level hooks that start and stop it must be static.
     */
    private static SnCheckServer server;
    private BaseStation device;
    private MainActivity home;

    @BeforeClass
    public static void startServer() throws IOException {
        server = SnCheckServer.startForApi();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connect() {
        // The permissions and the enabled adapter must be in place before advertise(), which
        // registers its scan result only when the adapter yields an LE scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BasicInfo info = new BasicInfo();
        // The UUIDs come from BasicInfo, so the device offers the same service, notify and write
        // characteristics that BleHelper is initialised with.
        device = new BaseStation("BaseStation_B", "00:11:22:33:44:55", -60,
                info.getCurrentServiceUUID(), info.getCurrentNotifyUUID(), info.getCurrentWriteUUID());
        // advertise must come before connect, because it installs the interceptor that answers the
        // GATT connection.
        device.advertise();
        BleHelper.INSTANCE.init(home, info.getCurrentServiceUUID(), info.getCurrentNotifyUUID(),
                info.getCurrentWriteUUID(), false);
        BleHelper.INSTANCE.connect(device.mac);
        // The device answers the connection by a post to the main looper (connectDelayMillis, zero
        // here), so isConnect is true only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BleHelper.INSTANCE.isConnect());
    }

    @After
    public void disconnect() {
        // BleHelper.INSTANCE outlives the test, so the link is closed and the disconnection
        // delivered before the next test connects.
        BleHelper.INSTANCE.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knownPairPasses() throws InterruptedException {
        server.know(device.serial, device.uid);
        assertEquals(text(R.string.nnf_ck_check_pass), check());
    }

    @Test
    public void unknownPairFails() throws InterruptedException {
        // The serial matches but the uid does not, so the pair the device reports is not the one
        // the server was given.
        server.know(device.serial, "0000");
        assertEquals(text(R.string.nnf_ck_check_fail), check());
    }

    /**
     * Opens the SN check from home, copies the device's serial into the field, confirms, and
     * returns the result that SnStatusActivity shows.
     */
    private String check() throws InterruptedException {
        // The click only records the intent; the activity is built by hand from
        // getNextStartedActivity.
        home.findViewById(R.id.ll_check_sn).performClick();
        CheckSnActivity activity = Robolectric.buildActivity(CheckSnActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The device's UID reply arrives as a posted notification, so idling fills the uid field
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(device.uid, ((TextView) activity.findViewById(R.id.tv_hardware_uid)).getText().toString());
        activity.findViewById(R.id.tv_copy_sn).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();
        Intent next = null;
        // The verdict does not arrive by idling alone, so the loop sleeps between idles: 400 × 25
        // ms gives it about 10 s before assertNotNull fails.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertTrue(activity.isFinishing());
        SnStatusActivity status = Robolectric.buildActivity(SnStatusActivity.class, next).setup().get();
        // The status screen shows the serial that was sent, which is the one copied from the
        // device.
        assertEquals(device.serial, ((TextView) status.findViewById(R.id.tv_sn_value)).getText().toString());
        return ((TextView) status.findViewById(R.id.tv_is_pass)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
