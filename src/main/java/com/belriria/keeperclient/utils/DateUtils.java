package com.belriria.keeperclient.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. The backend sends times as "yyyy-MM-dd HH:mm:ss" in local time; durations as whole
 * seconds. A time that cannot be read is shown as it came ("--" for null, empty or "0"), never as
 * an error.
 */
public final class DateUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    private DateUtils() {
    }

    /**
     * Update time for the "… 更新" labels and message rows: "MM-dd HH:mm".
     */
    public static String convertDate(String time) {
        return reformat(time, "MM-dd HH:mm");
    }

    /**
     * Clock time of a date-time: "HH:mm" (sleep start and wake-up on the home card).
     */
    public static String convertDay(String time) {
        return reformat(time, "HH:mm");
    }

    /**
     * Clock time of a care moment in its day group: "HH:mm".
     */
    public static String convertTime(String time) {
        return reformat(time, "HH:mm");
    }

    /**
     * Sleep-log texts: type 1 the month title "yyyy年MM" (QuerySleepLogModel adds the 月), 2 the
     * day "MM月dd日", 3 the time "HH:mm".
     */
    public static String convertDateType(String time, int type) {
        // Any type other than 1 or 2 gives "HH:mm".
        switch (type) {
            case 1:
                return reformat(time, "yyyy年MM");
            case 2:
                return reformat(time, "MM月dd日");
            default:
                return reformat(time, "HH:mm");
        }
    }

    /**
     * Hour of day (0-23, local time) of an epoch time in milliseconds; values too small to be
     * milliseconds are taken as seconds.
     */
    public static int convertToHour(long time) {
        // Epoch times in milliseconds are above this bound, and epoch times in seconds stay below
        // it for thousands of years.
        long millis = time < 100_000_000_000L ? time * 1000L : time;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * A duration given as a number of seconds (text), e.g. "5400" gives "1小时30分".
     */
    public static String convertHour(String seconds) {
        if (seconds == null) {
            return "--";
        }
        try {
            // The text is read as a double, so "5400.0" is accepted and fractions of a second are
            // dropped. Text that is not a number, including empty text, comes back unchanged.
            return formatSeconds((long) Double.parseDouble(seconds.trim()));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * A duration in seconds, e.g. 27000 gives "7小时30分", 1500 gives "25分钟".
     */
    public static String convertHourTime(int seconds) {
        return formatSeconds(seconds);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String currentDate() {
        return dayOffset(0);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String currentDate1() {
        // A new format is made on each call because SimpleDateFormat must not be shared between
        // threads. Locale.US keeps ASCII digits whatever the device language is.
        return new SimpleDateFormat(FULL, Locale.US).format(new Date());
    }

    /**
     * Yesterday as "yyyy-MM-dd".
     */
    public static String getYesterday() {
        return dayOffset(-1);
    }

    /**
     * The day before yesterday as "yyyy-MM-dd": with {@link #getTomorrow()} it bounds the three
     * days (before yesterday, yesterday, today) the heart and breath charts show.
     */
    public static String getYesterdayAgo() {
        return dayOffset(-2);
    }

    /**
     * Tomorrow as "yyyy-MM-dd".
     */
    public static String getTomorrow() {
        return dayOffset(1);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when none fits.
     */
    static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String value = time.trim();
        for (String pattern : new String[]{FULL, "yyyy-MM-dd HH:mm", DAY}) {
            // parse accepts a leading part of the text. Matching lengths stops a shorter pattern
            // from reading a longer text and silently dropping its time. Texts with unpadded
            // fields fail here.
            if (value.length() != pattern.length()) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Out-of-range fields are rejected rather than rolled into the next month or day.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String reformat(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            // The models send "0" or nothing for a time they do not have.
            return time == null || time.trim().isEmpty() || "0".equals(time.trim()) ? "--" : time;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String dayOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DAY, Locale.US).format(calendar.getTime());
    }

    private static String formatSeconds(long seconds) {
        // A negative duration shows as "0分钟".
        if (seconds < 0) {
            seconds = 0;
        }
        // 5400 s gives 1 hour and (5400 % 3600) / 60 = 30 minutes. Leftover seconds are dropped,
        // so 59 gives "0分钟".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        return minutes + "分钟";
    }
}
