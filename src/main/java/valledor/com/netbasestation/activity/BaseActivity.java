/*
 * Common base for screens. It applies the locale from LanguageUtil to each subclass's context and
 * exposes the activity as a field for subclasses.
 */
package valledor.com.netbasestation.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import valledor.com.netbasestation.utils.LanguageUtil;

public class BaseActivity extends AppCompatActivity {


    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.setLocal(newBase));
    }
}
