/*
 * Lets the user pick the device type and restores the last choice from the "FirmwareUpdata"
 * preferences. On start the stored device and BLE names are pushed into BasicInfo, together with a
 * UUID set chosen by device type. The spinner is then filled with the localized type names and
 * pre-selected. Each selection updates the shared static fields, BasicInfo and the preferences,
 * and swaps the device picture.
 */
package valledor.com.netbasestation.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.utils.BasicInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeActivity extends BaseActivity {

    /**
     * Holds the localized display name of the selected type, not an internal key. It is static, so
     * the last value stays visible to other classes after this screen closes.
     */
    public static String resultStr ;
    /**
     * The initializer is overwritten in onCreate by the stored "ble" value, which is "" when
     * nothing was saved yet.
     */
    public static String bleStr = "BaseStation_B";
    Spinner spinner;
    ArrayAdapter<String> adapter;
    ImageView deviceImage;
    /**
     * Spinner entries in a fixed order; a spinner position is an index into this list.
     */
    List<String> deviceTypeName = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_type);
        deviceImage = findViewById(R.id.deviceImgage);
        // The stored value read next replaces this at once, so with no saved preference resultStr
        // ends up "", not this name.
        resultStr = getString(R.string.nnf_dt_portable_base_station);
        sharedPreferences = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        resultStr = sharedPreferences.getString("device","");
        bleStr = sharedPreferences.getString("ble","");
        // This runs before the spinner exists, so BasicInfo gets the stored values directly,
        // including the stored BLE name rather than one recomputed from the type.
        setSelectDevice();
        // deviceImage must be found first; for an empty or unknown type no branch matches and the
        // layout's image stays.
        SetDeviceImage(resultStr);
        // Must run before initSpinnerView, because the adapter and calcPosition both read
        // deviceTypeName.
        initData();
        initToolbar();
        initSpinnerView();
    }

    private void initData() {
        deviceTypeName.add(getString(R.string.nnf_dt_portable_base_station));
        deviceTypeName.add(getString(R.string.nnf_dt_portable_net_base_station));
        deviceTypeName.add(getString(R.string.nnf_dt_net_base_station));
        deviceTypeName.add(getString(R.string.nnf_dt_dual_channel_grader));
        deviceTypeName.add(getString(R.string.nnf_dt_single_channel_grader));
        deviceTypeName.add(getString(R.string.nnf_dt_intelligent_grader));
        deviceTypeName.add(getString(R.string.nnf_dt_autopilot));
    }

    private void initSpinnerView() {
        spinner = findViewById(R.id.device_spinner);
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, deviceTypeName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        // The listener is attached before this call, so the restored selection uses the same
        // handler as a user choice.
        spinner.setSelection(calcPosition());
        spinner.setVisibility(View.VISIBLE);

    }

    private void initToolbar() {
        TextView titleTv = findViewById(R.id.tv_title);
        View leftView = findViewById(R.id.iv_left);
        titleTv.setText(getString(R.string.nnf_dt_device_type));
        leftView.setOnClickListener(v -> finish());
    }

    /**
     * Finds resultStr by a linear scan of the display names, falling back to index 0 (the first
     * type) when nothing matches. An empty stored value therefore selects the first entry; a name
     * saved under another locale does too.
     */
    int calcPosition()
    {
        for (int i = 0; i < deviceTypeName.size(); i++)
        {
            if (resultStr.equals(deviceTypeName.get(i)))
            {
                return i;
            }
        }
        return 0;

    }

    /**
     * Maps a display name to the BLE name prefix for that type, or "" if the name is unknown. The
     * last two types both yield two names joined by a newline.
     */
    String CalcBleName(String deviceType)
    {
        String bleName = "";
        if (deviceType.equals(getString(R.string.nnf_dt_portable_base_station)))
        {
            bleName = "BaseStation_B";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_portable_net_base_station)))
        {
            bleName = "ICEOM";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_net_base_station)))
        {
            bleName = "ICENS";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_dual_channel_grader)))
        {
            bleName = "Grader_B";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_single_channel_grader)))
        {
            bleName = "ICE_RTKPD";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_intelligent_grader)))
        {
            bleName = "Autopilot_B" + '\n' + "ICEAP-";
        }
        else if (deviceType.equals(getString(R.string.nnf_dt_autopilot)))
        {
            bleName = "Autopilot_B" + '\n' + "ICEAP-";
        }
        return bleName;
    }

    /**
     * The first two types share one picture; any other name leaves the current image unchanged.
     */
    void SetDeviceImage(String deviceType)
    {
        if (deviceType.equals(getString(R.string.nnf_dt_portable_base_station)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.new_base_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_portable_net_base_station)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.new_base_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_net_base_station)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.net_base_station_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_dual_channel_grader)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.new_pingdi_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_single_channel_grader)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.old_pingdi_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_intelligent_grader)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.pingdi_device));
        else if (deviceType.equals(getString(R.string.nnf_dt_autopilot)))
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.auto_device));
    }
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position comes from the adapter built on deviceTypeName, so it is always a valid
            // index into that list.
            resultStr = deviceTypeName.get(position);
           // The BLE name is derived from the chosen type here, unlike at startup, where it comes
           // from the preferences.
           bleStr = CalcBleName(resultStr);
            // The instance only supplies the old and new UUID getters; the current values are set
            // through static setters.
            BasicInfo basicInfo = new BasicInfo();
            BasicInfo.setCurrentDevice(resultStr);
            BasicInfo.setCurrentBle(bleStr);

            // Only the single channel grader uses the old notify, service and write UUIDs; every
            // other type, including an unmatched name, gets the new set.
            if (resultStr.equals(getString(R.string.nnf_dt_single_channel_grader)))
            {
                BasicInfo.setCurrentNotifyUUID(basicInfo.getOldNotifyUUID());
                BasicInfo.setCurrentServiceUUID(basicInfo.getOldServiceUUID());
                BasicInfo.setCurrentWriteUUID(basicInfo.getOldWriteUUID());
            }
            else
            {
                BasicInfo.setCurrentNotifyUUID(basicInfo.getNewNotifyUUID());
                BasicInfo.setCurrentServiceUUID(basicInfo.getNewServiceUUID());
                BasicInfo.setCurrentWriteUUID(basicInfo.getNewWriteUUID());
            }
            SetDeviceImage(resultStr);
            sharedPreferences = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("device",resultStr);
            editor.putString("ble",bleStr);
            // commit writes synchronously, so the values are on disk before the handler returns;
            // onCreate reads them back on the next launch.
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Repeats the listener's BasicInfo setup from the stored values but saves nothing. With an
     * empty stored device, the new UUID set is chosen.
     */
    private void setSelectDevice() {

        BasicInfo basicInfo = new BasicInfo();
        BasicInfo.setCurrentDevice(resultStr);
        BasicInfo.setCurrentBle(bleStr);
        if (resultStr.equals(getString(R.string.nnf_dt_single_channel_grader)))
        {
            BasicInfo.setCurrentNotifyUUID(basicInfo.getOldNotifyUUID());
            BasicInfo.setCurrentServiceUUID(basicInfo.getOldServiceUUID());
            BasicInfo.setCurrentWriteUUID(basicInfo.getOldWriteUUID());
        }
        else
        {
            BasicInfo.setCurrentNotifyUUID(basicInfo.getNewNotifyUUID());
            BasicInfo.setCurrentServiceUUID(basicInfo.getNewServiceUUID());
            BasicInfo.setCurrentWriteUUID(basicInfo.getNewWriteUUID());
        }
    }

}
