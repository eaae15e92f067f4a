package app.toolkit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具。All patterns are zero-padded and year-first where a year is shown, so the
 * results also compare correctly as strings.
 */
public class DateUtils {

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** yyyy-MM-dd */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** yyyy-MM-dd */
    public static String formatDateFromCalendar(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis());
    }

    /** yyyy-MM-dd */
    public static String formatCalendar(Calendar calendar) {
        return formatDateFromCalendar(calendar);
    }

    /** yyyy/MM/dd, the k-line bar date */
    public static String formatYearMonthDay(long millis) {
        return format("yyyy/MM/dd", millis);
    }

    /** yyyy.MM.dd */
    public static String formatYearMonthDayDot(long millis) {
        return format("yyyy.MM.dd", millis);
    }

    /** MM-dd */
    public static String formatMonthDay(long millis) {
        return format("MM-dd", millis);
    }

    /** MM.dd */
    public static String formatMonthDayDot(long millis) {
        return format("MM.dd", millis);
    }

    /** MM-dd HH:mm */
    public static String formatMonthDayTime(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /** HH:mm */
    public static String formatHourMinute(long millis) {
        return format("HH:mm", millis);
    }

    /** yyyy年MM月dd日 */
    public static String formatChineseYearMonthDay(long millis) {
        return format("yyyy年MM月dd日", millis);
    }

    /** MM月dd日 */
    public static String formatChineseMonthDay(long millis) {
        return format("MM月dd日", millis);
    }

    /** MM月dd日 HH:mm */
    public static String formatChineseMonthDayTime(long millis) {
        return format("MM月dd日 HH:mm", millis);
    }

    /**
     * 刚刚 under a minute, then N分钟前 and N小时前 within a day; older times show yyyy-MM-dd.
     */
    public static String formatRelativeTime(long millis) {
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 86400) {
            return seconds / 3600 + "小时前";
        }
        return formatDate(millis);
    }

    /**
     * Counts calendar days back from today: 今天, 昨天, otherwise N天前.
     */
    public static String formatRelativeDays(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        int days = 0;
        while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            days++;
        }
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        }
        return days + "天前";
    }

    /** Parses yyyy-MM-dd HH:mm. */
    public static Date parseDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
