/*
 * Lets the user check a device serial number against a server, using the serial and hardware UID
 * that the device reports over BLE. Each time the screen resumes, it registers a BLE callback and
 * writes query commands. The callback fills the serial, activation and UID views from the ASCII
 * replies. The user can copy the reported serial, type a serial, or scan a QR code that must match
 * the reported serial. Confirming sends the serial and UID to the server. Both success and failure
 * open SnStatusActivity with a status flag, and this screen then finishes.
 */
package valledor.com.netbasestation.activity;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valledor.networkface.bean.BaseResponse;
import com.valledor.networkface.exception.ResponseExceptionInfo;
import com.valledor.networkface.exception.handler.HttpErrorHandlerFunc;
import com.valledor.networkface.exception.handler.RetryWithDelay;
import com.valledor.networkface.launcher.NetworkFace;
import com.valledor.networkface.observer.BaseObserver;
import com.tbruyelle.rxpermissions.RxPermissions;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.blelib.WriteHelper;
import valledor.com.netbasestation.databinding.ActivityCheckSnBinding;
import valledor.com.netbasestation.databinding.ToobarBinding;
import valledor.com.netbasestation.network.handler.IceResultCodeErrorHandlerImpl;
import valledor.com.netbasestation.network.service.IceService;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.utils.log.LogUtils;
import valledor.com.netbasestation.view.LoadingViewUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import j.m.jblelib.ble.BleHelper;
import j.m.jblelib.ble.BleStatusCallBackImpl.BleStatusCallBackImpl;
import j.m.jblelib.ble.callback.BleStatusCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckSnActivity extends BaseActivity {

    /**
     * Extra keys that jumpActivity puts on the SnStatusActivity intent. KEY_CHECK_SN holds
     * EXISTENCE or NON_EXISTENT, and KEY_SN_VALUE holds the serial typed in the field.
     */
    public static final String KEY_CHECK_SN = "CHECK_SN", KEY_SN_VALUE = "SN_VALUE";

    /**
     * EXISTENCE is sent only after a successful server check. NON_EXISTENT is sent for any failure
     * reaching onFailure, whether it is a server result code or a network error.
     */
    public static final int EXISTENCE = 0, NON_EXISTENT = 1;

    /**
     * Request code that onActivityResult uses to recognise the QR scanner's result.
     */
    private static final int QR_CODE = 13;

    private ActivityCheckSnBinding mBinding;

    private ToobarBinding toolBarBinding;

    /**
     * Formats the activation expiry that the device reports. It is created in initData, before any
     * BLE reply can arrive in onResume.
     */
    private SimpleDateFormat simpleDateFormat;

    /**
     * Shared BLE helper. The callback is added in onResume and removed in onDestroy.
     */
    private BleHelper bleHelper;

    /**
     * Created in initData. Only the scan button uses it, to ask for camera permission.
     */
    RxPermissions rxPermissions;

    /**
     * The pending server check, disposed when the screen is destroyed.
     */
    private Disposable checkDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before listener and initData, because both of them read mBinding and
        // toolBarBinding.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_sn);
        initView();
        listener();
        initData();
    }

    private void initView() {
        // Every later view access goes through this binding of the inflated layout.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_check_sn);
        toolBarBinding = DataBindingUtil.bind(mBinding.includeToolbar.getRoot());
    }

    private void listener() {
        toolBarBinding.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBinding.ivScanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is requested on every tap. The scanner opens only when permission is
                // granted; otherwise a toast is shown.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
                    if (granted) {
                        startActivityForResult(new Intent(activity, QrActivity.class), QR_CODE);
                    } else {
                        Utils.showToast(getString(R.string.nnf_main_permission_denied));
                    }
                });
            }
        });
        mBinding.tvCopySn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the serial reported by the device into the editable field, so the user
                // need not type it.
                mBinding.editSn.setText(mBinding.tvMachineSerialNumber.getText().toString());
            }
        });
        mBinding.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the typed serial and the UID must be non-empty. The UID view is filled only
                // after the device answers the UID query.
                if (!mBinding.editSn.getText().toString().isEmpty() && !mBinding.tvHardwareUid.getText().toString().isEmpty()) {
                    // jumpActivity hides this loading view once the server answers.
                    LoadingViewUtil.showLoading(CheckSnActivity.this, true);
                    checkDeviceSn(mBinding.editSn.getText().toString(), mBinding.tvHardwareUid.getText().toString());
                } else {
                    Utils.showToast(getString(R.string.nnf_ck_null_sn_and_uid));
                }
            }
        });
    }

    private void initData() {
        bleHelper = BleHelper.INSTANCE;
        simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        rxPermissions = new RxPermissions(activity);
        //初始隐藏 CopySn
        mBinding.tvCopySn.setVisibility(View.GONE);
        // The copy button stays hidden until onAscii receives a VERSION reply.
        toolBarBinding.tvTitle.setText(getText(R.string.nnf_ck_check_sn));
        mBinding.tvCheckSnStatus.setText(R.string.nnf_ck_hint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before the commands are written, so early replies reach
        // onAscii. This callback acts only on replies containing VERSION or UID.
        bleHelper.addBleCallback(bleStatusCallback);
        // Replies arrive asynchronously through bleStatusCallback rather than as return values of
        // write.
        WriteHelper.write("$VALLEDOR,CONNECT,0");
        //获取机器型号与序列号
        WriteHelper.write("$VALLEDOR,FACTORY,GETVER");
        //获取机身UID
        WriteHelper.write("$VALLEDOR,FACTORY,GETUID");
        WriteHelper.write("$VALLEDOR,FACTORY,GETFWVER");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleHelper.removeBleCallback(bleStatusCallback);
        // Disposing the pending check keeps its callbacks from opening SnStatusActivity after this
        // screen is gone.
        if (checkDisposable != null) {
            checkDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan is handled; a cancelled scan changes nothing.
        if (requestCode == QR_CODE && resultCode == RESULT_OK) {
            //扫描二维码返回
            String code = data.getStringExtra("REQUEST");
            // A serial that fails the check is not copied into the field, and isSnLegal has
            // already shown the reason.
            if (isSnLegal(code)) {
                mBinding.editSn.setText(code);
            }
        }
    }

    private boolean isSnLegal(String sn) {
        // A code must be exactly 13 characters long. For example, a 12-character scan gets the
        // format toast and is rejected.
        if (sn.length() != 13 || TextUtils.isEmpty(sn)) {
            Utils.showToast(getString(R.string.nnf_ck_incorrect_sn_format));
            return false;
        }
        // A 13-character code must also equal the serial shown from the VERSION reply, so it
        // cannot name a different device.
        if (!sn.equals(mBinding.tvMachineSerialNumber.getText().toString())) {
            Utils.showToast(getString(R.string.nnf_ck_invalid_sn));
            return false;
        }
        return true;
    }

    /****************************************************************************
     *
     *
     * 函数说明：检查sn数据到服务器
     *
     *
     *****************************************************************************/
    public void checkDeviceSn(String sn, String uid) {
        // The request is retried through RetryWithDelay. Its result code is then passed through
        // the shared handler, and errors go through HttpErrorHandlerFunc. The work runs on the IO
        // scheduler, and results are delivered on the Android main thread.
        NetworkFace
                .obtainRetrofitService(IceService.class)
                .checkUploadInfo(sn, uid)
                .retryWhen(new RetryWithDelay(2, 5))
                .map(IceResultCodeErrorHandlerImpl.getInstance().getResultCodeErrorHandler())
                .onErrorResumeNext(new HttpErrorHandlerFunc(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept so onDestroy can cancel it.
                        checkDisposable = d;
                    }

                    @Override
                    public void onSuccess(BaseResponse<Object> baseResponse) {
                        LogUtils.d("CheckSnActivity >> checkDeviceSn onSuccess : " + baseResponse.getData() + " <<");
                        Utils.post(() -> jumpActivity(EXISTENCE));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Any failure leads to the NON_EXISTENT screen. Only ResponseExceptionInfo
                        // failures also log the exception itself.
                        Utils.post(() -> jumpActivity(NON_EXISTENT));
                        LogUtils.e("==========================================");
                        if (e instanceof ResponseExceptionInfo) {
                            LogUtils.e(e);
                        }
                    }
                });
    }

    /**
     * @param status 是否存在，在线验证sn返回的
     */
    final void jumpActivity(int status) {
        // Hides the loading view shown by the confirm button before leaving.
        if (LoadingViewUtil.isLoading(CheckSnActivity.this)) {
            LoadingViewUtil.hideLoading(CheckSnActivity.this);
        }
        Intent intent = new Intent(this, SnStatusActivity.class);
        intent.putExtra(KEY_CHECK_SN, status);
        // Passes the serial as typed in the field, which may differ from the reported serial if
        // the user edited it.
        intent.putExtra(KEY_SN_VALUE, mBinding.editSn.getText().toString());
        startActivity(intent);
        // Finishing means going back from SnStatusActivity does not return to this screen.
        finish();
    }

    /****************************************************************************
     *
     *
     * 函数说明：ble回调
     *
     *
     *****************************************************************************/
    private final BleStatusCallback bleStatusCallback = new BleStatusCallBackImpl() {
        @Override
        public void onAscii(String information) {
            super.onAscii(information);
            // Field indexes below depend on how Utils.dataToArray splits each reply. In a VERSION
            // reply, field 3 is the serial and field 7 is the activation. In a UID reply, field 2
            // is the UID.
            String[] str = Utils.dataToArray(information);
            if (information.contains("VERSION")) {
                mBinding.tvMachineSerialNumber.setText(str[3]);
                if (mBinding.tvCopySn.getVisibility() != View.VISIBLE) {
                    mBinding.tvCopySn.setVisibility(View.VISIBLE);
                }
                // The value OPEN means permanent activation. Any other value is parsed as seconds
                // and multiplied by 1000 for Date; for example, 1000 becomes 1000000 ms.
                if (str[7].equals("OPEN")) {
                    mBinding.tvActivationInfo.setText(getString(R.string.nnf_di_permanent_activation));
                } else {
                    String dateTime = simpleDateFormat.format(new Date(Long.parseLong(str[7]) * 1000));
                    mBinding.tvActivationInfo.setText(dateTime);
                }
            } else if (information.contains("UID")) {
                mBinding.tvHardwareUid.setText(str[2]);
            }
        }
    };
}
