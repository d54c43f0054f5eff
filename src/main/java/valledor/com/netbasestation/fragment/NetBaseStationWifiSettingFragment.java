/*
 * Shows the base station's WiFi account and password and keeps them in sync with WIFI replies from
 * the device over BLE. A reply with exactly four fields ends the host activity's loading state. It
 * then shows a success toast when both values equal the typed ones, or otherwise replaces both
 * fields with the device's values.
 */
package valledor.com.netbasestation.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.activity.NetBaseStationActivity;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

public class NetBaseStationWifiSettingFragment extends BaseFragment {
    private EditText editWifiAccount;
    private EditText editWifiPassword;
    private BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String ascii) {
            super.onAscii(ascii);
            String[] data = Utils.dataToArray(ascii);
            // Replies with another name or a different field count are ignored and leave the
            // progress bar showing.
            if ("WIFI".equals(data[1]) && data.length == 4) {
                getActivity().findViewById(R.id.pb_net_base_station).setVisibility(View.INVISIBLE);
                Utils.removeCallbacks(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable);
                if (data[2].equals(editWifiAccount.getText().toString()) && data[3].equals(editWifiPassword.getText().toString())){
                    Utils.showToast(App.getInstance().getString(R.string.nnf_nbs_wifi_setup_successful));
                    return;
                }
                // Reached only after the match above failed, so at least one field differs and
                // both are overwritten together.
                if (!editWifiAccount.getText().toString().equals(data[2]) || !editWifiPassword.getText().toString().equals(data[3])){
                    editWifiAccount.setText(data[2]);
                    editWifiPassword.setText(data[3]);
                }
            }
        }
    };

    @Override
    protected View childImplView() {
        return View.inflate(getActivity(),R.layout.fragment_net_base_station_wifi_setting,null);
    }

    @Override
    protected void init() {
        findView();
        // The callback is added after the fields are found because each reply reads them;
        // onDestroy removes it.
        bleHelper.addBleCallback(bleStatusCallback);
    }

    private void findView() {
        editWifiAccount = contentView.findViewById(R.id.edit_wifi_account);
        editWifiPassword = contentView.findViewById(R.id.edit_wifi_password);
    }

    public TextView getEditWifiAccount() {
        return editWifiAccount;
    }

    public TextView getEditWifiPassword() {
        return editWifiPassword;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bleHelper.removeBleCallback(bleStatusCallback);
    }
}
