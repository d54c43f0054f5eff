/*
 * Declares the logging contract that DefaultLogger implements and LogUtils forwards to, with level
 * methods taking an optional tag or a throwable.
 */
package valledor.com.netbasestation.utils.log;

public interface ILogger {

    /**
     * DefaultLogger's no-argument constructor uses this as its tag.
     */
    String DEFAULT_TAG = "VALLEDOR::";
    boolean IS_SHOW_LOG = false;
    boolean IS_SHOW_STACK_TRACE = false;

    void showLog(boolean isShowLog);

    void showStackTrace(boolean isShowStackTrace);

    void d(String tag, String message);

    void d(String message);

    void i(String tag, String message);

    void i(String message);

    void w(String tag, String message);

    void w(String message);

    void e(String tag, String message);

    void e(String message);

    void e(String tag, Throwable t);

    void e(Throwable t);

    String getDefaultTag();
}
