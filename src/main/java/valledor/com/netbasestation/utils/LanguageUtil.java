/*
 * Resolves the locale the app should use from a stored integer preference and applies it to a
 * Context. setAppLanguage, reached directly or through setLocal, reads the preference via
 * getLanguageLocale. A value of 0 follows the system, 1 and 2 pick fixed locales, and anything
 * else, including the unset default -1, uses the current default locale. The SharedPreferences
 * handle is cached in a static field by whichever of getSpfLanguage or setSpfLanguage runs first.
 */
package valledor.com.netbasestation.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 语言设置工具类
 */
public class LanguageUtil extends ContextWrapper {
    private static SharedPreferences sharedPreferences;
    public static String CURRENT_LANGUAGE_KEY = "language";

    public LanguageUtil(Context base) {
        super(base);
    }

    public static Locale getAppLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * Reads the system-wide resources, so it ignores any locale this app has set on itself.
     */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }

    public static Context setAppLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLanguageLocale(context);
        // On API 24 and later the locale goes into a new configuration Context, so callers must
        // use the returned Context. Older versions change the given resources in place and return
        // the same Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // This line and the LocaleList default above change process-wide defaults, so
            // getAppLocale afterwards reports the chosen locale.
            Locale.setDefault(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, metrics);
        }
        return context;
    }

    // 0：跟随系统，1：简体中文，2：英文
    private static Locale getLanguageLocale(Context context)
    {
        switch (getSpfLanguage(context))
        {
            case 0:
                return getSystemLocale();
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
            {
                // Falls back to the system locale only when the default lookup yields null.
                if(getAppLocale() == null)
                {
                    return getSystemLocale();
                }
                else
                {
                    return getAppLocale();
                }
            }
        }

    }

    public static int getSpfLanguage(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getInt(CURRENT_LANGUAGE_KEY, -1);
    }

    public static void setSpfLanguage(Context context, int language) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("FirmwareUpdata", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit()
                .putInt(CURRENT_LANGUAGE_KEY, language)
                .apply();
    }

    public static Context setLocal(Context context) {
        return setAppLanguage(context);
    }

}
