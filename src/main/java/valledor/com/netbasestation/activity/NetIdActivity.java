/*
 * Lets the user set a base station's net id by typing it or scanning a QR code, and sends it in a
 * SETP900 command through WriteHelper. The id last typed or scanned is kept in netid, and the
 * BleHelper callback shows a success toast when a reply containing P900 carries that same id as
 * its fourth element. The callback is registered in onCreate and removed in onDestroy because
 * BleHelper.INSTANCE is shared.
 */
package valledor.com.netbasestation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.LogUtils;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

/**
 * NetId 设置界面
 */

public class NetIdActivity extends BaseActivity {
    private BleHelper bleHelper;
    /**
     * Request code that pairs the scan started in initScan with its result in onActivityResult.
     */
    private static final int QR_CODE = 12;
    private EditText numEdit;
    /**
     * Holds the id last sent or scanned; the reply check compares against it, so a reply carrying
     * another id shows no toast.
     */
    private String netid;
    BleStatusCallBackImpl bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String data) {
            super.onAscii(data);
            String[] strings = Utils.dataToArray(data);
            if (data.contains("P900")) {
                // strings[3] is the fourth element returned by Utils.dataToArray; it must equal
                // netid exactly.
                if (strings[3].equals(netid)) {
                    showToast("设置成功");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_id);
        initToolbar();
        initConfirmBt();
        initEditNum();
        initScan();
        bleHelper = BleHelper.INSTANCE;
        bleHelper.addBleCallback(bleStatusCallback);

    }

    private void initToolbar() {
        TextView tvTitle = findViewById(R.id.tv_title);
        View ivLeft = findViewById(R.id.iv_left);
        tvTitle.setText("基站SN");
        ivLeft.setOnClickListener(v -> {
            this.finish();
        });
    }

    private void initConfirmBt() {
        Button confirmBt = findViewById(R.id.tv_confirm);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netid = numEdit.getText().toString();
                // For example, id 12345678 gives "$VALLEDOR,SETP900,0,12345678,0". The field text is
                // read again here, so it overrides any scanned value.
                WriteHelper.write("$VALLEDOR,SETP900,0," + netid + ",0");
            }
        });
    }

    private void initEditNum() {
        numEdit = findViewById(R.id.edit_net_id);
        // The number input type brings up a digit keyboard for the id.
        numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears it, so a new id can be typed without deleting the old
                // one first.
                numEdit.setText("");
            }
        });
    }

    private void initScan() {
        ImageView scanImage = findViewById(R.id.scan_image);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is asked before each scan; the QrActivity result comes back to
                // onActivityResult under QR_CODE.
                new RxPermissions(activity)
                        .request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (granted) { // 在android 6.0之前会默认返回true
                                startActivityForResult(new Intent(activity, QrActivity.class), QR_CODE);
                            } else {
                                LogUtils.showToas("权限被拒绝,无法打开相机扫描");
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QR_CODE && resultCode == Activity.RESULT_OK) {
            // The scanned text arrives in the REQUEST extra.
            String request = data.getStringExtra("REQUEST");
            // Keeps only the last 8 characters: "ABC0012345678" gives "12345678"; a shorter code is
            // kept whole. The scan result must be non-null.
            request = request.substring(Math.max(0, request.length() - 8), request.length());
            netid = request;
            numEdit.setText(netid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared BleHelper from calling this callback after the screen is gone.
        bleHelper.removeBleCallback(bleStatusCallback);
    }

    private void showToast(String string) {
        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
    }
}
