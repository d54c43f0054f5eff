/*
 * Lets the user choose the app language from a spinner of three entries: follow system, simplified
 * Chinese and English. Each entry's position is the value stored through LanguageUtil. The stored
 * value preselects the spinner; picking a different entry saves it, applies it and relaunches the
 * app's launch activity.
 */
package valledor.com.netbasestation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import valledor.com.netbasestation.R;
import valledor.com.netbasestation.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity {

    private View ivLeft;
    private TextView tvTitle;
    private Spinner spinnerLanguage;
    private List<String> languages;
    /**
     * Stored language index, matching spinner positions; it is -1 when nothing is stored, and
     * setCurrentLanguage then replaces it with 0.
     */
    private int currentLanguage;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        findView();
        initToolbar();
        initData();
        initSpinnerView();
    }

    /**
     * 初始化语言配置spinner列表
     */
    private void initSpinnerView() {
        //初始化数据
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languages);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        spinnerLanguage.setAdapter(adapter);
        //添加事件Spinner事件监听
        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a report of the entry already in use, including the one caused by
                // setCurrentLanguage's setSelection, so opening this screen does not relaunch the
                // app.
                if (currentLanguage == position) {
                    return;
                }
                // Saves the position, then applies the language before relaunching.
                LanguageUtil.setSpfLanguage(LanguageActivity.this, position);
                LanguageUtil.setAppLanguage(LanguageActivity.this);
                reconstruction();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Runs after the listener is attached, so the preselection goes through the equality check
        // in onItemSelected.
        setCurrentLanguage();
    }

    /**
     * 重启应用方法
     */
    private void reconstruction() {
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // Clears the existing task so old screens are not kept; the REBOOT extra goes to the
        // launched activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("REBOOT", "reboot");
        startActivity(intent);
    }

    /**
     * 设置语言配置Spinner
     */
    private void setCurrentLanguage() {
        if (currentLanguage != -1) {
            spinnerLanguage.setSelection(currentLanguage);
        } else {
            // Nothing stored yet shows "follow system"; the spinner's first report of it is no choice.
            currentLanguage = 0;
            spinnerLanguage.setSelection(0);
        }
    }

    /**
     * 初始化语言配置数据
     */
    private void initData() {
        languages = new ArrayList<>();
        languages.add(getString(R.string.nnf_ls_follow_system));
        languages.add(getString(R.string.nnf_ls_simplified_chinese));
        languages.add(getString(R.string.nnf_ls_english));
        // May be -1 when nothing is stored; setCurrentLanguage handles that case.
        currentLanguage = LanguageUtil.getSpfLanguage(this);
    }

    /**
     * find控件
     */
    private void findView() {
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        spinnerLanguage = findViewById(R.id.spinner_language);
    }


    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        tvTitle.setText(getString(R.string.nnf_ls_language_selection));

        ivLeft.setOnClickListener(v -> finish());
    }
}
