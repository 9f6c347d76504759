/*
 * Formats Unix-second timestamps in a fixed GMT+7 zone and keeps an estimate of server time.
 * updateServerTime records the server's seconds together with the device second at that moment,
 * and nowOnServerSecond adds the device seconds elapsed since then. Before any update, the
 * estimate is 0.
 */
package tv.obsavo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    private static long currentServerTime = 0;
    private static long timeUpdateServerTime = 0;

    /**
     * An empty format uses the default pattern and an empty timestamp means now. Non-numeric text
     * throws NumberFormatException from Long.valueOf.
     */
    public static String unixTimeStampToStringWithFormat(String unixSeconds, String format){
        if(format.isEmpty())
            format = "yyyy/MM/dd HH:mm:ss";
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        formatter.setTimeZone(TimeZone.getTimeZone("GMT+7:00"));

        // An empty timestamp means the current time.
        Date date;
        if(unixSeconds.isEmpty())
            date = new Date();
        else{
            long timestamp = Long.valueOf(unixSeconds) * 1000;
            date = new Date(timestamp); /* *1000 is to convert seconds to milliseconds */
        }
        return formatter.format(date);
    }

    public static void updateServerTime(long now_server) {
        currentServerTime = now_server;
        timeUpdateServerTime = nowOnDeviceSecond();
    }

    /**
     * Example: updateServerTime(1000) at device second 500, then a call at device second 530,
     * returns 1030.
     */
    public static long nowOnServerSecond() {
        long now_s = nowOnDeviceSecond();
        long elapsed = 0;
        if(timeUpdateServerTime > 0) {
            elapsed = now_s - timeUpdateServerTime;
        }
        return currentServerTime + elapsed;
    }

    /**
     * Whole seconds times 1000, so the last three digits are always zero.
     */
    public static long nowOnServerMilliSecond() {
        return nowOnServerSecond() * 1000L;
    }

    public static long nowOnDeviceSecond() {
        return _now(1000L);
    }

    public static long nowOnDeviceMilliSecond() {
        return _now(0L);
    }

    /**
     * A timebase of 0 returns raw milliseconds. Any other value divides with integer division, so
     * 1000 truncates to whole seconds.
     */
    public static long _now(long timebase) {
        long now_system = java.lang.System.currentTimeMillis();
        if (timebase != 0) {
            now_system /= timebase;
        }
        return now_system;
    }
}
