/*
 * Main menu screen that shows the chosen device type and its Bluetooth name, and sends taps to the
 * tool screens; most tool screens open only while the shared BleHelper reports a connection.
 * onCreate builds the views, registers a status callback on the BleHelper singleton, and passes
 * the device type and Bluetooth name to SetDeviceInfo, which saves them in the "FirmwareUpdata"
 * preferences. onResume reads those preferences back each time the screen returns. setSelectDevice
 * copies the type and name into BasicInfo statics and picks the UUID set. Serial numbers are
 * burned by writing a "$VALLEDOR,FACTORY,SN," command through WriteHelper, from a QR scan or typed
 * text, and onAscii shows the device's reply in an alert.
 */
package valledor.com.netbasestation.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.BasicInfo;
import valledor.com.netbasestation.utils.LogUtils;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.view.BottomDialog;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

public class MainActivity extends BaseActivity {
    private final static int FILE_CODE = 11;
    /**
     * Request code passed to startActivityForResult for QrActivity; onActivityResult acts only on
     * this code.
     */
    private final static int QR_CODE = 12;
    private final static int ACTIVATION_CODE = 13;
    /**
     * Menu entries. Each is looked up in findView and given its click handler in setListener, so
     * findView must run before setListener.
     */
    private View llSn, ivLeft, llScanble, llUpdate,
            llActivation, llCheckSn, llDeviceInfo,
            llNetBaseStation, llLanguageSelection,
            llApp, llDeviceList, llNetId, llSnLoad;
    /**
     * tvHint comes from the progress dialog's inflated layout, not the activity layout.
     * tvSearchConnect, tvDevice and tvBle are found in onCreate after setListener runs.
     */
    private TextView tvTitle, tvHint,tvDevice,tvBle,tvSearchConnect,bleStateDisplay;
    private ImageView ivBleStatus,carImage;
    /**
     * Shared singleton instance, so the callback added here must be removed in onDestroy.
     */
    private BleHelper bleHelper;
    /**
     * Progress dialog built in onCreate. showHint rewrites its text, progress bars and
     * cancelability, and showErrorAlert dismisses it before showing an error.
     */
    private AlertDialog dialog;
    private ProgressBar pbNoProgress, pbProgress;
    private RxPermissions rxPermissions;
    /**
     * Rebuilt on every showSnAlert call; onCreate uses its own local builder, not this field.
     */
    private AlertDialog.Builder builder;
    private EditText etSn;
    /**
     * Assigned in onCreate as the localized version label plus a fixed suffix, so it stays empty
     * until this activity has been created once.
     */
    public static String BuildTime = "";
    /**
     * resultStr holds the device type name and bleStr the Bluetooth name; the update button and
     * setSelectDevice both test resultStr.
     */
    private String resultStr,bleStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before setListener, because the activation, SN-scan and BLE-scan handlers
        // request permissions through it.
        rxPermissions = new RxPermissions(activity);
        initBle();
        // findView must run before setListener and initToolbar, which attach handlers to the views
        // it finds.
        findView();
        setListener();
        initToolbar();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.view_alert, null);

        dialog = builder.setView(view).create();
        dialog.setCancelable(false);
        // The progress bars and the hint text live inside the dialog view, so they are looked up
        // on view rather than on the activity.
        tvHint = view.findViewById(R.id.tv_hint);
        bleStateDisplay = findViewById(R.id.tv_status_hint);
        pbNoProgress = view.findViewById(R.id.pb_no_progress);
        pbProgress = view.findViewById(R.id.pb_progress);
        BuildTime= getString(R.string.nnf_main_software_version)+"202103171136";
        // These views must be found before SetDeviceInfo writes to them at the end of onCreate.
        tvSearchConnect = findViewById(R.id.tv_search_connect);
        carImage = findViewById(R.id.carImgage);
        tvDevice = findViewById(R.id.tv_device);
        tvBle = findViewById(R.id.tv_ble);

        //这是偏好设置的key
        SharedPreferences sp = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        // The values read here are replaced right after, so onCreate always shows and stores the
        // autopilot type with a fixed two-line Bluetooth name; onResume later reloads whatever
        // SetDeviceInfo saved.
        resultStr = sp.getString("device", "");
        bleStr = sp.getString("ble","");
        //设备名称
        resultStr = getString(R.string.nnf_dt_autopilot);
        //蓝牙名称
        bleStr = "Autopilot_B"+"\n"+"ICEAP-";
        //设备信息
        SetDeviceInfo(resultStr,bleStr);
        //设置设备uuid信息
        setSelectDevice();
    }

    /**
     * A new EditText is made on every call, so etSn always belongs to the dialog that is showing.
     * The text is sent as typed, even when empty, which sends "$VALLEDOR,FACTORY,SN,".
     */
    private void showSnAlert() {
        etSn = new EditText(activity);
        etSn.setHint("请输入SN");
        etSn.setHintTextColor(Color.GRAY);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入SN").setView(etSn).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                WriteHelper.write("$VALLEDOR,FACTORY,SN,"+etSn.getText().toString());
            }
        }).show();
    }

    /**
     * Registers bleStatusCallback, so connection changes update the status icon and SN replies
     * reach onAscii.
     */
    private void initBle() {
        bleHelper = BleHelper.INSTANCE;
        bleHelper.addBleCallback(bleStatusCallback);
    }

        private void setListener() {

        // Device type, net ID, SN load, language and app info open without a connection check; the
        // other entries first test bleHelper.isConnect().
        llDeviceList.setOnClickListener(view -> startActivity(new Intent(activity,DeviceTypeActivity.class)));
        llNetId.setOnClickListener(view -> {
            startActivity(new Intent(activity,NetIdActivity.class));
        });
        llSnLoad.setOnClickListener(view -> {
            startActivity(new Intent(activity,SNLoadActivity.class));
        });
        //设备扫描
        llScanble.setOnClickListener(view -> {
            startBleActivity();
        });
        //固件升级
        llUpdate.setOnClickListener(view -> {
            // Firmware update needs both a live connection and a non-empty device type; each
            // failure shows its own error text.
            if (bleHelper.isConnect()) {
                if(!resultStr.isEmpty()){
                    startActivity(new Intent(activity, FirmwareUpdateActivity.class));
                }else{
                    showErrorAlert(getString(R.string.nnf_main_select_device_type));
                }
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });
        //设备激活
        llActivation.setOnClickListener(view -> {
            if (bleHelper.isConnect()) {
                // Activation needs the camera. If permission is refused, a toast is shown and the
                // screen does not open.
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (granted) {
                                startActivity(new Intent(activity, ActivateActivity.class));
                            } else {
                                LogUtils.showToas(getString(R.string.nnf_main_permission_denied));
                            }
                        });
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });
        //检测SN
        llCheckSn.setOnClickListener(view -> {
            if (bleHelper.isConnect()) {
                startActivity(new Intent(activity, CheckSnActivity.class));
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });
        //设备信息
        llDeviceInfo.setOnClickListener(view -> {
            if (bleHelper.isConnect()) {
                startActivity(new Intent(activity, DeviceInfoActivity.class));
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });
        //网络基站
        llNetBaseStation.setOnClickListener(view -> {
            if (bleHelper.isConnect()) {
                startActivity(new Intent(activity, NetBaseStationActivity.class));
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });
        //语言选择
        llLanguageSelection.setOnClickListener(view -> {
            startActivity(new Intent(activity,LanguageActivity.class));
        });
        //软件
        llApp.setOnClickListener(view ->startActivity(new Intent(activity, AppInfoActivity.class)));
        //烧录SN
        llSn.setOnClickListener(view -> {
            // SN burning offers cancel, QR scan or manual entry in a bottom sheet. Each choice
            // dismisses the sheet before it acts.
            if (bleHelper.isConnect()) {
                BottomDialog dialog = new BottomDialog(activity);
                View dialogView = View.inflate(activity, R.layout.view_bottom_dialog, null);
                View llCancel = dialogView.findViewById(R.id.ll_cancel);
                View llScan = dialogView.findViewById(R.id.ll_scan);
                View llManual = dialogView.findViewById(R.id.ll_manual);

                dialog.setContentView(dialogView);
                dialog.show();

                llCancel.setOnClickListener(view2 -> {
                    dialog.dismiss();
                });
                llScan.setOnClickListener(view3 -> {
                    dialog.dismiss();
                    rxPermissions.request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) {
                                    // The scan result comes back through onActivityResult, keyed
                                    // by QR_CODE.
                                    startActivityForResult(new Intent(activity, QrActivity.class), QR_CODE);
                                } else {
                                    LogUtils.showToas(getString(R.string.nnf_main_permission_denied));
                                }
                            });
                });
                llManual.setOnClickListener(view4 -> {
                    dialog.dismiss();
                    // Manual entry builds a fresh input dialog each time.
                    showSnAlert();
                });
            } else {
                showErrorAlert(getString(R.string.nnf_main_device_not_connected));
            }
        });

    }

    /**
     * Must run after setContentView, since every lookup is in the activity layout.
     */
    private void findView() {

        llSn = findViewById(R.id.btn_sn);

        ivBleStatus = findViewById(R.id.iv_ble_status);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        llScanble = findViewById(R.id.ll_scan_ble);
        llUpdate = findViewById(R.id.ll_update);
        llActivation = findViewById(R.id.ll_activation);
        llCheckSn = findViewById(R.id.ll_check_sn);
        llDeviceInfo = findViewById(R.id.ll_device_info);
        llDeviceList = findViewById(R.id.ll_device_type);
        llNetId =  findViewById(R.id.ll_net_id);
        llNetBaseStation = findViewById(R.id.ll_net_base_station);
        llSnLoad = findViewById(R.id.ll_sn_load);
        llLanguageSelection = findViewById(R.id.ll_language_selection);
        llApp = findViewById(R.id.ll_app);
    }

    //打开蓝牙设备界面
    private void startBleActivity() {
        // RxPermissions emits true only when all three permissions are granted. If any one is
        // refused, nothing opens and no message is shown.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        startActivity(new Intent(activity, BleConnectActivity.class));
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //这是偏好设置的key
        SharedPreferences sp = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        // Reloaded on every return to the screen, so a type chosen on another screen that writes
        // these keys shows here.
        resultStr = sp.getString("device", "");
        bleStr = sp.getString("ble","");
        SetDeviceInfo(resultStr,bleStr);
        // Reads a static status string kept by BleConnectActivity. Only an exact match with the
        // localized success text is shown; any other value clears the label.
        if(BleConnectActivity.bleStateDis.equals(getString(R.string.nnf_main_connection_successful))){
            bleStateDisplay.setText(getString(R.string.nnf_main_connection_successful));
        }else{
            bleStateDisplay.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed before disconnecting, so this activity's callback is no longer
        // registered when the link is dropped.
        bleHelper.removeBleCallback(bleStatusCallback);
        bleHelper.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QR_CODE results are handled; other request codes are ignored. On RESULT_OK, data
        // must hold the "REQUEST" extra. For example, a scan of ABC123 sends
        // "$VALLEDOR,FACTORY,SN,ABC123".
        if (requestCode == QR_CODE && resultCode == RESULT_OK) {
            WriteHelper.write("$VALLEDOR,FACTORY,SN," + data.getStringExtra("REQUEST"));
        }

    }

    /**
     * Wrapped in runOnUiThread so it can be called from BLE callbacks as well as click handlers.
     * It dismisses the progress dialog first, so the two dialogs do not stack.
     */
    private void showErrorAlert(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                new AlertDialog.Builder(activity).setMessage(msg)
                        .setPositiveButton("确定", null).show();
            }
        });
    }

    /**
     * The two int arguments are View visibility constants such as View.VISIBLE or View.GONE,
     * applied to the indeterminate and the determinate progress bar.
     */
    private void showHint(final String msg, final int pbNoVisibleOrGone, final int pbVisibleOrGone,
                          final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvHint.setText(msg);
                pbNoProgress.setVisibility(pbNoVisibleOrGone);
                pbProgress.setVisibility(pbVisibleOrGone);
                dialog.setCancelable(cancelable);
            }
        });
    }

    /**
     * Registered on the shared BleHelper in initBle and removed in onDestroy.
     */
    BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {

        @Override
        public void onDisConnect(boolean isActiveDisConnected) {
            super.onDisConnect(isActiveDisConnected);
            // Any disconnect, whether requested by this side or not, shows the disconnected icon.
            setBleStatusUi(false);
        }

        @Override
        public void onNotifySuccess() {
            super.onNotifySuccess();
            // The connected icon appears only once notifications are set up, not at the moment the
            // link connects.
            setBleStatusUi(true);
        }

        @Override
        public void onAscii(String ascii) {
            super.onAscii(ascii);
            String tip = "";
            // Only messages containing "SN" are handled. Field 3 holds the result and field 4 the
            // serial; for example, fields "...,OK,X1" show "烧录成功,序列号: X1".
            String[] array = Utils.dataToArray(ascii);
            if (ascii.contains("SN")) {
                // Any value other than ERROR or OK leaves tip empty, and an alert with no message
                // is still shown.
                if (array[3].equals("ERROR")) {
                    tip = "烧录失败";
                } else if (array[3].equals("OK")) {
                    tip = "烧录成功,序列号: " + array[4];
                }
                new AlertDialog.Builder(activity).setMessage(tip).setPositiveButton("确定", null).show();
            }
        }
    };

    /**
     * Swaps the toolbar Bluetooth icon between the connected and disconnected drawables.
     */
    private void setBleStatusUi(boolean isConnect) {
        if (isConnect) {
            ivBleStatus.setImageDrawable(getResources().getDrawable(R.drawable.ble_connect));
        } else {
            ivBleStatus.setImageDrawable(getResources().getDrawable(R.drawable.ble_disconnect));
        }
    }

    private void initToolbar() {
        tvTitle.setText(getString(R.string.nnf_main_binghe_navigation));
        // The left toolbar icon closes this screen.
        ivLeft.setOnClickListener(view -> finish());
    }

    /**
     * 设置设备信息
     * @param  device 蓝牙设备类型
     */
    void SetDeviceInfo(String device,String ble){
        // An empty type shows the prompt to choose a device type; any other value shows the
        // search-and-connect text.
        if(TextUtils.isEmpty(device)){
            tvSearchConnect.setText(getString(R.string.nnf_main_select_device_type));
        }else{
            tvSearchConnect.setText(getString(R.string.nnf_main_search_connect));
        }
        //图标
        if(device.equals("便携基站") || device.equals("Portable base station")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_base_device));
            device=getString(R.string.nnf_dt_portable_base_station);
        }else if(device.equals("便携网络基站") || device.equals("Portable network base station")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_base_device));
            device=getString(R.string.nnf_dt_portable_net_base_station);
        }else if(device.equals("网络基站") || device.equals("network base station")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_net_base_station_device));
            device=getString(R.string.nnf_dt_net_base_station);
        }else if(device.equals("双通道平地仪控制器") || device.equals("Dual channel grader controller")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_new_pingdi_device));
            device=getString(R.string.nnf_dt_dual_channel_grader);
        }else if(device.equals("单通道平地仪控制器") || device.equals("Single channel grader controller")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_old_pingdi_device));
            device=getString(R.string.nnf_dt_single_channel_grader);
        }else if(device.equals("智能平地仪控制器") || device.equals("Intelligent grader controller")){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_pingdi_device));
            device=getString(R.string.nnf_dt_intelligent_grader);
        }else if((device.equals("自动驾驶仪控制器") || device.equals("Autopilot controller"))){
            carImage.setImageDrawable(getResources().getDrawable(R.mipmap.main_auto_device));
            device=getString(R.string.nnf_dt_autopilot);
        }

        //偏好设置
        SharedPreferences spa = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spa.edit();
        editor.putString("device", device);
        editor.putString("ble", ble);
        // commit writes synchronously, so onResume and other screens read the new values at once.
        editor.commit();

        tvDevice.setText(device);
        tvBle.setText(ble);
    }

    //选择设备的种类
    //设置当前设备实体类里面的数据
    private void setSelectDevice(){
        // The instance is used only to read the old and new UUID getters; the current values are
        // set through static setters.
        BasicInfo device = new BasicInfo();
        BasicInfo.setCurrentDevice(resultStr);
        BasicInfo.setCurrentBle(bleStr);

        // Only the single-channel grader uses the old UUID set; every other type, including the
        // autopilot string set in onCreate, gets the new set. The comparison uses the localized
        // string, so it matches the names SetDeviceInfo stores.
        if(resultStr.equals(getString(R.string.nnf_dt_single_channel_grader))){
            BasicInfo.setCurrentNotifyUUID(device.getOldNotifyUUID());
            BasicInfo.setCurrentServiceUUID(device.getOldServiceUUID());
            BasicInfo.setCurrentWriteUUID(device.getOldWriteUUID());
        }else{
            BasicInfo.setCurrentNotifyUUID(device.getNewNotifyUUID());
            BasicInfo.setCurrentServiceUUID(device.getNewServiceUUID());
            BasicInfo.setCurrentWriteUUID(device.getNewWriteUUID());
        }
    }
}
