/*
 * Implements ILogger on top of Timber, planting a debug tree on construction and forwarding each
 * level under either the caller's tag or the instance's default tag. The on/off switches are
 * static, so every instance shares them, and both start false, so nothing is logged until
 * showLog(true) is called. When stack tracing is on, thread and call-site details are appended to
 * each message.
 */
package valledor.com.netbasestation.utils.log;

import android.text.TextUtils;

import timber.log.Timber;

public class DefaultLogger implements ILogger {

    private String defaultTag;
    private static boolean isShowLog;
    private static boolean isShowStackTrace;

    public DefaultLogger() {
        this(DEFAULT_TAG);
    }

    public DefaultLogger(String defaultTag) {
        this.defaultTag = defaultTag;
        Timber.plant(new Timber.DebugTree());
    }

    @Override
    public void showLog(boolean isShowLog) {
        // Writes a static field, so the switch takes effect for every DefaultLogger instance at
        // once.
        DefaultLogger.isShowLog = isShowLog;
    }

    @Override
    public void showStackTrace(boolean isShowStackTrace) {
        DefaultLogger.isShowStackTrace = isShowStackTrace;
    }

    @Override
    public void d(String tag, String message) {
        if (isShowLog) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // default tag.
            tag = TextUtils.isEmpty(tag) ? getDefaultTag() : tag;
            message = message + getExtInfo();
            // The message is passed as the argument of a "%s" pattern, so any '%' inside it is
            // printed literally instead of being read as a format specifier.
            Timber.tag(tag).d("%s", message);
        }
    }

    @Override
    public void d(String message) {
        if (isShowLog) {
            message = message + getExtInfo();
            Timber.tag(getDefaultTag()).d("%s", message);
        }
    }

    @Override
    public void i(String tag, String message) {
        if (isShowLog) {
            tag = TextUtils.isEmpty(tag) ? getDefaultTag() : tag;
            message = message + getExtInfo();
            Timber.tag(tag).i("%s", message);
        }
    }

    @Override
    public void i(String message) {
        if (isShowLog) {
            message = message + getExtInfo();
            Timber.tag(getDefaultTag()).i("%s", message);
        }
    }

    @Override
    public void w(String tag, String message) {
        if (isShowLog) {
            tag = TextUtils.isEmpty(tag) ? getDefaultTag() : tag;
            message = message + getExtInfo();
            Timber.tag(tag).w("%s", message);
        }
    }

    @Override
    public void w(String message) {
        if (isShowLog) {
            message = message + getExtInfo();
            Timber.tag(getDefaultTag()).w("%s", message);
        }
    }

    @Override
    public void e(String tag, String message) {
        if (isShowLog) {
            tag = TextUtils.isEmpty(tag) ? getDefaultTag() : tag;
            message = message + getExtInfo();
            Timber.tag(tag).e("%s", message);
        }
    }

    @Override
    public void e(String message) {
        if (isShowLog) {
            message = message + getExtInfo();
            Timber.tag(getDefaultTag()).e("%s", message);
        }
    }

    @Override
    public void e(String tag, Throwable t) {
        if (isShowLog) {
            tag = TextUtils.isEmpty(tag) ? getDefaultTag() : tag;
            // With a throwable, only the extra info is logged as the message, and it is empty when
            // stack tracing is off; the throwable supplies the stack trace.
            Timber.tag(tag).e(t, "%s", getExtInfo());
        }
    }

    @Override
    public void e(Throwable t) {
        if (isShowLog) {
            Timber.tag(getDefaultTag()).e(t, "%s", getExtInfo());
        }
    }

    @Override
    public String getDefaultTag() {
        return defaultTag;
    }

    /**
     * 获取额外信息
     *
     * @return 额外信息
     */
    private static String getExtInfo() {
        String extInfo = "";
        if (isShowStackTrace) {
            long threadId = Thread.currentThread().getId();
            String threadName = Thread.currentThread().getName();
            // A fixed index of 3 is taken, so the reported frame depends on how deep the logging
            // call sits below getStackTrace; adding or removing a wrapper layer shifts which
            // method is reported.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String fileName = stackTraceElement.getFileName();
            String className = stackTraceElement.getClassName();
            String methodName = stackTraceElement.getMethodName();
            int lineNumber = stackTraceElement.getLineNumber();
            extInfo = "[ThreadId=" + threadId + " & ThreadName=" + threadName + " & FileName="
                    + fileName + " & ClassName=" + className + " & MethodName=" + methodName
                    + " & LineNumber=" + lineNumber + " ] ";
        }

        return extInfo;
    }
}
