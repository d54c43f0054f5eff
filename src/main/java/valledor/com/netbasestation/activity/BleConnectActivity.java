/*
 * Scans for Bluetooth LE devices through the shared BleHelper singleton and lists them. When the
 * user picks one, it connects to it. After notifications succeed it opens FirmwareUpdateActivity
 * and adds the device to a history list that is saved with ObjectSaveUtils under "oldbledevice". A
 * Timer redraws a status line every 300 ms from displayText, which scan actions, taps and BLE
 * callbacks overwrite. The type string saved under "ble" in the "FirmwareUpdata" preferences
 * decides which device names are accepted. A radio group switches between the scan list and the
 * history list.
 */
package valledor.com.netbasestation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.adapter.ScanBleAdapter;
import valledor.com.netbasestation.adapter.HistoryBleAdapter;
import valledor.com.netbasestation.utils.BasicInfo;
import valledor.com.netbasestation.utils.ObjectSaveUtils;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;
import j.m.jblelib.ble.data.BleDevice;
import j.m.jblelib.ble.failmsg.FailMsg;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙连接
 */
public class BleConnectActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener ,BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Last status text, public and static so it outlives this activity: reset to "" in onCreate,
     * set to the success text on notify, and set to displayText in onDestroy.
     */
    public static String bleStateDis = "";
    private View ivLeft;
    private TextView tvTitle;
    private TextView tvStatusHit;
    private RecyclerView recyclerView;
    private View ref;

    private ScanBleAdapter scanBleAdapter;
    /**
     * Backing list of scanAdapter. It holds one entry per MAC, with devices of the accepted type
     * placed at the front.
     */
    private ArrayList<BleDevice> bleDevices;
    /**
     * Saved history of devices that reached onNotifySuccess. It backs historyBleAdapter and is
     * saved again as a whole list.
     */
    private ArrayList<BleDevice> oldbleDevices;
    private BleHelper bleHelper;
    /**
     * Device picked by the last tap or long press; onNotifySuccess uses its MAC to decide whether
     * to add it to history.
     */
    private BleDevice bleDevice;
    private AlertDialog connectingDialog;
    /**
     * Request code compared in onActivityResult; only a RESULT_OK reply with this code restarts
     * the scan.
     */
    private int OPEN_BLE = 10;//打开蓝牙code
    Timer textTimer = new Timer();

    private String bleStateTextConnect;
    private String bleStateTextScan;
    private String bleStateSuccess;
    private String bleStateFail;
    private RadioGroup rg;
    private RecyclerView recyclerView2;
    private HistoryBleAdapter historyBleAdapter;
    ImageView deviceImage;
    private TextView tvSearchConnect;
    private TextView tvBle;
    /**
     * Accepted type string. Names are matched with contains, so any substring of it passes; when
     * it is empty, every non-empty name fails.
     */
    private String bleStr;
    private String resultStr;

    BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onScanRequest(BleDevice bleDevice) {
            super.onScanRequest(bleDevice);
            String macNew = bleDevice.getMac();
            String name = bleDevice.getName();
            int rssi = bleDevice.getRssi();
            for (BleDevice ble : bleDevices) {
                if (ble.getMac().equals(macNew)) {
                    return;
                }
            }
            boolean matchesType=false;
            if(name!=null){
                // Removes CR, LF and all whitespace before matching. Only a matching device keeps
                // this cleaned name; other devices keep the name as reported.
                name = name.replaceAll("[\r\n\\s]", "");
                if (bleStr.contains(name)) {
                    matchesType=true;
                } else {
                    // The regex strips one trailing "-digits" suffix: "ABC-12" gives "ABC", and a
                    // name without a suffix comes back unchanged. A name that is only a suffix,
                    // such as "-7", gives an empty array, hence the length check.
                    String[] temp = name.split("-\\d+$");
                    if (temp.length != 0&&bleStr.contains(temp[0])) {
                       matchesType=true;
                    }
                }
            }
            // Each new matching device goes to index 0, so the latest match shows first, while
            // other devices are appended at the end.
            if (matchesType) {
                BleDevice newBleDevice = new BleDevice(name, macNew, rssi, bleDevice.getScanRecord());
                bleDevices.add(0,newBleDevice);
            } else {
                BleDevice newBleDevice = new BleDevice(bleDevice.getName(), macNew, rssi, bleDevice.getScanRecord());
                bleDevices.add(newBleDevice);
            }
            scanBleAdapter.notifyDataSetChanged();
        }

        @Override
        public void onConnectFail(FailMsg failMsg) {
            super.onConnectFail(failMsg);
            connectFail();
        }

        @Override
        public void onDisConnect(boolean initiative) {
            super.onDisConnect(initiative);
            connectFail();
        }

        @Override
        public void onNotifySuccess() {
            super.onNotifySuccess();
            connectingDialog.dismiss();
            displayText = bleStateSuccess;
            bleStateDis = displayText;
            Intent intent = new Intent(activity, FirmwareUpdateActivity.class);
            startActivity(intent);
            for (BleDevice ble : oldbleDevices) {
                if (ble.getMac().equals(bleDevice.getMac())) {

                    return;
                }
            }
            oldbleDevices.add(bleDevice);
            // Saves the whole history list each time a new device is added.
            ObjectSaveUtils.saveObject(activity, "oldbledevice", oldbleDevices);
        }
    };
    /**
     * Status text shared by the callbacks and textTask. textTask compares it with equals against
     * the scanning and connecting strings.
     */
    String displayText = "";
    String disPlayNowText = "";
    /**
     * Toggles between 0 and 1 on each tick to make the ellipsis blink.
     */
    int numFlag = 0;
    /**
     * Runs on the Timer's background thread, so the view work is posted to the UI thread.
     */
    TimerTask textTask = new TimerTask() {
        public void run() {
            try {
                BleConnectActivity.this.runOnUiThread(new Runnable() { // 更改UI要用
                    @Override
                    public void run() {
                        // While scanning or connecting, the line alternates every 300 ms, for
                        // example "Scanning", then "Scanning...", then "Scanning" again. Any other
                        // text is shown unchanged.
                        if (displayText.equals(bleStateTextConnect) || displayText.equals(bleStateTextScan)) {
                            if (numFlag == 0) {
                                disPlayNowText = displayText;
                                numFlag = 1;
                            } else {
                                disPlayNowText = displayText + "...";
                                numFlag = 0;
                            }
                        } else {
                            disPlayNowText = displayText;
                        }
                        // This runs already on the UI thread, so runOnUiThread executes the
                        // setText at once rather than queuing it.
                        BleConnectActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                tvStatusHit.setText(disPlayNowText);
                            }
                        });
                    }
                });
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        bleStateTextConnect = getString(R.string.nnf_sd_connecting);
        bleStateTextScan = getString(R.string.nnf_sd_scanning);
        bleStateFail = getString(R.string.nnf_sd_connection_fail);
        bleStateSuccess = getString(R.string.nnf_sd_connection_successful);
        // getObject returns null when nothing was saved, and the null check replaces it with an
        // empty list.
        oldbleDevices = (ArrayList<BleDevice>) ObjectSaveUtils.getObject(activity, "oldbledevice");
        if (oldbleDevices == null) {
            oldbleDevices = new ArrayList<>();
        }
        // "device" chooses the label and image in SetDeviceInfo, and "ble" is the accepted type
        // string. Both default to "".
        SharedPreferences sp = getSharedPreferences("FirmwareUpdata", MODE_PRIVATE);
        resultStr = sp.getString("device", "");
        bleStr = sp.getString("ble", "");
        findView();
        initRef();
        initToolbar();
        initRecycleViewAndRef();
        // First run immediately, then every 300 ms.
        textTimer.schedule(textTask, 0, 300);
        initBle();
        connectingDialog = new AlertDialog.Builder(activity).setView(R.layout.view_alert).create();
        connectingDialog.setCancelable(false);
        // Clears the status left over from an earlier instance.
        bleStateDis = "";

    }

    private void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        ref = findViewById(R.id.ll_ref);
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        tvStatusHit = findViewById(R.id.tv_status_hint);
        rg = findViewById(R.id.rg);
        recyclerView2 = findViewById(R.id.recyclerView2);
        // rb1 shows the history list and rb2 shows the scan list; any other id changes nothing.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        recyclerView.setVisibility(View.GONE);
                        recyclerView2.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb2:
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView2.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    /**
     * Sets up the singleton with the service, notify and write UUIDs from BasicInfo. It drops any
     * existing link before registering this callback, then scans only if Bluetooth is already on;
     * otherwise it shows a toast.
     */
    private void initBle() {
        BasicInfo basicInfo = new BasicInfo();
        BleHelper.INSTANCE.init(activity, basicInfo.getCurrentServiceUUID(), basicInfo.getCurrentNotifyUUID(), basicInfo.getCurrentWriteUUID(), true);
        tvSearchConnect = findViewById(R.id.tv_search_connect);
        deviceImage = findViewById(R.id.iv_log);
        tvBle = findViewById(R.id.tv_ble);
        // Needs the three views found just above.
        SetDeviceInfo(resultStr, bleStr);
        bleHelper = BleHelper.INSTANCE;
        bleHelper.disconnect();
        bleHelper.addBleCallback(bleStatusCallback);
        if (bleHelper.bleIsOpen()) {
            scan();
        } else {
            Toast.makeText(activity, getString(R.string.nnf_sd_turn_on_bluetooth), Toast.LENGTH_SHORT).show();
        }
    }

    private void initRecycleViewAndRef() {
        bleDevices = new ArrayList<>();
        scanBleAdapter = new ScanBleAdapter(R.layout.item_device, bleDevices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(scanBleAdapter);
        scanBleAdapter.setOnItemClickListener(this);
        scanBleAdapter.setOnItemLongClickListener(this);
        historyBleAdapter = new HistoryBleAdapter(R.layout.item_device, oldbleDevices);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        recyclerView2.setAdapter(historyBleAdapter);
        // Applies the same name check as onItemClick, but to history entries. An accepted entry is
        // connected by MAC and becomes bleDevice.
        historyBleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String name = oldbleDevices.get(position).getName();
                if (name != null) {
                    String[] temp = name.split("-\\d+$");
                    if (bleStr.contains(name) || temp.length != 0 && bleStr.contains(temp[0])) {
                        cancelScan();
                        connect(oldbleDevices.get(position).getMac());
                        displayText = bleStateTextConnect;
                        bleDevice = oldbleDevices.get(position);
                    } else {
                        showToast(getString(R.string.nnf_sd_device_type_error));
                    }
                } else {
                    showToast(getString(R.string.nnf_sd_device_type_error));
                }

            }
        });
    }

    private void initRef() {
        // Clears the scan results first so the MAC dedup in onScanRequest accepts previously found
        // devices again.
        ref.setOnClickListener((v) -> {
            bleDevices.clear();
            scanBleAdapter.notifyDataSetChanged();
            scan();
        });
    }

    private void initToolbar() {
        tvTitle.setText(getString(R.string.nnf_sd_search_device));
        ivLeft.setOnClickListener((v) -> finish());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        String name = bleDevices.get(position).getName();
        if (name != null) {
            String[] temp = name.split("-\\d+$");
            // The connection is only started when the name, or the name without its "-digits"
            // suffix, occurs in the stored type string; a null name is always rejected. A name
            // made only of such a suffix, like "-12", yields an empty array.
            if (bleStr.contains(name) || temp.length != 0 && bleStr.contains(temp[0])) {
                cancelScan();
                connect(bleDevices.get(position).getMac());
                displayText = bleStateTextConnect;
                bleDevice = bleDevices.get(position);
            } else {
                showToast(getString(R.string.nnf_sd_device_type_error));
            }
        } else {
            showToast(getString(R.string.nnf_sd_device_type_error));
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        cancelScan();
        connect(bleDevices.get(position).getMac());
        displayText = bleStateTextConnect;
        bleDevice = bleDevices.get(position);
        return true;
    }

    private void scan() {
        // Sets the status before scanning so the blinking scan text starts on the next tick.
        displayText = bleStateTextScan;
        bleHelper.startScan();
    }

    private void connect(String address) {
        // Scanning stops before each connection attempt, including the one from the history list.
        cancelScan();
        bleHelper.connect(address);
    }

    private void cancelScan() {
        bleHelper.stopScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        textTask.cancel();
        textTimer.cancel();
        bleHelper.removeBleCallback(bleStatusCallback);
        bleStateDis = displayText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts the scan only when the OPEN_BLE request comes back with RESULT_OK; other
        // results are ignored.
        if (requestCode == OPEN_BLE && resultCode == RESULT_OK) {
            scan();
        }
    }

    private void connectFail() {
        // Overwrites any scanning or connecting text with the failure text, which stops the dot
        // animation.
        displayText = bleStateFail;
        connectingDialog.dismiss();
    }

    private void showToast(String mes) {
        Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
    }

    /**
     * The label depends only on whether deviceStr is empty. The image is chosen by an exact match
     * with a localized type name; both portable types share one image, and an unknown type leaves
     * the image unchanged.
     */
    void SetDeviceInfo(String deviceStr, String bleStr) {
        if (TextUtils.isEmpty(deviceStr)) {
            tvSearchConnect.setText(getString(R.string.nnf_main_select_device_type));
        } else {
            tvSearchConnect.setText(getString(R.string.nnf_main_search_connect));
        }
        tvBle.setText(bleStr);
        if (deviceStr.equals(getString(R.string.nnf_dt_portable_base_station))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_base_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_portable_net_base_station))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_base_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_net_base_station))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_net_base_station_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_dual_channel_grader))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_pingdi_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_single_channel_grader))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_old_pingdi_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_intelligent_grader))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_pingdi_device));
        } else if (deviceStr.equals(getString(R.string.nnf_dt_autopilot))) {
            deviceImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_auto_device));
        }
    }


}
