/*
 * Robolectric tests of the firmware update screen and the frame, packet and package helpers behind
 * it. The screen tests link `BleHelper` to a simulated BaseStation and open
 * `FirmwareUpdateActivity`. They then poll until the background package check shows its hint, and
 * check progress, hints, the blocking overlay and the frames the station recorded. The helper
 * tests call `WriteHelper`, `UpdateHelper` and `FileUtils.ckZip` directly. Device replies are fed
 * in through `BleCallbackManager`, and the last frame written is read back from
 * `WriteHelper.oldDatas`. Packages are zip files that `pkg()` builds under external storage, with
 * seeded image bytes and a checksum that is right or deliberately wrong.
 */
package valledor.com.netbasestation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.callback.BleCallbackManager;
import valledor.com.netbasestation.activity.FirmwareUpdateActivity;
import valledor.com.netbasestation.bean.Config;
import valledor.com.netbasestation.blelib.UpdateHelper;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.host.BaseStation;
import valledor.com.netbasestation.utils.BasicInfo;
import valledor.com.netbasestation.utils.FileUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two-stage firmware update against the base-station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * External storage root; every package and the screen's `ice/temp` folder are written under
     * it.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        // Unlinks the `BleHelper` singleton and runs its posted callbacks, so the next test starts
        // disconnected.
        BleHelper.INSTANCE.disconnect();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void builtInPackagesUpdateInTwoStagesWhileTheScreenIsBlocked() throws Exception {
        BaseStation station = connect();
        FirmwareUpdateActivity screen = open();

        click(screen, R.id.tv_confirm);
        // Stage one completes while the main looper is idled, leaving the bar at half.
        assertEquals("50％", text(screen, R.id.tv_pb));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_no_click).getVisibility());
        // While upgrading, back is swallowed with a toast instead of finishing the screen.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.nnf_fu_upgrading), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // The visible overlay takes taps meant for the screen; each tap adds a toast.
        click(screen, R.id.iv_no_click);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // The device reboots; five seconds later stage two sends 2.zip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("100％", text(screen, R.id.tv_pb));
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_success), text(screen, R.id.tv_hint));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_no_click).getVisibility());
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_success_restart),
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
        // The start frames of 1.zip (model 1) and 2.zip (model 0x101), the reboot frame between.
        List<String> stages = new ArrayList<>();
        for (byte[] f : station.frames) {
            // Class 85 frames; `f[3]` is the frame id, and for id 0 the little-endian short at
            // offset 6 is the package model.
            if (f[2] == 85) {
                stages.add(f[3] + ":" + (f[3] == 0 ? ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN).getShort(6) : ""));
            }
        }
        assertEquals(Arrays.asList("0:1", "8:", "0:257"), stages);
    }

    @Test
    public void aFailedSecondStageStopsTheRecoveryCommandsAndCanBeRetried() throws Exception {
        BaseStation station = connect();
        FirmwareUpdateActivity screen = open();
        // A boot package of a model the device does not take: stage two is refused at its start.
        pkg(new File(sd, "ice/temp"), "2.zip", 2, rom(2500, 16), 2500, false);
        click(screen, R.id.tv_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_failed_model_error), text(screen, R.id.tv_hint));
        int lines = station.lines.size();
        // Three more seconds pass with no new lines, so nothing keeps writing to the device after
        // the failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lines, station.lines.size());

        // Tried again with a picked package, stage one is followed by stage two once more.
        pick(screen, pkg(new File(sd, "Download/r"), "r.zip", 1, rom(3000, 17), 3000, false));
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        click(screen, R.id.tv_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_failed_model_error), text(screen, R.id.tv_hint));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_no_click).getVisibility());
    }

    @Test
    public void pickedPackagesAreVerifiedAndDeviceRefusalsShowAndUnblock() throws Exception {
        connect();
        FirmwareUpdateActivity screen = open();
        File dir = new File(sd, "Download");

        // The checksum in config.txt is off by one bit, so the local check rejects the package and
        // clears the chosen one.
        pick(screen, pkg(new File(dir, "a"), "bad.zip", 1, rom(3000, 5), 3000, true));
        awaitHint(screen, R.string.nnf_fu_verify_failed, false);

        // Model 7 passes the local check, and the device rejects it at the start frame.
        pick(screen, pkg(new File(dir, "b"), "other.zip", 7, rom(3000, 6), 3000, false));
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        assertEquals("other.zip", text(screen, R.id.et));
        click(screen, R.id.tv_confirm);
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_failed_model_error), text(screen, R.id.tv_hint));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_no_click).getVisibility());

        // The package's size does not match its image: the device's own check fails.
        pick(screen, pkg(new File(dir, "c"), "size.zip", 1, rom(3000, 7), 2999, false));
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        click(screen, R.id.tv_confirm);
        assertEquals(screen.getString(R.string.nnf_fu_upgrade_failed_try_again), text(screen, R.id.tv_hint));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_no_click).getVisibility());

        File notZip = new File(dir, "rom.bin");
        write(notZip, rom(100, 8));
        pick(screen, notZip);
        awaitHint(screen, R.string.nnf_fu_verify_failed, false);
        // With no verified package, confirm only asks for one by toast.
        click(screen, R.id.tv_confirm);
        assertEquals(screen.getString(R.string.nnf_fu_select_upgrade_package), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        // Not upgrading, so back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadedPackagesOfTheDeviceTypeAreOfferedNewestFirstAndVerifiedOnChoice() throws Exception {
        // Sets the device type the screen uses to filter downloaded packages by file name.
        app.getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE).edit()
                .putString("device", app.getString(R.string.nnf_dt_net_base_station)).apply();
        long now = System.currentTimeMillis();
        File wechat = new File(sd, "tencent/MicroMsg/Download");
        File lark = new File(sd, "Lark/download");
        // Two days old; the V2 package next to it is one day old, so V2 is listed first.
        pkg(wechat, "BaseStation_V1.zip", 1, rom(2600, 9), 2600, false).setLastModified(now - 172_800_000);
        pkg(lark, "basestation_V2.zip", 1, rom(3000, 10), 3000, true).setLastModified(now - 86_400_000);
        // Excluded: a different device name.
        pkg(lark, "Grader_V3.zip", 1, rom(3000, 11), 3000, false);
        // Excluded: not a zip.
        write(new File(lark, "BaseStation_V4.bin"), rom(10, 12));

        ActivityController<FirmwareUpdateActivity> controller = Robolectric.buildActivity(FirmwareUpdateActivity.class).create();
        FirmwareUpdateActivity screen = controller.get();
        // Before the list is shown, the hint already reads verified.
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        Spinner spinner = screen.findViewById(R.id.file_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // Each spinner entry is the file name followed by "(" and further text.
        assertTrue(((String) spinner.getAdapter().getItem(0)).startsWith("basestation_V2.zip("));
        assertTrue(((String) spinner.getAdapter().getItem(1)).startsWith("BaseStation_V1.zip("));

        // Shown, the list selects the newest (a corrupt one); the user then picks the older.
        controller.start().resume().visible();
        awaitHint(screen, R.string.nnf_fu_verify_failed, false);
        spinner.setSelection(1);
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        // The chosen package's config is the 2600-byte one from the older file.
        assertEquals(2600, ((Config) ReflectionHelpers.getField(screen, "config_1")).getSize());
    }

    @Test
    public void framesCarryLittleEndianLengthAndTwoRunningSums() {
        // A frame with no payload: sync bytes b5 62, class 5, id 1, length 0 0. Then come two sums
        // over class, id and length: a runs 5, 6, 6, 6 and b runs 5, 11, 17, 23 (0x17).
        WriteHelper.write((byte) 5, (byte) 1);
        assertArrayEquals(bytes(0xb5, 0x62, 5, 1, 0, 0, 6, 0x17), WriteHelper.oldDatas);
        // The start-frame layout: payload is model short 1, size int 3000 (b8 0b 00 00), then the
        // given bytes. Length 8 is little-endian.
        WriteHelper.write((byte) 85, (byte) 0, (short) 1, 3000, new byte[]{0x7f, (byte) 0xf5});
        assertArrayEquals(bytes(0xb5, 0x62, 0x55, 0, 8, 0, 1, 0, 0xb8, 0x0b, 0, 0, 0x7f, 0xf5, 0x95, 0xce),
                WriteHelper.oldDatas);
    }

    @Test
    public void imageGoesIn2048BytePacketsAndOnlyTheAwaitedAckAdvances() throws Exception {
        byte[] image = rom(5000, 13);
        // Built with correct sums and a matching size, so `ckZip` returns a config.
        Config config = FileUtils.ckZip(pkg(new File(sd, "p"), "p.zip", 1, image, 5000, false));
        List<String> events = new ArrayList<>();
        UpdateHelper helper = new UpdateHelper();
        // A proxy listener logs each callback's name, followed by its first argument if it has
        // any.
        helper.setOnUpdateStatusListener((UpdateHelper.OnUpdateStatusListener) Proxy.newProxyInstance(
                UpdateHelper.class.getClassLoader(), new Class<?>[]{UpdateHelper.OnUpdateStatusListener.class},
                (p, m, a) -> events.add(m.getName() + (a == null ? "" : a[0]))));
        // Writes the start frame: class 0x55, length 8, model 1, size 5000.
        helper.startUpdate(config);
        ByteBuffer start = ByteBuffer.wrap(WriteHelper.oldDatas).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x0055, start.getShort(2));
        assertEquals(8, start.getShort(4));
        assertEquals(1, start.getShort(6));
        assertEquals(5000, start.getInt(8));

        // The device accepts the start (class 85, id 6), and the helper sends packet 1.
        device(85, 6, new byte[0]);
        // 5000 bytes in 2048-byte packets gives three: 2048, 2048 and 904 bytes.
        assertPacket(1, Arrays.copyOfRange(image, 0, 2048));
        device(80, 1, ack(1));
        assertPacket(2, Arrays.copyOfRange(image, 2048, 4096));
        // A repeated ack for packet 1 does not advance. The last frame written is a class-5 frame,
        // not packet 3.
        device(80, 1, ack(1));
        assertEquals(5, WriteHelper.oldDatas[2]);
        device(80, 1, ack(2));
        assertPacket(3, Arrays.copyOfRange(image, 4096, 5000));
        device(80, 1, ack(3));
        // Class 85 id 1 after the final ack ends the update as a success.
        device(85, 1, new byte[0]);
        helper.cancel();
        // Progress is n×100/3 as an integer after each acked packet: 33, 66, 100.
        assertEquals(Arrays.asList("startUapdate", "updateing33", "updateing66", "updateing100", "updateSuccess"), events);
    }

    @Test
    public void packageCheckReadsConfigAndComparesTheImageSums() throws Exception {
        File temp = new File(sd, "ice/temp");
        // Copies the bundled `2.zip` asset into the screen's temp folder.
        assertTrue(FileUtils.copyAssetsSingleFile(app, temp.getPath(), "2.zip"));
        Config builtIn = FileUtils.ckZip(new File(temp, "2.zip"));
        assertEquals(0x101, builtIn.getModel());
        // The config size matches the image bytes that `FileUtils` read while checking.
        assertEquals(builtIn.getSize(), FileUtils.getRomBinFileByte().length);

        // Wrong sums make `ckZip` return null, as do a non-zip file and a zip with empty entries.
        assertNull(FileUtils.ckZip(pkg(new File(sd, "bad"), "x.zip", 1, rom(3000, 14), 3000, true)));
        File junk = new File(sd, "junk/x.zip");
        write(junk, "not a zip".getBytes(StandardCharsets.US_ASCII));
        assertNull(FileUtils.ckZip(junk));
        File empty = new File(sd, "empty/x.zip");
        empty.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(empty))) {
            out.putNextEntry(new ZipEntry("config.txt"));
            out.putNextEntry(new ZipEntry("rom.bin"));
        }
        assertNull(FileUtils.ckZip(empty));
    }

    /** The base station advertises and the app's BLE link connects to it, as after a scan. */
    private BaseStation connect() {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BasicInfo info = new BasicInfo();
        // Uses the "New" UUID set on both station and helper, unlike the "Current" set used
        // elsewhere.
        BaseStation station = new BaseStation("BaseStation_B", "AA:BB:CC:DD:EE:07", -50,
                info.getNewServiceUUID(), info.getNewNotifyUUID(), info.getNewWriteUUID());
        station.advertise();
        BleHelper.INSTANCE.init(app, info.getNewServiceUUID(), info.getNewNotifyUUID(), info.getNewWriteUUID(), false);
        BleHelper.INSTANCE.connect(station.mac);
        // Lets the connection callbacks run so the link reports connected.
        ShadowLooper.idleMainLooper();
        assertTrue(BleHelper.INSTANCE.isConnect());
        return station;
    }

    /** Opens the update screen and waits for the built-in packages' check. */
    private FirmwareUpdateActivity open() throws Exception {
        FirmwareUpdateActivity screen = Robolectric.buildActivity(FirmwareUpdateActivity.class).setup().get();
        // Opening the screen starts a background check of the built-in packages.
        awaitHint(screen, R.string.nnf_fu_verify_successful, true);
        return screen;
    }

    /** Taps the package field, and the file picker it opens returns this file. */
    private void pick(FirmwareUpdateActivity screen, File file) {
        click(screen, R.id.et);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        // Picks the file through the app's FileProvider, whose authority is the package name plus
        // ".provider".
        picker.onFilePicked(FileProvider.getUriForFile(picker, app.getPackageName() + ".provider", file));
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the check thread to show this result and to set (or clear) the chosen package. */
    private static void awaitHint(FirmwareUpdateActivity screen, int text, boolean verified) throws Exception {
        String expected = screen.getString(text);
        await(() -> text(screen, R.id.tv_hint).equals(expected)
                && (ReflectionHelpers.getField(screen, "config_1") != null) == verified);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds, sleeping 5 ms and running posted UI tasks each round. The
        // final assert fails the test on timeout.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(FirmwareUpdateActivity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(FirmwareUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void device(int clazz, int id, byte[] payload) {
        // Delivers a frame to the BLE callbacks as if the device had sent it, using the manager's
        // HEX data type.
        BleCallbackManager.INSTANCE.callback(BleCallbackManager.INSTANCE.getHEX(), BaseStation.frame(clazz, id, payload));
    }

    private static byte[] ack(int number) {
        // Payload shorts: 1, 3 and the acked packet number, matching the model and packet count of
        // a three-packet model-1 image.
        return ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1).putShort((short) 3)
                .putShort((short) number).array();
    }

    /** The last frame written is data packet n of 3 for model 1, carrying these image bytes. */
    private static void assertPacket(int n, byte[] data) {
        // The data frame payload is model, packet count and packet number as shorts, then the
        // image bytes. The length is the data plus 6.
        ByteBuffer f = ByteBuffer.wrap(WriteHelper.oldDatas).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x0050, f.getShort(2));
        assertEquals(data.length + 6, f.getShort(4));
        assertEquals(1, f.getShort(6));
        assertEquals(3, f.getShort(8));
        assertEquals(n, f.getShort(10));
        assertArrayEquals(data, Arrays.copyOfRange(WriteHelper.oldDatas, 12, 12 + data.length));
    }

    /** Made-up image bytes. */
    private static byte[] rom(int size, int seed) {
        byte[] b = new byte[size];
        // A fixed seed makes the bytes the same on every run; different seeds give different
        // packages.
        new java.util.Random(seed).nextBytes(b);
        return b;
    }

    /** A firmware package: config.txt (Base64 of the JSON) and rom.bin, its checksum right or not. */
    private static File pkg(File dir, String name, int model, byte[] image, int size, boolean badSums) throws Exception {
        // Two running sums mod 256, written as four hex digits. For the image {1, 2}, a goes 1, 3
        // and b goes 1, 4, giving "0304".
        int a = 0;
        int b = 0;
        for (byte x : image) {
            a = (a + (x & 0xff)) & 0xff;
            b = (b + a) & 0xff;
        }
        String json = String.format("{\"Model\":%d,\"File\":\"rom.bin\",\"Size\":%d,\"Checksum\":\"%02X%02X\",\"Version\":\"2.0.0\"}",
                model, size, badSums ? a ^ 1 : a, b);
        dir.mkdirs();
        File zip = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.txt"));
            // config.txt holds the JSON Base64-encoded, not as plain text.
            out.write(Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
            out.putNextEntry(new ZipEntry("rom.bin"));
            out.write(image);
        }
        return zip;
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
