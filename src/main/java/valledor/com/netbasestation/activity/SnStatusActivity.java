/*
 * Shows the outcome of a serial number check passed in by CheckSnActivity: the checked serial
 * number and a pass or fail label. Both values come from the starting intent's extras under
 * CheckSnActivity's keys, and the result code is matched against its EXISTENCE and NON_EXISTENT
 * constants to pick the text and colors. The bindings are created in initView before listener and
 * initData use them.
 */
package valledor.com.netbasestation.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.databinding.ActivitySnStatusBinding;
import valledor.com.netbasestation.databinding.ToobarBinding;

/**
 * Sn检测结果界面
 */

public class SnStatusActivity extends BaseActivity {

    private ActivitySnStatusBinding mBinding;
    /**
     * Binding for the included toolbar, giving access to its back icon and title.
     */
    private ToobarBinding mToolbarBinding;

    private String snValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn_status);
        initView();
        listener();
        initData();
    }

    private void initView() {
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_sn_status);
        // The toolbar is an included layout, so its views are reached through a second binding on
        // that include's root view.
        mToolbarBinding = DataBindingUtil.bind(mBinding.includeToolbar.getRoot());
    }

    private void listener() {
        mToolbarBinding.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initData() {
        mToolbarBinding.tvTitle.setText(getString(R.string.nnf_ck_check_result));
        Intent intent = getIntent();
        // The intent must carry extras; the serial number is shown as passed, even if empty.
        snValue = intent.getExtras().getString(CheckSnActivity.KEY_SN_VALUE);
        mBinding.tvSnValue.setText(snValue);
        showCheckResult(intent.getExtras().getInt(CheckSnActivity.KEY_CHECK_SN));
    }

    //判断是否成功
    private void showCheckResult(int checkResult) {
        // A pass turns the last-step text black and the label green; a fail turns both red. Any
        // other code leaves the label and colors as laid out.
        switch (checkResult) {
            case CheckSnActivity.EXISTENCE://SN正常
                mBinding.tvLastStep.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
                mBinding.tvIsPass.setTextColor(ContextCompat.getColor(this, R.color.font_color_green));
                mBinding.tvIsPass.setText(getString(R.string.nnf_ck_check_pass));
                break;
            case CheckSnActivity.NON_EXISTENT://SN异常
                mBinding.tvLastStep.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                mBinding.tvIsPass.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                mBinding.tvIsPass.setText(getString(R.string.nnf_ck_check_fail));
                break;
        }
    }

}
