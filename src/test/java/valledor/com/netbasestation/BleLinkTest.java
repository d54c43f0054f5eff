/*
 * Checks the home screen and the BLE scan screen against simulated base stations on Robolectric's
 * Bluetooth shadows. Setup picks the first device type on the type screen and reopens home, then
 * registers a callback that records every ASCII line, binary frame and disconnect in heard.
 * Helpers open activities through their real intents and lay out the lists so their rows exist.
 * The BleHelper singleton outlives each test, so tearDown disconnects it, stops scanning and
 * destroys every started activity. The last tests send commands through WriteHelper and feed
 * notify data back, checking how text lines and b5 62 binary frames are split, checked and
 * dropped.
 */
package valledor.com.netbasestation;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;
import valledor.com.netbasestation.activity.BleConnectActivity;
import valledor.com.netbasestation.activity.DeviceTypeActivity;
import valledor.com.netbasestation.activity.FirmwareUpdateActivity;
import valledor.com.netbasestation.activity.MainActivity;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.host.BaseStation;
import valledor.com.netbasestation.view.Rssi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan, connect, history and link status from the home screen and the frame rules. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    /**
     * Service, write and notify UUIDs given to every simulated device and to the helper's init.
     */
    private static final String SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "0000ff01-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000ff02-0000-1000-8000-00805f9b34fb";

    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<MainActivity> homeController;
    private MainActivity home;
    /**
     * The three devices differ in name and signal. Only the two "BaseStation_B" names match the
     * type chosen in setup.
     */
    private final BaseStation grader = new BaseStation("Grader_B", "00:11:22:33:44:01", -55, SERVICE, NOTIFY, WRITE);
    private final BaseStation station = new BaseStation("BaseStation_B", "00:11:22:33:44:02", -38, SERVICE, NOTIFY, WRITE);
    private final BaseStation numbered = new BaseStation("BaseStation_B-7", "00:11:22:33:44:03", -75, SERVICE, NOTIFY, WRITE);
    private final List<String> heard = new ArrayList<>();
    /**
     * Records every BLE callback as text so a test can check its order and content.
     */
    private final BleStatusCallBackImpl listener = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String ascii) {
            heard.add(ascii);
        }

        @Override
        public void onHex(byte[] hex) {
            heard.add(Arrays.toString(hex));
        }

        @Override
        public void onDisConnect(boolean activeDisconnect) {
            heard.add("disconnect " + activeDisconnect);
        }
    };

    /** Home, then the portable base station ("BaseStation_B", new UUID set) chosen as the device type. */
    @Before
    public void setUp() {
        // Location and storage permissions are granted up front so the screens go straight to
        // their work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleConnectActivity.bleStateDis = "";
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(homeController);
        home = homeController.get();
        DeviceTypeActivity types = open(home, R.id.ll_device_type, DeviceTypeActivity.class);
        ((Spinner) types.findViewById(R.id.device_spinner)).setSelection(0);
        idle();
        // The back arrow closes the type screen; home is paused and resumed so it reads the new
        // choice.
        types.findViewById(R.id.iv_left).performClick();
        homeController.pause().resume();
        BleHelper.INSTANCE.addBleCallback(listener);
    }

    @After
    public void tearDown() {
        BleHelper.INSTANCE.removeBleCallback(listener);
        // Destroys in reverse start order and skips activities a test already destroyed.
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isDestroyed()) {
                started.get(i).pause().stop().destroy();
            }
        }
        BleHelper.INSTANCE.disconnect();
        BleHelper.INSTANCE.stopScan();
        idle();
    }

    @Test
    public void scanListsTheChosenTypeFirstWithRssiBarsAndRefreshScansAgain() {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        grader.advertise();
        station.advertise();
        numbered.advertise();
        // Rows of the chosen type come before the other type. The bars follow the signal: -38
        // gives 5, -55 gives 4, -75 gives 2.
        assertEquals(Arrays.asList("BaseStation_B-7 00:11:22:33:44:03 -75 2", "BaseStation_B 00:11:22:33:44:02 -38 5",
                "Grader_B 00:11:22:33:44:01 -55 4"), rows(scan, R.id.recyclerView));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        scan.findViewById(R.id.ll_ref).performClick();
        // Refreshing with Bluetooth off clears the list and scans nothing.
        assertEquals(0, rows(scan, R.id.recyclerView).size());
        shadowOf(adapter).setEnabled(true);
        scan.findViewById(R.id.ll_ref).performClick();
        List<String> rows = rows(scan, R.id.recyclerView);
        assertEquals(3, rows.size());
        // After a second refresh only the grouping is checked, not the order within a group.
        assertTrue(rows.get(0).startsWith("BaseStation_B") && rows.get(1).startsWith("BaseStation_B"));
        assertTrue(rows.get(2).startsWith("Grader_B"));
    }

    @Test
    public void tapOnAnotherTypeShowsTheTypeErrorAndDoesNotConnect() {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        grader.advertise();
        // Row 0 is the grader, the only device listed so far.
        row(scan, R.id.recyclerView, 0).performClick();
        idleFor(500);
        assertEquals(scan.getString(R.string.nnf_sd_device_type_error), ShadowToast.getTextOfLatestToast());
        assertFalse(grader.isLinked());
        // No activity was started, so the tap did not open the firmware screen.
        assertNull(shadowOf(scan).getNextStartedActivity());

        // So is a name of only a "-digits" suffix, in the scan list and, once a long press linked
        // it, in the history.
        BaseStation dashed = new BaseStation("-12", "00:11:22:33:44:04", -60, SERVICE, NOTIFY, WRITE);
        dashed.advertise();
        ShadowToast.reset();
        // The dashed device lands at row 1, after the grader, as neither matches the chosen type.
        row(scan, R.id.recyclerView, 1).performClick();
        idleFor(500);
        assertEquals(scan.getString(R.string.nnf_sd_device_type_error), ShadowToast.getTextOfLatestToast());
        // The long press links it without the type check, which puts it into the history list.
        assertTrue(row(scan, R.id.recyclerView, 1).performLongClick());
        idleFor(200);
        // The link is dropped again so the history tap below must make a new connection.
        BleHelper.INSTANCE.disconnect();
        idle();
        ShadowToast.reset();
        // rb1 switches to the history list.
        scan.findViewById(R.id.rb1).performClick();
        row(scan, R.id.recyclerView2, 0).performClick();
        idleFor(500);
        assertEquals(scan.getString(R.string.nnf_sd_device_type_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dashed.isLinked());
    }

    @Test
    public void tapOnTheChosenTypeConnectsOpensFirmwareAndAddsHistoryOnce() throws Exception {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        // The link now completes 100 ms after the tap, which leaves time to see the connecting
        // state first.
        station.connectDelayMillis = 100;
        station.advertise();
        row(scan, R.id.recyclerView, 0).performClick();
        String connecting = scan.getString(R.string.nnf_sd_connecting);
        // The status starts with the connecting text while BleHelper still reports no link.
        assertTrue(waitForStatus(scan, R.string.nnf_sd_connecting).startsWith(connecting));
        assertFalse(BleHelper.INSTANCE.isConnect());

        // 200 ms passes the 100 ms connect delay, so the link is up.
        idleFor(200);
        assertTrue(station.isLinked() && BleHelper.INSTANCE.isConnect());
        assertFirmwareOpened(scan);
        String connected = scan.getString(R.string.nnf_sd_connection_successful);
        assertEquals(connected, waitForStatus(scan, R.string.nnf_sd_connection_successful));
        // A second tap on the linked device opens the firmware screen again while the link stays
        // up.
        row(scan, R.id.recyclerView, 0).performClick();
        idleFor(200);
        assertTrue(BleHelper.INSTANCE.isConnect());
        assertFirmwareOpened(scan);
        scan.findViewById(R.id.rb1).performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.recyclerView2).getVisibility());
        // Two taps on one device leave a single history entry, with name and MAC but no signal.
        assertEquals(Arrays.asList("BaseStation_B 00:11:22:33:44:02"), rows(scan, R.id.recyclerView2));
    }

    @Test
    public void longPressConnectsWithoutTheTypeCheck() {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        grader.advertise();
        assertTrue(row(scan, R.id.recyclerView, 0).performLongClick());
        idleFor(200);
        assertTrue(grader.isLinked() && BleHelper.INSTANCE.isConnect());
        assertFirmwareOpened(scan);
    }

    @Test
    public void historyConnectsASavedDeviceAgainAfterTheScreenRestarts() {
        // Built directly rather than from home, so this first screen is only the history's source
        // and is destroyed below.
        ActivityController<BleConnectActivity> first = Robolectric.buildActivity(BleConnectActivity.class).setup();
        started.add(first);
        station.advertise();
        row(first.get(), R.id.recyclerView, 0).performClick();
        idleFor(200);
        first.pause().stop().destroy();

        BleConnectActivity again = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        assertFalse(station.isLinked()); // the screen drops any link when it opens
        again.findViewById(R.id.rb1).performClick();
        assertEquals(Arrays.asList("BaseStation_B 00:11:22:33:44:02"), rows(again, R.id.recyclerView2));
        // The history row for the saved device links it again without a new scan tap.
        row(again, R.id.recyclerView2, 0).performClick();
        idleFor(200);
        assertTrue(station.isLinked() && BleHelper.INSTANCE.isConnect());
        assertFirmwareOpened(again);
    }

    @Test
    public void homeShowsTheLinkWithItsIconAndSuccessTextUntilItIsLost() {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        // No link yet, so home shows the disconnected icon.
        assertEquals(R.drawable.ble_disconnect, bleIcon());
        station.advertise();
        row(scan, R.id.recyclerView, 0).performClick();
        idleFor(200);
        // Leaves the scan screen; the pause and resume make home refresh its icon and status text.
        scan.findViewById(R.id.iv_left).performClick();
        homeController.pause().resume();
        assertEquals(R.drawable.ble_connect, bleIcon());
        assertEquals(home.getString(R.string.nnf_main_connection_successful), text(home, R.id.tv_status_hint));

        // A drop from the device side is reported to listeners as a passive disconnect,
        // "disconnect false".
        station.dropLink();
        idle();
        assertEquals(R.drawable.ble_disconnect, bleIcon());
        assertFalse(BleHelper.INSTANCE.isConnect());
        assertTrue(heard.contains("disconnect false"));
    }

    @Test
    public void withBluetoothOffTheScanScreenShowsItsToastAndScansNothing() {
        station.advertise();
        // Bluetooth is off before the scan screen opens, so the device's advertising never reaches
        // the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        assertEquals(scan.getString(R.string.nnf_sd_turn_on_bluetooth), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(scan, R.id.recyclerView).size());
    }

    @Test
    public void leavingHomeDisconnects() {
        BleConnectActivity scan = open(home, R.id.ll_scan_ble, BleConnectActivity.class);
        station.advertise();
        row(scan, R.id.recyclerView, 0).performClick();
        idleFor(200);
        assertTrue(station.isLinked());
        // Destroying home disconnects the link, which is reported as an active disconnect,
        // "disconnect true".
        homeController.pause().stop().destroy();
        idle();
        assertFalse(station.isLinked());
        assertFalse(BleHelper.INSTANCE.isConnect());
        assertTrue(heard.contains("disconnect true"));
    }

    /** Commands leave whole and in order, split into 20-byte writes; replies come back as frames. */
    @Test
    public void writesArriveWholeAndInOrder() {
        link(station);
        // Each command leaves in 20-byte writes that the device must reassemble into whole lines
        // in send order. The device answers every line with a reply line.
        WriteHelper.write("$VALLEDOR,FACTORY,GETUID");
        WriteHelper.write("$VALLEDOR,SETP900,0,12345678,0");
        // Bytes given directly go out as one binary frame, with class 5, id 1 and payload 85, 0.
        WriteHelper.write((byte) 5, (byte) 1, (byte) 85, (byte) 0);
        idle();
        assertEquals(Arrays.asList("$VALLEDOR,FACTORY,GETUID", "$VALLEDOR,SETP900,0,12345678,0"), station.lines);
        assertEquals(Arrays.toString(BaseStation.frame(5, 1, new byte[]{85, 0})), Arrays.toString(station.frames.get(0)));
        // ascii trims the CR LF from the built lines, since the heard lines arrive without them.
        assertEquals(Arrays.asList(ascii(BaseStation.line("UID," + station.uid)), ascii(BaseStation.line("SETP900,0,12345678,0"))),
                heard);
    }

    /** Text frames: only "$VALLEDOR" lines with a good checksum count, whole or in pieces. */
    @Test
    public void textFramesNeedTheHeaderAndAGoodChecksum() {
        link(station);
        byte[] good = "$VALLEDOR,UID,X1*3A\r\n".getBytes(StandardCharsets.US_ASCII);
        // The hand-written line equals the one BaseStation.line builds. 3A is the XOR of the
        // characters between $ and *; "VALLEDOR,UID,X1" folds to 0x3A.
        assertEquals(ascii(good), ascii(BaseStation.line("UID,X1")));
        station.notify("$VALLEDOR,UID,X1*3B\r\n".getBytes(StandardCharsets.US_ASCII)); // bad checksum
        // This line's checksum is correct (XOR of "GPGGA,X1,1" is 0x0E), so only its header rules
        // it out.
        station.notify("$GPGGA,X1,1*0E\r\n".getBytes(StandardCharsets.US_ASCII)); // foreign header
        station.notify("$VALLEDOR,UID,X1*3a\r\n".getBytes(StandardCharsets.US_ASCII)); // lower-case hex
        // The good line split after its fourth byte, to be joined back into one line.
        station.notify(Arrays.copyOfRange(good, 0, 4));
        station.notify(Arrays.copyOfRange(good, 4, good.length));
        station.notify("$VALLEDOR,UID,X1*zz\r\n".getBytes(StandardCharsets.US_ASCII)); // checksum not hex
        station.notify("$VALLEDOR,UID,X1\r\n".getBytes(StandardCharsets.US_ASCII)); // no checksum
        idle();
        // The lower-case line comes first because it arrived before the split line was completed.
        // The line without a checksum and the line with non-hex digits are dropped.
        assertEquals(Arrays.asList("$VALLEDOR,UID,X1*3a", "$VALLEDOR,UID,X1*3A"), heard);
    }

    /** Binary frames: b5 62, then the length decides where the two sums are; bad sums and long frames drop, later frames don't. */
    @Test
    public void binaryFramesNeedTheirSumsAndLength() {
        link(station);
        byte[] ready = BaseStation.frame(85, 6, new byte[]{1, 2, 3});
        // Layout: b5 62 (-75, 98), class 85, id 6, length 3 then 0, payload, then two sums. The
        // first sum is 85+6+3+0+1+2+3 = 100. The second adds each running total:
        // 85+91+94+94+95+97+100 = 656, which is 144 as a byte, or -112.
        assertEquals("[-75, 98, 85, 6, 3, 0, 1, 2, 3, 100, -112]", Arrays.toString(ready));
        byte[] badSum = ready.clone();
        // The first sum becomes 101, so this frame must be dropped.
        badSum[9]++;
        station.notify(badSum);
        // The stray 0x11 is skipped, and the b5 at the end of this write starts a frame that the
        // next write completes.
        station.notify(new byte[]{0x11, (byte) 0xb5});
        station.notify(Arrays.copyOfRange(ready, 1, ready.length));
        // 2 header + 2 class/id + 2 length + 249 payload + 2 sums = 257 bytes.
        station.notify(BaseStation.frame(80, 1, new byte[249])); // 257 bytes, over the 256 limit
        station.notify(ready);
        idle();
        // Two good frames get through: the one joined across writes and the last one.
        assertEquals(Arrays.asList(Arrays.toString(ready), Arrays.toString(ready)), heard);
    }

    /** Connects the app's BLE helper to the device as the scan screen does. */
    private void link(BaseStation device) {
        // The final false is passed as the scan screen passes it; the same UUIDs are used as for
        // the device.
        BleHelper.INSTANCE.init(home, SERVICE, NOTIFY, WRITE, false);
        device.advertise();
        BleHelper.INSTANCE.connect(device.mac);
        idle();
        assertTrue(BleHelper.INSTANCE.isConnect());
    }

    private static void assertFirmwareOpened(Activity from) {
        assertEquals(FirmwareUpdateActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII).trim();
    }

    private int bleIcon() {
        // Reads which drawable resource the home BLE icon was created from.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_ble_status)).getDrawable()).getCreatedFromResId();
    }

    /** The status line is redrawn by a 300 ms timer thread; waits until it shows this text. */
    private static String waitForStatus(Activity scan, int stringId) throws InterruptedException {
        String want = scan.getString(stringId);
        // Polls up to 100 times with a 50 ms real sleep, about 5 s in all, running the main looper
        // each time. It returns the text shown at the end even without a match, so the caller's
        // assert reports it.
        for (int i = 0; i < 100 && !text(scan, R.id.tv_status_hint).startsWith(want); i++) {
            Thread.sleep(50);
            idle();
        }
        return text(scan, R.id.tv_status_hint);
    }

    /** Each row of a device list as "name mac rssi bars" (the history shows no signal). */
    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = layout(activity, listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // History rows hide the signal view, and then no signal part is added.
            String rssi = row.findViewById(R.id.tv_rssi).getVisibility() != View.VISIBLE ? ""
                    : " " + text(row, R.id.tv_rssi) + " " + bars(row.findViewById(R.id.rssi));
            rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_mac) + rssi);
        }
        return rows;
    }

    private static View row(Activity activity, int listId, int position) {
        return layout(activity, listId).getChildAt(position);
    }

    private static RecyclerView layout(Activity activity, int listId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        // Measures and lays out the list at a fixed 1080x1920 so RecyclerView creates its row
        // views; before a layout getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The number of lit bars the signal view draws. */
    private static int bars(Rssi rssi) {
        try {
            Field field = Rssi.class.getDeclaredField("rssi");
            field.setAccessible(true);
            // The bar count is the private float field "rssi", read by reflection and truncated to
            // an int.
            return (int) field.getFloat(rssi);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a view and starts the activity that the click asked for. */
    private <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        idle();
        // The click only records the intent, so the test builds the activity from that same intent
        // and keeps its controller for tearDown.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward, firing delayed tasks such as the connect delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
