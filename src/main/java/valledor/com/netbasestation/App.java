/*
 * Initializes app-wide services when the process starts and keeps a static handle to the
 * Application object. attachBaseContext first wraps the base context with LanguageUtil.setLocal.
 * onCreate then stores the instance and sets up utilities, crash reporting, logging and
 * networking, in that order.
 */
package valledor.com.netbasestation;

import android.app.Application;
import android.content.Context;

import com.valledor.networkface.launcher.NetworkFace;
import com.tencent.bugly.crashreport.CrashReport;

import valledor.com.netbasestation.network.config.HttpConfiguration;
import valledor.com.netbasestation.utils.LanguageUtil;
import valledor.com.netbasestation.utils.Utils;
import valledor.com.netbasestation.utils.log.LogUtils;

public class App extends Application {
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.Inst().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initLogPrint();
        initNetwork(this);
    }

    /**
     * Returns null until onCreate has run and assigned the field.
     */
    public static App getInstance() {
        return app;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtil.setLocal(base));
    }

    private void initLogPrint() {
        LogUtils.getInstance().init();
        LogUtils.openLog(false);
    }

    private void initNetwork(Application application) {
        NetworkFace.init(application, new HttpConfiguration());
    }
}
