/*
 * Exercises NetBaseStationActivity's Wi-Fi, Ethernet and server tabs against a BaseStation played
 * on Robolectric's Bluetooth shadows. Each test connects the BleHelper singleton to a fresh
 * station, then opens the screen with open(), which idles the main looper so the station's posted
 * replies reach it. It then types into fields, clicks confirm and idles again. The station's lines
 * list keeps each checked command the app wrote, and the tests match against it; the latest toast
 * and the progress bar's visibility show how a save ended. The controllers in started are torn
 * down before a reopen and after each test, and the link is closed last.
 */
package valledor.com.netbasestation.activity;

import android.bluetooth.BluetoothAdapter;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.callback.BleCallbackManager;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.host.BaseStation;
import valledor.com.netbasestation.view.InputFilterMinMax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network base station screen, connected to the base-station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetBaseStationActivityTest {
    /**
     * The same three UUIDs go to the station and to BleHelper.init, so the characteristics the app
     * looks for are the ones offered.
     */
    private static final String SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "0000ff01-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000ff02-0000-1000-8000-00805f9b34fb";

    /**
     * Screens opened by the current test, kept so they can be paused, stopped and destroyed before
     * a reopen and in close().
     */
    private final List<ActivityController<NetBaseStationActivity>> started = new ArrayList<>();
    private BaseStation station;
    private NetBaseStationActivity screen;

    @Before
    public void connect() {
        // Clears callbacks that screens of earlier tests registered with the singleton, so they do
        // not receive this test's notifications.
        BleCallbackManager.INSTANCE.getCallbacks().clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        station = new BaseStation("BaseStation_B", "00:11:22:33:44:5A", -60, SERVICE, NOTIFY, WRITE);
        station.advertise();
        BleHelper.INSTANCE.init(RuntimeEnvironment.getApplication(), SERVICE, NOTIFY, WRITE, false);
        BleHelper.INSTANCE.connect(station.mac);
        // Runs the station's posted connection answer; without it isConnect stays false.
        ShadowLooper.idleMainLooper();
        assertTrue(BleHelper.INSTANCE.isConnect());
    }

    @After
    public void close() {
        for (ActivityController<NetBaseStationActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        BleHelper.INSTANCE.disconnect();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wifiTabReadsThenSetsTheDevice() {
        open();
        // lines holds command bodies without the "*hh" checksum and CRLF, so they are compared as
        // plain text.
        assertEquals("$VALLEDOR,GETCONNECTMODE", station.lines.get(0));
        assertTrue(view(R.id.edit_wifi_account).isShown());
        assertFalse(view(R.id.edit_ethernet_ip).isShown());
        assertEquals("BaseStation", text(R.id.edit_wifi_account));
        assertEquals("12345678", text(R.id.edit_wifi_password));
        // Invisible here means every read sent while opening has been answered.
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());

        type(R.id.edit_wifi_account, "Field-AP");
        type(R.id.edit_wifi_password, "pw1");
        view(R.id.btn_confirm).performClick();
        // Still visible before idling: the station only posts its replies, so none has arrived
        // yet.
        assertEquals(View.VISIBLE, view(R.id.pb_net_base_station).getVisibility());
        ShadowLooper.idleMainLooper();
        // The Wi-Fi save sends mode 0, then the account and the password as separate fields.
        assertTrue(station.lines.contains("$VALLEDOR,SETCONNECTMODE,0"));
        assertTrue(station.lines.contains("$VALLEDOR,SETWIFI,Field-AP,pw1"));
        assertEquals(screen.getString(R.string.nnf_nbs_wifi_setup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());
    }

    @Test
    public void ethernetTabSwitchesToStaticReadsAndSetsTheDevice() {
        open();
        view(R.id.ll_ethernet).performClick();
        ShadowLooper.idleMainLooper();
        // Before the switch the device reports DHCP, so the IP field shows the auto text and
        // cannot take focus.
        assertEquals(screen.getString(R.string.nnf_nbs_ip_way_dhcp), text(R.id.tv_get_ip_way));
        assertEquals(screen.getString(R.string.nnf_nbs_auto_get), text(R.id.edit_ethernet_ip));
        assertFalse(view(R.id.edit_ethernet_ip).isFocusable());
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());

        // The right arrow selects static: the IP field is cleared and loading shows until the next
        // idle delivers the device's static addresses.
        view(R.id.iv_move_right).performClick();
        assertEquals("", text(R.id.edit_ethernet_ip));
        assertEquals(View.VISIBLE, view(R.id.pb_net_base_station).getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.nnf_nbs_ip_way_static), text(R.id.tv_get_ip_way));
        assertEquals("192.168.1.100", text(R.id.edit_ethernet_ip));
        assertEquals("255.255.255.0", text(R.id.edit_ethernet_subnet_mask));
        assertEquals("192.168.1.1", text(R.id.edit_ethernet_dns));
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());

        type(R.id.edit_ethernet_ip, "10.0.0.5");
        type(R.id.edit_ethernet_dns, "10.0.0.1");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        int set = station.lines.indexOf("$VALLEDOR,SETCONNECTMODE,1");
        assertEquals(List.of("$VALLEDOR,SETCONNECTMODE,1", "$VALLEDOR,SETETHMODE,1", "$VALLEDOR,SETETHSTATIC,0,10,0,0,5",
                "$VALLEDOR,SETETHSTATIC,1,255,255,255,0", "$VALLEDOR,SETETHSTATIC,2,192,168,1,1",
                "$VALLEDOR,SETETHSTATIC,3,10,0,0,1"), station.lines.subList(set, set + 6));
        assertEquals(screen.getString(R.string.nnf_nbs_ethernet_setup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());

        // Reopened, the device's Ethernet mode selects the Ethernet tab and its static addresses.
        open();
        // On reopen the Ethernet tab shows, not Wi-Fi, because the device now reports Ethernet
        // mode.
        assertTrue(view(R.id.edit_ethernet_ip).isShown());
        assertEquals("10.0.0.5", text(R.id.edit_ethernet_ip));
        assertEquals("10.0.0.1", text(R.id.edit_ethernet_dns));

        // Back to DHCP: the device's answers end the loading.
        view(R.id.iv_move_left).performClick();
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(station.lines.contains("$VALLEDOR,SETETHMODE,0"));
        // Back in DHCP, the IP field shows the auto text again.
        assertEquals(screen.getString(R.string.nnf_nbs_auto_get), text(R.id.edit_ethernet_ip));
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());
    }

    @Test
    public void serverTabReadsThenSetsServerAndMqtt() {
        open();
        view(R.id.ll_server).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(view(R.id.edit_server_ip).isShown());
        // The server tab shows the port and IP read while the tab opened.
        assertEquals("1883", text(R.id.edit_server_port));
        assertEquals("127.0.0.1", text(R.id.edit_server_ip));

        type(R.id.edit_server_port, "8883");
        type(R.id.edit_server_ip, "127.0.0.2");
        type(R.id.edit_server_username, "u1");
        type(R.id.edit_server_password, "p1");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(station.lines.contains("$VALLEDOR,SETSERVER,8883,127,0,0,2"));
        // Four -1 fields come before the username and the password.
        assertTrue(station.lines.contains("$VALLEDOR,SETMQTT,-1,-1,-1,-1,u1,p1"));
        assertEquals(screen.getString(R.string.nnf_nbs_server_setup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());

        // A later save whose SERVER reply does not match ("08883" comes back as 8883) fails.
        ShadowToast.reset();
        // "08883" is sent as typed; the device answers 8883, so the field takes the reply, but the
        // reply differs from what was sent and no success toast follows.
        type(R.id.edit_server_port, "08883");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("8883", text(R.id.edit_server_port));
        assertNotEquals(screen.getString(R.string.nnf_nbs_server_setup_successful), ShadowToast.getTextOfLatestToast());

        // A SERVER reply of fewer fields, such as an error, changes nothing.
        station.notify(BaseStation.line("SERVER,ERROR"));
        ShadowLooper.idleMainLooper();
        assertEquals("8883", text(R.id.edit_server_port));
    }

    @Test
    public void serverNeedsMatchingServerAndFullMqttReplies() {
        open();
        view(R.id.ll_server).performClick();
        ShadowLooper.idleMainLooper();
        // The device keeps the port as a number, so "08883" comes back as 8883: not a match.
        type(R.id.edit_server_port, "08883");
        type(R.id.edit_server_username, "u1");
        type(R.id.edit_server_password, "p1");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("8883", text(R.id.edit_server_port));
        assertNotEquals(screen.getString(R.string.nnf_nbs_server_setup_successful), ShadowToast.getTextOfLatestToast());

        // An empty password makes the MQTT reply one field short: dropped, no success.
        open();
        view(R.id.ll_server).performClick();
        ShadowLooper.idleMainLooper();
        type(R.id.edit_server_username, "u1");
        // An empty password still goes as a trailing empty field, since the station splits with a
        // limit of -1.
        type(R.id.edit_server_password, "");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(station.lines.contains("$VALLEDOR,SETMQTT,-1,-1,-1,-1,u1,"));
        assertNotEquals(screen.getString(R.string.nnf_nbs_server_setup_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portFieldTakesOnly0To65536() {
        open();
        // The port field carries InputFilterMinMax; each edit is judged by the whole text it would
        // leave.
        EditText port = (EditText) view(R.id.edit_server_port);
        port.setText("");
        port.getText().append("6553");
        port.getText().append("6");
        // "6553" plus "6" gives 65536, the top of the range, so it is kept; another "0" would give
        // 655360 and is refused.
        assertEquals("65536", port.getText().toString());
        port.getText().append("0");
        assertEquals("65536", port.getText().toString());
        port.setText("6553");
        // 6553 plus 7 is 65537, one past the top, so the 7 is dropped; the non-digit after it is
        // dropped too.
        port.getText().append("7");
        assertEquals("6553", port.getText().toString());
        port.getText().append("x");
        assertEquals("6553", port.getText().toString());
        // Input away from the end counts where it goes: "1" before "7000" gives 17000, "9" before
        // "1000" gives 91000, out of range.
        port.setText("7000");
        port.getText().insert(0, "1");
        assertEquals("17000", port.getText().toString());
        port.setText("1000");
        port.getText().insert(0, "9");
        assertEquals("1000", port.getText().toString());
        // With the range 10 to 20 a first digit that can still reach it is kept.
        port.setFilters(new InputFilter[]{new InputFilterMinMax(10F, 20F)});
        port.setText("");
        port.getText().append("3");
        port.getText().append("1");
        port.getText().append("5");
        assertEquals("15", port.getText().toString());
    }

    @Test
    public void shortWifiReplyEndsInTheTimeoutToast() {
        open();
        // The empty password makes the station's WIFI reply one field short, so no answer the
        // screen accepts ever comes.
        type(R.id.edit_wifi_password, "");
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(station.lines.contains("$VALLEDOR,SETWIFI,BaseStation,"));
        assertEquals(View.VISIBLE, view(R.id.pb_net_base_station).getVisibility());
        // After 5 s the bar still shows; one more second passes the timeout, so it ends between 5
        // and 6 s after confirm.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view(R.id.pb_net_base_station).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.nnf_nbs_load_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.pb_net_base_station).getVisibility());
    }

    @Test
    public void confirmWithTheLinkDownSendsTheWifiTabShownAtStart() {
        // With the link down no CONNECTMODE reply comes, so no tab is chosen; Wi-Fi is shown.
        BleHelper.INSTANCE.disconnect();
        open();
        // Opening with the link down already toasts "not connected", because the reads cannot go
        // out.
        assertEquals(screen.getString(R.string.nnf_main_device_not_connected), ShadowToast.getTextOfLatestToast());
        // Reset, so the next check sees a toast raised by confirm and not the one from opening.
        ShadowToast.reset();
        view(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.nnf_main_device_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedScreenTakesBackItsFragments() {
        open();
        // recreate rebuilds the activity within the same controller, so started still covers it,
        // but screen must be fetched again.
        started.get(0).recreate();
        screen = started.get(0).get();
        ShadowLooper.idleMainLooper();
        // One fragment per tab: the three are restored, not added again.
        assertEquals(3, screen.getSupportFragmentManager().getFragments().size());
        view(R.id.ll_server).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(view(R.id.edit_wifi_account).isShown());
        assertEquals("1883", text(R.id.edit_server_port));
    }

    /** Opens the screen and lets the device answer everything it was asked. */
    private void open() {
        // Earlier screens are destroyed first, so only one screen is running when the device
        // answers.
        for (ActivityController<NetBaseStationActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        ActivityController<NetBaseStationActivity> controller = Robolectric.buildActivity(NetBaseStationActivity.class).setup();
        started.add(controller);
        screen = controller.get();
        // Delivers the device's replies to the reads the screen sent during setup.
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        EditText edit = (EditText) view(id);
        // Edits the field's Editable in place instead of replacing its text.
        edit.getText().clear();
        edit.getText().append(text);
    }
}
