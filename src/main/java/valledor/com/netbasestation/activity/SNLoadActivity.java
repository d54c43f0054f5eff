/*
 * Writes a serial number to the device: the user types it or scans it from a QR code, and confirm
 * sends it in a FACTORY SN command through WriteHelper. No reply callback is registered here, and
 * a scanned code goes into the field whole rather than being cut to its last 8 characters as on
 * the net id screen.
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

import com.tbruyelle.rxpermissions.RxPermissions;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.LogUtils;

/**
 * 写入SN
 */

public class SNLoadActivity extends BaseActivity {
    /**
     * Request code that links the scan started in initScan to onActivityResult.
     */
    private static final int QR_CODE = 12;
    private EditText numEdit;
    private String snNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_load);
        initToolbar();
        initConfirmBt();
        initEditNum();
        initScan();
    }

    private void initToolbar() {
        TextView tvTitle = findViewById(R.id.tv_title);
        View ivLeft = findViewById(R.id.iv_left);
        tvTitle.setText("SN烧录");
        ivLeft.setOnClickListener(v -> {
            this.finish();
        });
    }

    private void initConfirmBt() {
        Button confirmBt = findViewById(R.id.tv_confirm);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at press time, so a scanned value counts only while it is
                // still in the field.
                snNum = numEdit.getText().toString();
                // For example, 12345 gives "$VALLEDOR,FACTORY,SN,12345".
                WriteHelper.write("$VALLEDOR,FACTORY,SN," + snNum);
            }
        });
    }

    private void initEditNum() {
        numEdit = findViewById(R.id.edit_net_id);
        // The number input type gives a digit keyboard.
        numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears the previous number.
                numEdit.setText("");
            }
        });
    }

    private void initScan() {
        ImageView scanImage = findViewById(R.id.scan_image);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is requested before each scan; when refused, a toast says the
                // camera cannot open.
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
            String request = data.getStringExtra("REQUEST");
            // The scanned text replaces the field content in full; snNum is only set when confirm
            // is pressed.
            numEdit.setText(request);
        }
    }
}
