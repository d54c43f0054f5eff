package valledor.com.netbasestation.utils;

/**
 * Short forms used by the screens: a toast through Utils, and an error line through the app's
 * log facade (utils.log.LogUtils) tagged with the calling class's name.
 */
public class LogUtils {

    public static void showToas(String text) {
        Utils.showToast(text);
    }

    public static void showELog(Class<?> cls, String message) {
        valledor.com.netbasestation.utils.log.LogUtils.e(cls.getSimpleName(), message);
    }
}
