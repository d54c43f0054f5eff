/*
 * Shows the app's version and an update-time string under a toolbar whose back icon closes the
 * screen. onCreate must look up the views before the toolbar and data steps, because those steps
 * write into them.
 */
package valledor.com.netbasestation.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import valledor.com.netbasestation.R;

public class AppInfoActivity extends BaseActivity {

    private View ivLeft;
    private TextView tvTitle;
    private TextView tvVersion;
    private TextView tvUpdateTime;
    private String version;
    private String updateTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        findView();
        initToolbar();
        initData();
    }

    private void initData() {
        getData();
        // getData must run first, since it fills the fields read here.
        tvVersion.setText(version);
        tvUpdateTime.setText(updateTime);
    }

    private void getData() {
        String packageName = getPackageName();
        try {
            // Builds V plus versionName, a dash and versionCode, so versionName 1.2 with
            // versionCode 5 shows as V1.2-5.
            int versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
            version = "V" + getPackageManager().getPackageInfo(packageName, 0).versionName + "-" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The update time is a fixed string, not read from the package.
        updateTime = "202103171136";
    }

    private void initToolbar() {
        tvTitle.setText(getString(R.string.nnf_main_app_info));
        ivLeft.setOnClickListener(v -> finish());
    }

    private void findView() {
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        tvVersion = findViewById(R.id.tv_version);
        tvUpdateTime = findViewById(R.id.tv_update_time);
    }
}
