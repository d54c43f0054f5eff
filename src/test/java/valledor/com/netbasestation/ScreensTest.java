/*
 * Robolectric tests drive the app's screens through real activity lifecycles. They start
 * activities, click views, follow the intents those clicks produced, and check texts, images and
 * the values stored in shared preferences. Every controller a test builds is recorded in one list,
 * so tearDown can wind each activity down. The default locale and LanguageUtil's cached
 * preferences are saved or cleared around each test, so a language choice in one test cannot leak
 * into the next. The tests cover the device type choice (spinner, preferences, BasicInfo, home
 * screen), the language choice (restart intent, localized strings) and, finally, every screen plus
 * several inflated layouts.
 */
package valledor.com.netbasestation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valledor.com.netbasestation.activity.ActivateActivity;
import valledor.com.netbasestation.activity.AppInfoActivity;
import valledor.com.netbasestation.activity.BleConnectActivity;
import valledor.com.netbasestation.activity.CheckSnActivity;
import valledor.com.netbasestation.activity.DeviceInfoActivity;
import valledor.com.netbasestation.activity.DeviceTypeActivity;
import valledor.com.netbasestation.activity.FirmwareUpdateActivity;
import valledor.com.netbasestation.activity.LanguageActivity;
import valledor.com.netbasestation.activity.MainActivity;
import valledor.com.netbasestation.activity.NetBaseStationActivity;
import valledor.com.netbasestation.activity.NetIdActivity;
import valledor.com.netbasestation.activity.SNLoadActivity;
import valledor.com.netbasestation.activity.SnStatusActivity;
import valledor.com.netbasestation.utils.BasicInfo;
import valledor.com.netbasestation.utils.LanguageUtil;
import valledor.com.netbasestation.view.Rssi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device type, language and app info screens, and every screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Service, write and notify UUIDs: the old set (single channel grader) and the new set. */
    private static final String[] OLD_UUIDS = {"0000f1f0-0000-1000-8000-00805f9b34fb",
            "0000f1f1-0000-1000-8000-00805f9b34fb", "0000f1f2-0000-1000-8000-00805f9b34fb"};
    /**
     * Every device type except spinner position 4, the single channel grader, is expected to use
     * this set.
     */
    private static final String[] NEW_UUIDS = {"0000ff00-0000-1000-8000-00805f9b34fb",
            "0000ff01-0000-1000-8000-00805f9b34fb", "0000ff02-0000-1000-8000-00805f9b34fb"};

    /**
     * Controllers in the order this test built them; the layout test reads screens back from this
     * list by index, so that order matters.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Locale locale;
    private LocaleList locales;

    @Before
    public void setUp() throws Exception {
        // Captured before anything runs so tearDown can put them back after a language choice has
        // changed the defaults.
        locale = Locale.getDefault();
        locales = LocaleList.getDefault();
        // Cleared here too, so LanguageUtil's first read in this test goes to this test's
        // application and not to a previous one.
        forgetLanguagePreferences();
    }

    @After
    public void tearDown() throws Exception {
        // Covers controllers from start and those the tests build and add themselves.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        Locale.setDefault(locale);
        LocaleList.setDefault(locales);
        forgetLanguagePreferences();
    }

    /** LanguageUtil keeps the preferences it first read in a static field; each test has a new app. */
    private static void forgetLanguagePreferences() throws Exception {
        Field field = LanguageUtil.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        // The field is static, so the receiver is null, and null is the value written.
        field.set(null, null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // fully on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Runs queued main-looper work so the screen's startup effects have landed before any
        // check.
        idle();
        return controller.get();
    }

    /** Clicks a view and starts the activity that the click asked for. */
    private <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // Pops the most recent intent the activity started, or null if none; with null, the next
        // line fails with an exception instead of a clean assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a click or selection has
        // happened before the checks that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // A positive width shows a real image was loaded; if the view has no drawable at all, this
        // throws.
        assertTrue(drawable.getIntrinsicWidth() > 0);
        // Gives the resource the drawable was built from, so tests compare against R.mipmap ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static SharedPreferences preferences(Context context) {
        // The app stores the chosen "device" and "ble" under this preferences name, spelled as it
        // stands.
        return context.getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceTypeIsStoredShownAndFollowedByHome() {
        // Built here rather than through start so the controller stays at hand for the pause and
        // resume below.
        ActivityController<MainActivity> homeController = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(homeController);
        MainActivity home = homeController.get();
        DeviceTypeActivity types = open(home, R.id.ll_device_type, DeviceTypeActivity.class);
        Spinner spinner = types.findViewById(R.id.device_spinner);
        assertEquals(7, spinner.getCount());
        // Position 6 is the autopilot, the last of the seven types.
        assertEquals(6, spinner.getSelectedItemPosition()); // home's start stored the autopilot

        // Position 4 is the single channel grader, which must store the BLE name ICE_RTKPD and
        // show the old grader image.
        spinner.setSelection(4);
        idle();
        String grader = types.getString(R.string.nnf_dt_single_channel_grader);
        assertEquals(grader, preferences(types).getString("device", null));
        assertEquals("ICE_RTKPD", preferences(types).getString("ble", null));
        assertEquals(R.mipmap.old_pingdi_device, image(types, R.id.deviceImgage));
        // The left icon acts as back and must finish the screen.
        types.findViewById(R.id.iv_left).performClick();
        assertTrue(types.isFinishing());

        // A fresh instance must read the stored choice back and preselect position 4.
        Spinner again = start(DeviceTypeActivity.class, new Intent(home, DeviceTypeActivity.class))
                .findViewById(R.id.device_spinner);
        assertEquals(4, again.getSelectedItemPosition());
        // Home only shows the new type after a pause and resume, when it reads the preferences
        // again.
        homeController.pause().resume();
        assertEquals(grader, text(home, R.id.tv_device));
        assertEquals("ICE_RTKPD", text(home, R.id.tv_ble));
        assertEquals(R.mipmap.main_old_pingdi_device, image(home, R.id.carImgage));
    }

    @Test
    public void eachTypeHasItsBleNameAndUuidSet() {
        DeviceTypeActivity types = start(DeviceTypeActivity.class, null);
        Spinner spinner = types.findViewById(R.id.device_spinner);
        // Indexed by spinner position; positions 5 and 6 share one name that contains a line
        // break.
        String[] ble = {"BaseStation_B", "ICEOM", "ICENS", "Grader_B", "ICE_RTKPD",
                "Autopilot_B\nICEAP-", "Autopilot_B\nICEAP-"};
        // Starts away from 0 and ends on 0, so each selection differs from the one before; a
        // spinner reports no selection that equals the current one.
        for (int i : new int[]{1, 2, 3, 4, 5, 6, 0}) {
            spinner.setSelection(i);
            idle();
            // A new BasicInfo per position must already report the type just selected.
            BasicInfo info = new BasicInfo();
            assertEquals(spinner.getItemAtPosition(i), info.getCurrentDevice());
            assertEquals(ble[i], info.getCurrentBle());
            assertEquals(ble[i], preferences(types).getString("ble", null));
            // For example, position 3 (dual channel grader) expects ff00, ff01 and ff02, while
            // position 4 expects f1f0, f1f1 and f1f2.
            String[] uuids = i == 4 ? OLD_UUIDS : NEW_UUIDS;
            assertEquals(uuids[0], info.getCurrentServiceUUID());
            assertEquals(uuids[1], info.getCurrentWriteUUID());
            assertEquals(uuids[2], info.getCurrentNotifyUUID());
        }
    }

    @Test
    public void homeKnowsEveryTypeNameInBothLanguages() {
        // Parallel to images below and in spinner order; positions 0 and 1 share one image.
        int[] names = {R.string.nnf_dt_portable_base_station, R.string.nnf_dt_portable_net_base_station,
                R.string.nnf_dt_net_base_station, R.string.nnf_dt_dual_channel_grader,
                R.string.nnf_dt_single_channel_grader, R.string.nnf_dt_intelligent_grader, R.string.nnf_dt_autopilot};
        int[] images = {R.mipmap.main_new_base_device, R.mipmap.main_new_base_device,
                R.mipmap.main_net_base_station_device, R.mipmap.main_new_pingdi_device,
                R.mipmap.main_old_pingdi_device, R.mipmap.main_pingdi_device, R.mipmap.main_auto_device};
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity home = controller.get();
        // A stored name may be in either language, depending on what was active when it was saved,
        // and home must recognise both.
        for (Locale language : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH}) {
            Configuration configuration = new Configuration();
            configuration.setLocale(language);
            Context localized = home.createConfigurationContext(configuration);
            for (int i = 0; i < names.length; i++) {
                String name = localized.getString(names[i]);
                // commit writes synchronously, so the resume below already reads the new name.
                preferences(home).edit().putString("device", name).commit();
                ((ImageView) home.findViewById(R.id.carImgage)).setImageDrawable(null);
                controller.pause().resume();
                assertEquals(language + " " + name, images[i], image(home, R.id.carImgage));
                // Whatever language the stored name is in, the label is shown in home's current
                // language.
                assertEquals(home.getString(names[i]), text(home, R.id.tv_device));
            }
        }
    }

    @Test
    public void languageChoiceIsStoredAndRestartsTheAppInThatLanguage() {
        MainActivity home = start(MainActivity.class, null);
        // With no choice stored yet, the app starts in English.
        assertEquals("Navigation tools", text(home, R.id.tv_title));
        LanguageActivity language = open(home, R.id.ll_language_selection, LanguageActivity.class);
        Spinner spinner = language.findViewById(R.id.spinner_language);
        assertEquals("Language", text(language, R.id.tv_title));
        assertEquals(3, spinner.getCount());
        assertEquals("Follow system", spinner.getItemAtPosition(0));
        assertEquals("简体中文", spinner.getItemAtPosition(1));
        assertEquals("English", spinner.getItemAtPosition(2));
        assertEquals(0, spinner.getSelectedItemPosition());
        // Showing the current choice at startup must not count as a change.
        assertNull(shadowOf(language).getNextStartedActivity()); // opening it restarts nothing

        // Position 1, Simplified Chinese, must store 1 and ask for a restart of the home screen.
        spinner.setSelection(1);
        idle();
        assertEquals(1, LanguageUtil.getSpfLanguage(language));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Clearing the task removes the old English screens, so the restarted home is alone.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("reboot", restart.getStringExtra("REBOOT"));

        // The restart intent is started by hand; the stored choice is what makes the new home
        // Chinese.
        MainActivity restarted = start(MainActivity.class, restart);
        assertEquals("导航工具", text(restarted, R.id.tv_title));
        // Home stored the autopilot at startup, so its Chinese name appears here.
        assertEquals("自动驾驶仪控制器", text(restarted, R.id.tv_device));
        assertEquals("设备类型", text(restarted, R.id.ll_device_type));
        LanguageActivity chinese = open(restarted, R.id.ll_language_selection, LanguageActivity.class);
        Spinner chosen = chinese.findViewById(R.id.spinner_language);
        assertEquals("跟随系统", chosen.getItemAtPosition(0));
        // The language screen shows the stored choice as selected.
        assertEquals(1, chosen.getSelectedItemPosition());
        assertEquals("软件信息", text(open(restarted, R.id.ll_app, AppInfoActivity.class), R.id.tv_title));
    }

    @Test
    public void languageChoiceMapsToLocale() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored values map as 1 to Simplified Chinese, 0 to the system locale, and 2 to English.
        LanguageUtil.setSpfLanguage(app, 1);
        Context chinese = LanguageUtil.setLocal(app);
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
        assertEquals("跟随系统", chinese.getString(R.string.nnf_ls_follow_system));
        // "Follow system" takes the system's locale, not the one the last choice made the default.
        LanguageUtil.setSpfLanguage(app, 0);
        Locale system = LanguageUtil.getSystemLocale();
        // The test environment's system language is English.
        assertEquals("en", system.getLanguage());
        assertEquals(system, LanguageUtil.setLocal(app).getResources().getConfiguration().getLocales().get(0));
        assertEquals("Follow system", LanguageUtil.setLocal(app).getString(R.string.nnf_ls_follow_system));
        LanguageUtil.setSpfLanguage(app, 2);
        assertEquals(Locale.ENGLISH, LanguageUtil.setLocal(app).getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void appInfoShowsVersionFromManifestAndUpdateTime() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        AppInfoActivity info = open(home, R.id.ll_app, AppInfoActivity.class);
        // Robolectric builds package info from the merged manifest, so the expected text follows
        // the build's version values.
        PackageInfo packageInfo = info.getPackageManager().getPackageInfo(info.getPackageName(), 0);
        assertNotNull(packageInfo.versionName);
        // For example, versionName 1.2 with versionCode 5 must show as V1.2-5.
        assertEquals("V" + packageInfo.versionName + "-" + packageInfo.versionCode, text(info, R.id.tv_version));
        assertEquals("202103171136", text(info, R.id.tv_update_time));
        assertEquals("App info", text(info, R.id.tv_title));
    }

    @Test
    public void everyScreenOpensWithTheViewsItsCodeLooksUp() {
        Context app = RuntimeEnvironment.getApplication();
        Class<?>[] screens = {MainActivity.class, BleConnectActivity.class, FirmwareUpdateActivity.class,
                DeviceInfoActivity.class, ActivateActivity.class, CheckSnActivity.class, SnStatusActivity.class,
                SNLoadActivity.class, NetIdActivity.class, NetBaseStationActivity.class, DeviceTypeActivity.class,
                LanguageActivity.class, AppInfoActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras; the SN status screen must show SN1, which is
            // checked below.
            Intent intent = new Intent(app, screen).putExtra(CheckSnActivity.KEY_SN_VALUE, "SN1")
                    .putExtra(CheckSnActivity.KEY_CHECK_SN, CheckSnActivity.NON_EXISTENT);
            Activity activity = start(screen.asSubclass(Activity.class), intent);
            // The simple class name is the assertion message, so a failure names the screen.
            assertTrue(screen.getSimpleName(), text(activity, R.id.tv_title).length() > 0);
            assertTrue(((ImageView) activity.findViewById(R.id.iv_left)).getDrawable().getIntrinsicWidth() > 0);
        }
        // This test starts nothing before the loop, so index 9 is NetBaseStationActivity, in the
        // order of screens.
        Activity net = started.get(9).get();
        for (int id : new int[]{R.id.edit_wifi_account, R.id.edit_wifi_password, R.id.edit_ethernet_ip,
                R.id.edit_ethernet_subnet_mask, R.id.edit_ethernet_gateway, R.id.edit_ethernet_dns,
                R.id.edit_server_ip, R.id.edit_server_port, R.id.edit_server_username, R.id.edit_server_password}) {
            assertTrue(net.findViewById(id) instanceof EditText);
        }
        // Index 6 is SnStatusActivity.
        assertEquals("SN1", text(started.get(6).get(), R.id.tv_sn_value));
        // Layouts that lists and dialogs inflate, with the classes their code takes the views as.
        LayoutInflater inflater = LayoutInflater.from(started.get(0).get());
        // Each row holds a layout id followed by pairs of a view id and the class that view must
        // be an instance of.
        Object[][] views = {
                {R.layout.item_device, R.id.tv_name, TextView.class, R.id.tv_mac, TextView.class,
                        R.id.tv_rssi, TextView.class, R.id.rssi, Rssi.class},
                {R.layout.item_device_info, R.id.tv_info_name, TextView.class, R.id.tv_info_value, TextView.class,
                        R.id.tv_copy, TextView.class},
                {R.layout.view_alert, R.id.tv_hint, TextView.class, R.id.pb_no_progress, ProgressBar.class,
                        R.id.pb_progress, ProgressBar.class},
                {R.layout.view_bottom_dialog, R.id.ll_cancel, View.class, R.id.ll_scan, View.class,
                        R.id.ll_manual, View.class},
                {R.layout.dialog_code, R.id.iv, ImageView.class},
                {R.layout.progress_bar_loading, R.id.cover_root, View.class, R.id.cover, View.class,
                        R.id.tv_details, TextView.class}};
        for (Object[] layout : views) {
            // No parent is passed, so the layout is inflated on its own and nothing is attached.
            View root = inflater.inflate((Integer) layout[0], null);
            // Steps by two through the id and class pairs; a missing view gives null, which
            // isInstance rejects.
            for (int i = 1; i < layout.length; i += 2) {
                assertTrue(((Class<?>) layout[i + 1]).isInstance(root.findViewById((Integer) layout[i])));
            }
        }
    }
}
