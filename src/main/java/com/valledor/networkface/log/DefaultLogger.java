/*
 * Wraps android.util.Log with two switches, both off at construction, that can be changed from any
 * thread. Every message passes through String.valueOf, so a null message is logged as "null".
 */
package com.valledor.networkface.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * Writes to the Android log. A null or empty tag falls back to the tag given at construction.
 */
public class DefaultLogger implements ILogger {

    private final String defaultTag;
    /**
     * Volatile, so a switch changed on one thread takes effect for logging on any other thread.
     */
    private volatile boolean isShowLog;
    private volatile boolean isShowStackTrace;

    public DefaultLogger(String defaultTag) {
        this.defaultTag = defaultTag;
    }

    @Override
    public void showLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
    }

    @Override
    public void showStackTrace(boolean isShowStackTrace) {
        this.isShowStackTrace = isShowStackTrace;
    }

    @Override
    public void d(String tag, String message) {
        if (isShowLog) {
            Log.d(tag(tag), String.valueOf(message));
        }
    }

    @Override
    public void d(String message) {
        d(defaultTag, message);
    }

    @Override
    public void i(String tag, String message) {
        if (isShowLog) {
            Log.i(tag(tag), String.valueOf(message));
        }
    }

    @Override
    public void e(String tag, String message) {
        if (isShowLog) {
            Log.e(tag(tag), String.valueOf(message));
        }
    }

    @Override
    public void e(String tag, Throwable t) {
        if (isShowLog) {
            if (isShowStackTrace) {
                // The three-argument Log.e adds the throwable's stack trace after the text.
                Log.e(tag(tag), String.valueOf(t), t);
            } else {
                Log.e(tag(tag), String.valueOf(t));
            }
        }
    }

    @Override
    public void e(Throwable t) {
        e(defaultTag, t);
    }

    private String tag(String tag) {
        // TextUtils.isEmpty is true for both null and "", so either one uses the default tag.
        return TextUtils.isEmpty(tag) ? defaultTag : tag;
    }
}
