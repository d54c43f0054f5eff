/*
 * Shows the base station's server address and port and the MQTT username and password, and checks
 * them against the device's BLE replies. A SERVER reply ends the loading state and either confirms
 * the typed address and port or overwrites them. A following MQTT reply that matches the username
 * and password shows a success toast only if that SERVER reply matched, so the two replies are
 * expected in that order.
 */
package valledor.com.netbasestation.fragment;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import valledor.com.netbasestation.App;
import valledor.com.netbasestation.R;
import valledor.com.netbasestation.activity.NetBaseStationActivity;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.view.InputFilterMinMax;

import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

public class NetBaseStationServerSettingFragment extends BaseFragment {
    /**
     * Set by each SERVER reply: true only when it matches the fields.
     */
    private boolean isSetServerSuccess = false;
    private BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String ascii) {
            super.onAscii(ascii);
            String[] data = Utils.dataToArray(ascii);
            // data[1] names the reply; replies with other names are ignored.
            switch (data[1]) {
                case "SERVER": {
                    getActivity().findViewById(R.id.pb_net_base_station).setVisibility(View.INVISIBLE);
                    Utils.removeCallbacks(((NetBaseStationActivity) getActivity()).loadTimeOutRunnable);
                    // data[2] is the port and data[3]..data[6] the address octets. A match only
                    // marks success; a shorter reply, such as an error, changes nothing else; any
                    // other reply overwrites both fields.
                    isSetServerSuccess = false;
                    if (data.length < 7) {
                        break;
                    }
                    if (data[2].equals(editServerPort.getText().toString()) && (String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6])).equals(editServerIp.getText().toString())){
                        isSetServerSuccess = true;
                        break;
                    }
                    editServerPort.setText(data[2]);
                    editServerIp.setText(String.format("%s.%s.%s.%s",data[3],data[4],data[5],data[6]));
                }
                break;
                case "MQTT":{
                    // Needs exactly eight fields, with data[6] and data[7] equal to the typed
                    // username and password; anything else is ignored with no toast. This case
                    // leaves the progress bar and timeout alone.
                    if (data.length != 8 || !data[6].equals(editServerUsername.getText().toString()) || !data[7].equals(editServerPassword.getText().toString())) {
                        return;
                    }
                    // A matching MQTT reply shows nothing unless the last SERVER reply also
                    // matched.
                    if (isSetServerSuccess){
                        Utils.showToast(App.getInstance().getString(R.string.nnf_nbs_server_setup_successful));
                    }
                }
                break;
            }
        }
    };
    private EditText editServerIp;
    private EditText editServerPort;
    private EditText editServerUsername;
    private EditText editServerPassword;


    @Override
    protected View childImplView() {
        return View.inflate(getActivity(), R.layout.fragment_net_base_station_server_setting,null);
    }

    @Override
    protected void init() {
        findView();
        initEditInputType();
        // Registered only once the fields exist, because every reply reads them.
        bleHelper.addBleCallback(bleStatusCallback);
    }

    private void findView() {
        editServerIp = contentView.findViewById(R.id.edit_server_ip);
        editServerPort = contentView.findViewById(R.id.edit_server_port);
        editServerUsername = contentView.findViewById(R.id.edit_server_username);
        editServerPassword = contentView.findViewById(R.id.edit_server_password);
    }

    private void initEditInputType() {
        editServerIp.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The address field accepts only digits and dots.
        editServerIp.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        editServerPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The port opens the numeric keyboard and is also bounded by InputFilterMinMax with limits
        // 0 and 65536.
        editServerPort.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F,65536.0F)});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the callback added in init.
        bleHelper.removeBleCallback(bleStatusCallback);
    }

    /**
     * These getters return null until init has found the views.
     */
    public TextView getEditServerIp() {
        return editServerIp;
    }

    public TextView getEditServerPort() {
        return editServerPort;
    }

    public TextView getEditServerUsername() {
        return editServerUsername;
    }

    public TextView getEditServerPassword() {
        return editServerPassword;
    }
}
