/*
 * Date helpers that give today's date as yyyy-MM-dd text and the whole-day difference from today
 * to a parsed date, both sides measured from local midnight.
 */
package com.fentalio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 今天到指定日期相隔的天数，过去的日期为负数
     */
    public static int daysOfTwo(String date, String format) {
        try {
            Date target = new SimpleDateFormat(format, Locale.CHINA).parse(date);
            // Both dates are cut to midnight so time of day is ignored, and rounding absorbs 23-
            // or 25-hour daylight-saving days; example: tomorrow at 08:00 gives 86400000 /
            // DAY_MILLIS = 1.
            return (int) Math.round((startOfDay(target) - startOfDay(new Date())) / (double) DAY_MILLIS);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date yields 0, the same as today, so callers cannot tell the two
            // apart.
            return 0;
        }
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
