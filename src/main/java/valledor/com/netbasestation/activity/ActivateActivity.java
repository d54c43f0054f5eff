/*
 * Lets the user enter a six-group activation key, by typing it or by scanning a QR code, and sends
 * it out as a factory KEY command. The device's reply is shown in a dialog. A key travels from the
 * edit text, or from QrActivity's result, through isValidKey to send. The reply arrives later
 * through rxBleDeviceObserver, which is registered in onCreate and removed in onDestroy.
 */
package valledor.com.netbasestation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.utils.LogUtils;
import valledor.com.netbasestation.utils.Utils;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivateActivity extends BaseActivity {

    private View qr;
    private TextView tvTitle;
    private View ivLeft;
    private EditText et;
    private View llConfirm;
    /**
     * Request code that ties the QrActivity result back to this screen in onActivityResult.
     */
    private int ACTIVATION_CODE = 13;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        qr = findViewById(R.id.iv_qr);
        tvTitle = findViewById(R.id.tv_title);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle.setText(getString(R.string.nnf_ak_activation_key));
        et = findViewById(R.id.et);
        llConfirm = findViewById(R.id.ll_confirm);
        qr.setOnClickListener(v -> startActivityForResult(new Intent(activity, QrActivity.class), ACTIVATION_CODE));
        llConfirm.setOnClickListener(v -> {
            if (isValidKey(et.getText().toString())) {
                send(et.getText().toString());
            }
        });
        // Paired with removeBleCallback in onDestroy; without that, the callback, which refers to
        // this activity, would stay registered with the shared BleHelper after the screen closes.
        BleHelper.INSTANCE.addBleCallback(rxBleDeviceObserver);
        ivLeft.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleHelper.INSTANCE.removeBleCallback(rxBleDeviceObserver);
    }

    BleStatusCallBackImpl rxBleDeviceObserver = new BleStatusCallBackImpl() {


        @Override
        public void onAscii(@org.jetbrains.annotations.Nullable String msg) {
            super.onAscii(msg);
            // Replies are split into fields. Field 3 holds the status (INVALID, ERROR, OK or
            // anything else), and on OK, field 4 holds either OPEN or an expiry time.
            String[] ss = Utils.dataToArray(msg);
            // Only messages containing KEY are handled; other ASCII replies are ignored here.
            if (msg.contains("KEY")) {
                String s;
                if (ss[3].equals("INVALID")) {
                    //无效的密钥
                    s = getString(R.string.nnf_ak_invalid_key);
                } else if (ss[3].equals("ERROR")) {
                    //激活失败
                    s = getString(R.string.nnf_ak_activation_failed) + "!";
                } else if (ss[3].equals("OK")) {
                    //激活成功
                    s = getString(R.string.nnf_ak_activation_successful);
                    if (ss[4].equals("OPEN")) {
                        //永久激活
                        s += getString(R.string.nnf_ak_permanent_activation);
                    } else {
                        //有效期至:
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        // Field 4 is in seconds, so it is multiplied by 1000 for Date. A value of
                        // 100 becomes 100000 milliseconds and is formatted in the device's default
                        // time zone.
                        String timeStr = sdf.format(new Date(Long.parseLong(ss[4]) * 1000));
                        s += getString(R.string.nnf_ak_valid_until) + timeStr;
                    }
                } else {
                    //激活失败
                    s = getString(R.string.nnf_ak_activation_failed);
                }
                new AlertDialog.Builder(activity)
                        .setMessage(s)
                        .setPositiveButton(getString(R.string.nnf_ak_determine), null)
                        .show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is used. The scanned text is written into
        // the field only if it passes isValidKey, and the cursor is then moved to the end.
        if (requestCode == ACTIVATION_CODE && resultCode == RESULT_OK) {
            String s = data.getStringExtra("REQUEST");
            if (isValidKey(s)) {
                et.setText(s);
                et.setSelection(et.length());
            }
        }
    }

    /**
     * Accepts a key only if splitting on '-' yields exactly 6 parts, each 4 characters long, such
     * as ABCD-1234-EFGH-5678-IJKL-9012. Only lengths are checked, not which characters are used.
     * Every failure shows the same format toast.
     */
    private boolean isValidKey(String key) {
        String[] k = key.split("-");
        if (k.length != 6 || TextUtils.isEmpty(key)) {
            LogUtils.showToas(getString(R.string.nnf_ak_incorrect_key_format));
            return false;
        }
        if (k.length == 6) {
            for (String value : k) {
                if (value.length() != 4) {
                    LogUtils.showToas(getString(R.string.nnf_ak_incorrect_key_format));
                    return false;
                }
            }
        }
        return true;
    }


    private void send(String key) {
        // Prefixes the key with the fixed command header, so ABCD-1234-... is written as
        // $VALLEDOR,FACTORY,KEY,ABCD-1234-... The outcome comes back through onAscii.
        WriteHelper.write("$VALLEDOR,FACTORY,KEY," + key);
    }


}
