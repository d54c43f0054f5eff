/*
 * Launches the app through Start.launch and checks the first screen is MainActivity. It shows the
 * autopilot device type and its two-line BLE name, and the same type string is stored under
 * "device" in the "FirmwareUpdata" preferences.
 */
package valledor.com.netbasestation;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valledor.com.netbasestation.activity.MainActivity;
import valledor.com.netbasestation.host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeShowsTheStoredDeviceTypeAndBleName() throws Exception {
        Activity home = Start.launch();

        assertTrue(home instanceof MainActivity);
        String device = home.getString(R.string.nnf_dt_autopilot);
        assertEquals(device, ((TextView) home.findViewById(R.id.tv_device)).getText().toString());
        // The BLE view lists two name lines separated by a newline.
        assertEquals("Autopilot_B\nICEAP-", ((TextView) home.findViewById(R.id.tv_ble)).getText().toString());
        assertEquals(device, home.getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE).getString("device", null));
    }
}
