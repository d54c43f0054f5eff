/*
 * Exposes static logging calls that forward to one shared ILogger, created lazily as a
 * DefaultLogger. Every static method first runs checkInit, so the first call of any kind builds
 * the logger with the default tag if init was not called before. Since only the first init takes
 * effect, a custom tag must be set with init(tag) before anything else logs.
 */
package valledor.com.netbasestation.utils.log;

public class LogUtils {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LogUtils instance;
    private static ILogger logger;
    private static volatile boolean hasInit;

    /**
     * 获取单例对象
     */
    public static LogUtils getInstance() {
        if (instance == null) {
            synchronized (LogUtils.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new LogUtils();
                }
            }
        }
        return instance;
    }
    /**
     * <br> 功能简述:初始化设置
     */
    public synchronized void init() {
        //如果没有初始化
        if (!hasInit) {
            logger = new DefaultLogger();
            hasInit = true;
        }
    }

    /**
     * <br> 功能简述:初始化设置
     */
    public synchronized void init(String defaultTag) {
        //如果没有初始化
        if (!hasInit) {
            // hasInit is set only after logger is assigned, so a thread that reads true from the
            // volatile flag also sees the logger.
            logger = new DefaultLogger(defaultTag);
            hasInit = true;
        }
    }

    /**
     * <br> 功能简述:是否允许输出日志，如果不允许则日志将不会输出
     */
    public static void openLog(boolean isOpen) {
        //检查是否初始化
        checkInit();
        //输出日志的开关
        logger.showLog(isOpen);
    }

    /**
     * <br> 功能简述:是否允许在日志中打印额外信息，如文件名，方法名，线程id等。
     */
    public static void showStackTrace(boolean isShowStackTrace) {
        //检查是否初始化
        checkInit();
        //是否打印额外信息开关
        logger.showStackTrace(isShowStackTrace);

    }
    public static void d(String tag, String message) {
        //检查是否初始化
        checkInit();
        // Output stays silent until openLog(true), because the logger's switch starts off.
        logger.d(tag, message);
    }

    public static void d(String message) {
        //检查是否初始化
        checkInit();
        logger.d(message);
    }

    public static void i(String tag, String message) {
        //检查是否初始化
        checkInit();
        logger.i(tag, message);
    }

    public static void i(String message) {
        //检查是否初始化
        checkInit();
        logger.i(message);
    }

    public static void w(String tag, String message) {
        //检查是否初始化
        checkInit();
        logger.w(tag, message);
    }

    public static void w(String message) {
        //检查是否初始化
        checkInit();
        logger.w(message);
    }

    public static void e(String tag, String message) {
        //检查是否初始化
        checkInit();
        logger.e(tag, message);
    }

    public static void e(String message) {
        //检查是否初始化
        checkInit();
        logger.e(message);
    }

    public static void e(String tag, Throwable t) {
        //检查是否初始化
        checkInit();
        logger.e(tag, t);
    }

    public static void e(Throwable t) {
        //检查是否初始化
        checkInit();
        logger.e(t);
    }
    public static String getDefaultTag() {
        //检查是否初始化
        checkInit();
        return logger.getDefaultTag();
    }
    /**
     * <br> 功能简述: 检查是否初始化
     */
    private static void checkInit() {
        //如果没有初始化
        if (!hasInit) {
            //进行初始化
            LogUtils.getInstance().init();
        }
    }
}
