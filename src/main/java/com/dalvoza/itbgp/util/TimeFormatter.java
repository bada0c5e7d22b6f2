package com.dalvoza.itbgp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import hik.common.isms.hpsclient.AbsTime;

/**
 * Times of the video screens: the server's form (ISO 8601 with milliseconds and offset, e.g.
 * 2024-05-06T14:30:00.000+08:00) for requests and playback segments, and the forms shown on screen.
 */
public class TimeFormatter {

    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String formatForRequest(Calendar calendar) {
        return new SimpleDateFormat(SERVER, Locale.US).format(calendar.getTime());
    }

    /**
     * Date and minute, as the range pickers show them.
     */
    public static String format(Calendar calendar) {
        return DateFormatUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
    }

    public static String formatDateTime(Calendar calendar) {
        return DateFormatUtils.formatDate(calendar.getTime(), DATE_TIME);
    }

    /**
     * A server time shown as date and time; text that does not parse is shown as it is.
     */
    public static String formatSegmentTime(String serverTime) {
        Date date = parse(serverTime);
        return date == null ? serverTime : DateFormatUtils.formatDate(date, DATE_TIME);
    }

    /**
     * Epoch milliseconds of a server time, 0 when it does not parse.
     */
    public static long toMillis(String serverTime) {
        Date date = parse(serverTime);
        return date == null ? 0L : date.getTime();
    }

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * A server time as the Hik player's AbsTime.
     */
    public static AbsTime toAbsTime(String serverTime) {
        return toAbsTime(toCalendar(toMillis(serverTime)));
    }

    public static AbsTime toAbsTime(Calendar calendar) {
        AbsTime time = new AbsTime();
        time.setYear(calendar.get(Calendar.YEAR));
        time.setMonth(calendar.get(Calendar.MONTH) + 1);
        time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(calendar.get(Calendar.MINUTE));
        time.setSecond(calendar.get(Calendar.SECOND));
        return time;
    }

    private static Date parse(String serverTime) {
        if (serverTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER, Locale.US).parse(serverTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
