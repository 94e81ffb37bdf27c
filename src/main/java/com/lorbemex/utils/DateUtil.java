package com.lorbemex.utils;

public class DateUtil {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The time from start to end in whole minutes and seconds, each followed by its unit: 65 s
     * with "Mins" and "Secs" gives "1Mins5Secs".
     */
    public static String getDuration(long start, long end, String minuteUnit, String secondUnit) {
        long seconds = (end - start) / 1000;
        return (seconds / 60) + minuteUnit + (seconds % 60) + secondUnit;
    }
}
