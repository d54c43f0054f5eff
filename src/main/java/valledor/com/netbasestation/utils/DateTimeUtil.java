/*
 * Formats and parses timestamps with SimpleDateFormat and keeps a clock correction.
 * setCurrentTimeMillis records how far a supplied time is from the system clock, and
 * currentTimeMillis adds that offset back; time2String(pattern) also picks it up through
 * currentTimeMillis. On a parse failure date2Time returns 0 and string2Time returns -1.
 */
package valledor.com.netbasestation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期基本工具类
 */
public class DateTimeUtil {
    /**
     * -1 means no offset has been set, so currentTimeMillis returns the raw system clock.
     */
    private static long mTimeDifference = -1; // 时间差

    private static long lastSystemTimeMills;

    // 格式：yyyy/MM/dd  HH:mm:ss
    public static String time2Date(long dat) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        Date date = new Date(dat);
        return format.format(date);
    }

    // 按指定格式格式化时间戳
    public static String time2String(long dat, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(dat);
        return format.format(date);
    }

    // 按指定格式格式化当前时间
    public static String time2String(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(currentTimeMillis());
        return format.format(date);
    }

    /**
     * 由字符串日期，转化为日期时间戳
     *
     * @param date 格式：yyyy/MM/dd  HH:mm:ss
     * @return 日期时间戳
     */
    public static long date2Time(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        long time = 0;
        try {
            time = format.parse(date).getTime();

        } catch (ParseException e) {
            e.printStackTrace();

        }
        return time;
    }

    public static long string2Time(String date, String pattern) {

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        long time = -1;
        try {
            time = format.parse(date).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    public static boolean setCurrentTimeMillis(long timeMillis) {
        // Times below this threshold are rejected and leave the existing offset untouched.
        if(timeMillis<1572537600000L){
            return false;
        }
        lastSystemTimeMills = System.currentTimeMillis();
        // A supplied time 5,000 ms ahead of the system clock stores 5000, which currentTimeMillis
        // then adds to every later reading.
        mTimeDifference = timeMillis - lastSystemTimeMills;
        return true;
    }

    public static long currentTimeMillis() {
        if (mTimeDifference == -1) {
            return System.currentTimeMillis();
        }
        return System.currentTimeMillis() + mTimeDifference;
    }

    public static long valledor2Unix(int week, int second_week) {
        String weekStr = String.format(Locale.CHINA, "%08d", week);
        String timeStr = String.format(Locale.CHINA, "%09d", second_week);
        // week fills the yyyyMMdd digits and second_week fills the HHmmssSSS digits, zero-padded
        // to 8 and 9 places, so second_week 123045500 reads as 12:30:45.500. 8 hours (28,800,000
        // ms) is then added, so a failed parse returns 28,799,999.
        return string2Time(weekStr + timeStr, "yyyyMMddHHmmssSSS") + 8 * 3600 * 1000;
    }

    public static long getLastSystemTimeMills() {
        return lastSystemTimeMills;
    }
}
