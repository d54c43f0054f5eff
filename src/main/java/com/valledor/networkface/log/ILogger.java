package com.valledor.networkface.log;

/**
 * The network library's logger. Nothing is written until showLog(true).
 */
public interface ILogger {

    void showLog(boolean isShowLog);

    /**
     * With this on, a logged Throwable is written with its stack trace; otherwise only its text.
     */
    void showStackTrace(boolean isShowStackTrace);

    void d(String tag, String message);

    void d(String message);

    void i(String tag, String message);

    void e(String tag, String message);

    void e(String tag, Throwable t);

    void e(Throwable t);
}
