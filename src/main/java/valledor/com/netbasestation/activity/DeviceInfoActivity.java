/*
 * Lists device details gathered over BLE, and shows a tapped row's value as a one-dimensional
 * barcode in a dialog. onCreate registers a BLE callback, writes query commands, and builds a
 * table from firmware type codes to labels. As replies arrive, the callback adds rows: model,
 * serial and activation from the VERSION reply, the UID inserted before activation, and one row
 * per code/version pair from the FWVER reply. The build time shown comes from
 * MainActivity.BuildTime. The callback is removed in onDestroy.
 */
package valledor.com.netbasestation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.adapter.DeviceInfoAdapter;
import valledor.com.netbasestation.bean.DeviceInfo;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.view.QRCodeUtil;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class DeviceInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView tvTitle, buildTimeText;
    private View ivLeft;
    private DeviceInfoAdapter deviceInfoAdapter;
    /**
     * Backing list shared with deviceInfoAdapter. The BLE callback changes it and then notifies
     * the adapter.
     */
    private ArrayList<DeviceInfo> deviceInfos;
    /**
     * Maps firmware type codes to row labels. The 0x100 bit marks the boot entry for a code; for
     * example, 2 | 0x100 = 258 maps to the display boot label.
     */
    private TreeMap<Integer, String> treeMap;
    private BleHelper bleHelper;
    private Bitmap bitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        findview();
        initToolbar();
        initRecView();

        bleHelper = BleHelper.INSTANCE;
        // Registered before the query commands are written, so the replies reach this callback.
        bleHelper.addBleCallback(bleStatusCallback);

        //获取机器型号与序列号
        WriteHelper.write("$VALLEDOR,CONNECT,0");
        WriteHelper.write("$VALLEDOR,FACTORY,GETVER");
        //获取机身UID
        WriteHelper.write("$VALLEDOR,FACTORY,GETUID");
        WriteHelper.write("$VALLEDOR,FACTORY,GETFWVER");

        // Codes 1, 3 and 5 map to controller labels, and codes 2, 4 and 6 map to display labels.
        // Each code has a boot entry at code | 0x100, such as 1 | 0x100 = 257. Codes not in the
        // table appear as unknown.
        treeMap = new TreeMap<>();
        treeMap.put(1, getString(R.string.nnf_di_controller_application));
        treeMap.put(1 | 0x100, getString(R.string.nnf_di_controller_boot));
        treeMap.put(2, getString(R.string.nnf_di_display_application));
        treeMap.put(2 | 0x100, getString(R.string.nnf_di_display_boot));

        treeMap.put(3, getString(R.string.nnf_di_controller_application));
        treeMap.put(3 | 0x100, getString(R.string.nnf_di_controller_boot));
        treeMap.put(4, getString(R.string.nnf_di_display_application));
        treeMap.put(4 | 0x100, getString(R.string.nnf_di_display_boot));

        treeMap.put(5, getString(R.string.nnf_di_controller_application));
        treeMap.put(5 | 0x100, getString(R.string.nnf_di_controller_boot));
        treeMap.put(6, getString(R.string.nnf_di_display_application));
        treeMap.put(6 | 0x100, getString(R.string.nnf_di_display_boot));

        buildTimeText.setText(MainActivity.BuildTime);//版本构建时间
    }

    private void initRecView() {
        deviceInfos = new ArrayList<>();
        deviceInfoAdapter = new DeviceInfoAdapter(R.layout.item_device_info, deviceInfos, activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(deviceInfoAdapter);
        // The tapped row's value is encoded as a one-dimensional barcode. If encoding throws
        // WriterException, the stack trace is printed and no dialog appears.
        deviceInfoAdapter.setOnItemClickListener((adapter, view, position) -> {
            try {
                bitmap = QRCodeUtil.CreateOneDCode(deviceInfos.get(position).getInfoValue());
                View pView = View.inflate(activity, R.layout.dialog_code, null);
                ImageView iv = pView.findViewById(R.id.iv);
                iv.setImageBitmap(bitmap);
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(pView);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The dialog spans the full screen width, with its height taken from the dp150
                // dimension.
                lp.width = getResources().getDisplayMetrics().widthPixels;
                lp.height = getResources().getDimensionPixelSize(R.dimen.dp150);
                window.setAttributes(lp);
                dialog.show();
            } catch (WriterException e) {
                e.printStackTrace();
            }
        });
    }

    private void findview() {
        recyclerView = findViewById(R.id.recyclerView);
        buildTimeText = findViewById(R.id.build_time);
    }

    private void initToolbar() {
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle.setText(getString(R.string.nnf_di_device_info));
        ivLeft.setOnClickListener(v -> finish());
    }

    BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String information) {
            super.onAscii(information);
            String[] str = Utils.dataToArray(information);
            if (information.contains("VERSION")) {
                // The serial label gets a prefix from the saved "device" preference, or no prefix
                // when that preference is unset.
                SharedPreferences sharedPreferences = getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
                String selectDevice = sharedPreferences.getString("device", "");
                // The VERSION reply adds rows in order: model from field 2, serial from field 3,
                // then activation from field 7. OPEN means permanent activation; any other value
                // is seconds times 1000.
                deviceInfos.add(new DeviceInfo(getString(R.string.nnf_di_machine_model), str[2]));
                deviceInfos.add(new DeviceInfo(selectDevice + getString(R.string.nnf_di_machine_serial_number) + ":", str[3]));
                if (str[7].equals("OPEN")) {
                    deviceInfos.add(new DeviceInfo(getString(R.string.nnf_di_activation_info), getString(R.string.nnf_di_permanent_activation)));
                } else {
                    String dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(Long.parseLong(str[7]) * 1000));
                    deviceInfos.add(new DeviceInfo(getString(R.string.nnf_di_activation_info), dateTime));
                }
            } else if (information.contains("UID")) {
                // The UID goes in at index 2, between the serial row and the activation row. It is
                // added only if the VERSION rows already exist; a UID reply that arrives first is
                // dropped.
                if (deviceInfos.size() != 0) {
                    deviceInfos.add(2, new DeviceInfo(getString(R.string.nnf_di_hardware_uid), str[2]));
                }
            } else if (information.contains("FWVER")) {
                // From field 2 on, each even index holds a type code and the next field holds its
                // version. For example, fields 1, A, 257, B give rows labelled controller
                // application with A and controller boot with B.
                for (int i = 2; i < str.length; i++) {
                    if (i % 2 == 0) {
                        int keys = Integer.parseInt(str[i]);
                        String typeName = treeMap.get(keys);
                        if (TextUtils.isEmpty(typeName)) {
                            typeName = getString(R.string.nnf_di_unknown);
                        }
                        try {
                            // If the last code has no version field, the index error is caught and
                            // only that row is skipped.
                            deviceInfos.add(new DeviceInfo(typeName, str[i + 1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The list is refreshed after every reply, even one that matched no branch.
            deviceInfoAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps later replies from changing this screen's list after it is
        // destroyed.
        bleHelper.removeBleCallback(bleStatusCallback);
    }
}
