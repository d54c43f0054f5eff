/*
 * Robolectric tests that start each device tool from the home screen, as a user would, and check
 * both sides of the exchange. On one side are the command lines the BaseStation object records in
 * `lines`, and the `serial` and `netId` it keeps. On the other are the rows, toasts and dialogs
 * the app shows. A test usually calls `connect()` to link the `BleHelper` singleton to the
 * station. It then clicks a home entry, and `open()` builds the started activity from its intent.
 * Scanner flows run `QrActivity` under the `CameraStandIn` shadow, and `scan()` hands its result
 * back to the caller. `tearDown` resets the BLE singletons, which outlive each test.
 */
package valledor.com.netbasestation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.callback.BleCallbackManager;
import valledor.com.netbasestation.activity.ActivateActivity;
import valledor.com.netbasestation.activity.DeviceInfoActivity;
import valledor.com.netbasestation.activity.MainActivity;
import valledor.com.netbasestation.activity.NetIdActivity;
import valledor.com.netbasestation.activity.QrActivity;
import valledor.com.netbasestation.activity.SNLoadActivity;
import valledor.com.netbasestation.host.BaseStation;
import valledor.com.netbasestation.host.CameraStandIn;
import valledor.com.netbasestation.utils.BasicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device info, activation, SN burn, net id and QR scanning against the base-station stand-in
 * each started from home as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class, qualifiers = "w400dp-h900dp")
public class DeviceToolsTest {
    /**
     * A well-formed key: six groups of four letters or digits joined by dashes. The device answers
     * it with a failure reply.
     */
    private static final String KEY = "ABCD-EFGH-IJKL-MNOP-QRST-UVWX";
    private MainActivity home;
    private BaseStation station;

    @Before
    public void setUp() {
        // Granted up front so camera-using tools open without a prompt; the activation test later
        // denies it to cover the refused path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BasicInfo info = new BasicInfo();
        // Advertises the same service, notify and write UUIDs that `connect()` passes to
        // `BleHelper.init`, so the link can find them on this station.
        station = new BaseStation("ICEAP-1", "00:11:22:33:44:55", -50, info.getCurrentServiceUUID(),
                info.getCurrentNotifyUUID(), info.getCurrentWriteUUID());
    }

    @After
    public void tearDown() {
        // `BleCallbackManager` and `BleHelper` are singletons, so listeners registered by this
        // test's activities would otherwise receive the next test's frames.
        BleCallbackManager.INSTANCE.getCallbacks().clear();
        BleHelper.INSTANCE.disconnect();
        // Runs the disconnect's posted callbacks now, before the next test sets up.
        idle();
    }

    private void connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BasicInfo info = new BasicInfo();
        BleHelper.INSTANCE.init(home, info.getCurrentServiceUUID(), info.getCurrentNotifyUUID(),
                info.getCurrentWriteUUID(), false);
        // The station must be advertising before `connect` looks up its MAC address; the idle that
        // follows lets the connection callbacks run.
        station.advertise();
        BleHelper.INSTANCE.connect(station.mac);
        idle();
        assertTrue(BleHelper.INSTANCE.isConnect());
    }

    private static void idle() {
        // Runs every task already posted to the main looper without moving the clock, so delayed
        // tasks still wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of home and opens the activity it starts. */
    private <T extends Activity> T open(int viewId, Class<T> type) {
        home.findViewById(viewId).performClick();
        idle();
        // Takes the intent the click queued, so a later call sees only intents started after this
        // one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from that intent so any extras the home screen put in reach the new activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The scanner that from started shows a code of text to the camera; from gets its result. */
    private static void scan(Activity from, String text) throws Exception {
        // Consumes the request `from` started for a result; it must be the scanner.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(QrActivity.class.getName(), started.intent.getComponent().getClassName());
        QrActivity qr = Robolectric.buildActivity(QrActivity.class, started.intent).setup().get();
        // The camera surface is made ready before a code is shown, the same order the scanner test
        // uses.
        CameraStandIn.surfaceReady(qr);
        CameraStandIn.show(text);
        assertTrue(qr.isFinishing());
        // Delivers the scanner's result code and intent to `from` as the framework would, with the
        // original request intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first `EditText` at or under `view`, or null. The
     * `instanceof` test in the loop condition ends the loop at once for a view that is not a
     * group.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String dialogMessage() {
        // Fails unless the most recent dialog is still showing, then reads its standard message
        // view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * Returns one "name=value" string per row. Only rows the RecyclerView has laid out are its
     * children, and the screen size set on the class decides how many that is.
     */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_info_name) + "=" + text(row, R.id.tv_info_value));
        }
        return rows;
    }

    @Test
    public void deviceInfoListsTheDeviceAndShowsBarcodes() throws Exception {
        connect();
        DeviceInfoActivity screen = open(R.id.ll_device_info, DeviceInfoActivity.class);
        // Connecting sends CONNECT,0 first. Opening device info then asks for version, UID and
        // firmware versions in that order.
        assertEquals(Arrays.asList("$VALLEDOR,CONNECT,0", "$VALLEDOR,FACTORY,GETVER", "$VALLEDOR,FACTORY,GETUID",
                "$VALLEDOR,FACTORY,GETFWVER"), station.lines);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The serial label is built from three strings: the autopilot prefix, the serial-number
        // label and a colon.
        String serialName = screen.getString(R.string.nnf_dt_autopilot) + screen.getString(R.string.nnf_di_machine_serial_number) + ":";
        assertEquals(Arrays.asList(screen.getString(R.string.nnf_di_machine_model) + "=AP100",
                serialName + "=2021031700001",
                screen.getString(R.string.nnf_di_hardware_uid) + "=" + station.uid,
                screen.getString(R.string.nnf_di_activation_info) + "=" + screen.getString(R.string.nnf_di_permanent_activation),
                screen.getString(R.string.nnf_di_controller_application) + "=1.2.3",
                screen.getString(R.string.nnf_di_controller_boot) + "=1.0.0",
                screen.getString(R.string.nnf_di_display_application) + "=2.0.1",
                screen.getString(R.string.nnf_di_display_boot) + "=1.0.1"), rows(list));
        assertEquals(MainActivity.BuildTime, text(screen.getWindow().getDecorView(), R.id.build_time));
        assertTrue(MainActivity.BuildTime.endsWith("202103171136"));

        // Row 1's copy button puts the serial line and the UID line on the clipboard, joined by
        // CRLF. The UID label has no colon, unlike the serial label.
        list.getChildAt(1).findViewById(R.id.tv_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(serialName + "2021031700001\r\n" + screen.getString(R.string.nnf_di_hardware_uid) + station.uid,
                clipboard.getText().toString());
        assertEquals(screen.getString(R.string.nnf_di_copy_success), ShadowToast.getTextOfLatestToast());

        // Clicking the UID row opens a dialog whose image is a barcode of the UID.
        list.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Pixels left at 0, which are fully transparent, become opaque white so the reader sees
        // dark bars on a light ground.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        Result read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))));
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals(station.uid, read.getText());
    }

    @Test
    public void deviceInfoDropsAnEarlyUidAndNamesUnknownFirmware() {
        connect();
        station.activation = "1600000000";
        station.firmware.put(7, "9.9.9");
        home.findViewById(R.id.ll_device_info).performClick();
        // Only `create()` runs here, so the activity is listening before the queries are sent
        // later in its lifecycle.
        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).create();
        // A UID that comes before the VERSION reply has no rows to join.
        station.notify(BaseStation.line("UID,EARLY00"));
        // The remaining lifecycle steps run here, and with them the device queries whose replies
        // fill the list.
        DeviceInfoActivity screen = controller.start().postCreate(null).resume().visible().get();
        idle();
        List<String> rows = rows((RecyclerView) screen.findViewById(R.id.recyclerView));
        // Nine rows: the eight usual ones plus one for firmware key 7, which the screen has no
        // name for.
        assertEquals(9, rows.size());
        assertEquals(screen.getString(R.string.nnf_di_hardware_uid) + "=" + station.uid, rows.get(2));
        assertEquals(screen.getString(R.string.nnf_di_activation_info) + "="
                + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1600000000000L)), rows.get(3));
        assertEquals(screen.getString(R.string.nnf_di_unknown) + "=9.9.9", rows.get(8));
    }

    @Test
    public void activationChecksTheKeyFormatAndShowsTheDeviceReply() {
        connect();
        ActivateActivity screen = open(R.id.ll_activation, ActivateActivity.class);
        EditText field = screen.findViewById(R.id.et);
        // Empty, five groups, a three-character last group, seven groups, and no dashes. Each
        // fails the local format check.
        for (String bad : new String[]{"", "ABCD-EFGH-IJKL-MNOP-QRST", "ABCD-EFGH-IJKL-MNOP-QRST-UVW",
                "ABCD-EFGH-IJKL-MNOP-QRST-UVWX-YZ12", "ABCDEFGHIJKLMNOPQRSTUVWX"}) {
            ShadowToast.reset();
            field.setText(bad);
            screen.findViewById(R.id.ll_confirm).performClick();
            idle();
            // The bad key is the assertion message, so a failure names the input that slipped
            // through.
            assertEquals(bad, screen.getString(R.string.nnf_ak_incorrect_key_format), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected keys reached the device.
        assertTrue(station.lines.isEmpty());

        field.setText(KEY);
        screen.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals(Arrays.asList("$VALLEDOR,FACTORY,KEY," + KEY), station.lines);
        assertEquals(screen.getString(R.string.nnf_ak_activation_failed) + "!", dialogMessage());

        // Four characters a group, but not letters and digits: the device calls it invalid.
        field.setText("AB#D-EFGH-IJKL-MNOP-QRST-UVWX");
        screen.findViewById(R.id.ll_confirm).performClick();
        idle();
        assertEquals(screen.getString(R.string.nnf_ak_invalid_key), dialogMessage());

        // With the camera refused, activation says so and opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.ll_activation).performClick();
        shadowOf(home).clearNextStartedActivities(); // the system's permission prompt
        // Delivers the denied result straight to the permission fragment, standing in for the
        // user's answer to the prompt.
        home.getSupportFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // After a refusal nothing is started, neither the activation screen nor the scanner.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.nnf_main_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snBurnFromHomeByHandAndByScan() throws Exception {
        connect();
        // The SN button opens a bottom dialog offering manual entry or a scan.
        home.findViewById(R.id.btn_sn).performClick();
        Dialog bottom = ShadowDialog.getLatestDialog();
        bottom.findViewById(R.id.ll_manual).performClick();
        // Choosing manual entry closes the bottom dialog before the entry dialog opens.
        assertFalse(bottom.isShowing());
        android.support.v7.app.AlertDialog entry = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(entry.getWindow().getDecorView()).setText("SN2021001");
        entry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("$VALLEDOR,FACTORY,SN,SN2021001"), station.lines);
        // The station stores the serial only when it accepts the burn.
        assertEquals("SN2021001", station.serial);
        assertEquals("烧录成功,序列号: SN2021001", dialogMessage());

        home.findViewById(R.id.btn_sn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_scan).performClick();
        idle();
        scan(home, "BAD SN");
        // Index 1, because the manual burn above sent the first line.
        assertEquals("$VALLEDOR,FACTORY,SN,BAD SN", station.lines.get(1));
        // The refused scan leaves the earlier serial in place.
        assertEquals("SN2021001", station.serial);
        assertEquals("烧录失败", dialogMessage());
    }

    @Test
    public void snLoadSendsTheFieldAndScanFillsIt() throws Exception {
        connect();
        SNLoadActivity screen = open(R.id.ll_sn_load, SNLoadActivity.class);
        screen.findViewById(R.id.scan_image).performClick();
        idle();
        scan(screen, "20210317999");
        // The scanned text fills the screen's input field, whose id is `edit_net_id`, without
        // sending anything yet.
        assertEquals("20210317999", text(screen.getWindow().getDecorView(), R.id.edit_net_id));
        screen.findViewById(R.id.tv_confirm).performClick();
        idle();
        assertEquals(Arrays.asList("$VALLEDOR,FACTORY,SN,20210317999"), station.lines);
        assertEquals("20210317999", station.serial);
    }

    @Test
    public void netIdSetsTheIdAndScanKeepsItsLastEightCharacters() throws Exception {
        connect();
        NetIdActivity screen = open(R.id.ll_net_id, NetIdActivity.class);
        screen.findViewById(R.id.scan_image).performClick();
        idle();
        scan(screen, "NB0012345678");
        EditText field = screen.findViewById(R.id.edit_net_id);
        // A 12-character scan keeps its last eight: "NB0012345678" becomes "12345678".
        assertEquals("12345678", field.getText().toString());
        screen.findViewById(R.id.scan_image).performClick();
        idle();
        scan(screen, "NB12");
        // "NB12" is shorter than eight characters and is kept whole.
        assertEquals("NB12", field.getText().toString());
        ShadowToast.reset();
        field.setText("87654321");
        ((Button) screen.findViewById(R.id.tv_confirm)).performClick();
        idle();
        // The net id is sent between two zero fields of the SETP900 command.
        assertEquals(Arrays.asList("$VALLEDOR,SETP900,0,87654321,0"), station.lines);
        assertEquals("87654321", station.netId);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsThatNeedTheLinkSayItIsMissing() {
        // There is no `connect()` in this test, so each of these six entries must refuse with the
        // not-connected dialog.
        for (int tool : new int[]{R.id.ll_update, R.id.ll_activation, R.id.ll_check_sn, R.id.ll_device_info,
                R.id.ll_net_base_station, R.id.btn_sn}) {
            home.findViewById(tool).performClick();
            idle();
            assertEquals(home.getString(R.string.nnf_main_device_not_connected), dialogMessage());
            // Dismissed so the next loop's `dialogMessage()` checks a newly shown dialog, not this
            // one.
            ShadowDialog.getLatestDialog().dismiss();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void scannerReturnsTheFirstCodeItSees() throws Exception {
        // Built with no caller intent; the scanner still runs on its own.
        QrActivity qr = Robolectric.buildActivity(QrActivity.class).setup().get();
        CameraStandIn.surfaceReady(qr);
        // A frame with no readable code leaves the scanner open and scanning.
        CameraStandIn.show(null);
        assertFalse(qr.isFinishing());
        CameraStandIn.show(KEY);
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        // The scanned text comes back in the "REQUEST" extra, and the preview has stopped.
        assertEquals(KEY, shadowOf(qr).getResultIntent().getStringExtra("REQUEST"));
        assertFalse(CameraStandIn.previewRunning());
    }
}
