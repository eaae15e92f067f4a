package com.telvavan.app.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具. Millisecond values are epoch milliseconds in the device time zone.
 */
public class DateUtil {

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** 当前时间 "yyyy-MM-dd HH:mm:ss" */
    public static String getCurrentStr() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millisecond));
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String getDateTimeMinuteFromMillisecond(Long millisecond) {
        return format("yyyy-MM-dd HH:mm", new Date(millisecond));
    }

    /** "yyyy年MM月dd日", the day header of a list */
    public static String getYearMonthDay(long millisecond) {
        return format("yyyy年MM月dd日", new Date(millisecond));
    }

    /** "MM-dd HH:mm" */
    public static String getDateTimeInMillis(long millisecond) {
        return format("MM-dd HH:mm", new Date(millisecond));
    }

    /** "yyyy-MM-dd" */
    public static String getDateTimeInMillis1(long millisecond) {
        return format("yyyy-MM-dd", new Date(millisecond));
    }

    /** "MM/dd" */
    public static String getDateTimeInMillis2(long millisecond) {
        return format("MM/dd", new Date(millisecond));
    }

    /** "yyyy.MM.dd" */
    public static String getDateTimeInMillis3(long millisecond) {
        return format("yyyy.MM.dd", new Date(millisecond));
    }

    /** "HH:mm" */
    public static String getHourTimeInMillis(long millisecond) {
        return format("HH:mm", new Date(millisecond));
    }

    /** "MM-dd" */
    public static String getMonthDay(long millisecond) {
        return format("MM-dd", new Date(millisecond));
    }

    /** "MM-dd HH:mm" */
    public static String getMonthDayHourMinute(long millisecond) {
        return format("MM-dd HH:mm", new Date(millisecond));
    }

    /** "MM月dd日 HH:mm" */
    public static String getMonthDayAddTime(long millisecond) {
        return format("MM月dd日 HH:mm", new Date(millisecond));
    }

    /** "MM-dd HH:mm" */
    public static String dateFormat(Date date) {
        return format("MM-dd HH:mm", date);
    }

    /** "yyyy-MM-dd", fixed width, so these strings sort by date */
    public static String toDateStr(Calendar calendar) {
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String toDateAndTimeStr(Calendar calendar) {
        return toDateAndTimeStr(calendar.getTime());
    }

    public static String toDateAndTimeStr(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /**
     * A date as the number yyyyMMdd: millisecond text, or text starting "yyyy-MM-dd", e.g.
     * "2018-05-03 10:00" gives 20180503. Anything else gives 0.
     */
    public static int toLongDateStr(String date) {
        try {
            if (date.matches("\\d{9,}")) {
                return Integer.parseInt(format("yyyyMMdd", new Date(Long.parseLong(date))));
            }
            return Integer.parseInt(date.substring(0, 10).replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Chat time from "yyyy-MM-dd HH:mm[:ss]": "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm"
     * this year, otherwise "yyyy-MM-dd HH:mm". Unparsable text is returned as it is.
     */
    public static String dateformat(String dateStr) {
        Date date = dateStr == null ? null : parse("yyyy-MM-dd HH:mm", dateStr);
        if (date == null) {
            return dateStr;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        int days = daysBetween(then, now);
        if (days == 0) {
            return format("HH:mm", date);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", date);
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * Minutes from date2 to date1, both "yyyy-MM-dd HH:mm[:ss]"; 0 when either cannot be read.
     */
    public static long distance(String date1, String date2) {
        Date d1 = date1 == null ? null : parse("yyyy-MM-dd HH:mm", date1);
        Date d2 = date2 == null ? null : parse("yyyy-MM-dd HH:mm", date2);
        if (d1 == null || d2 == null) {
            return 0;
        }
        return (d1.getTime() - d2.getTime()) / (60 * 1000);
    }

    /**
     * Monday to Friday days from start to end, both days counted; 0 when end is before start.
     */
    public static int getWorkDays(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        Calendar last = Calendar.getInstance();
        last.setTime(end);
        int count = 0;
        while (daysBetween(c, last) >= 0) {
            int day = c.get(Calendar.DAY_OF_WEEK);
            if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
                count++;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return count;
    }

    /**
     * Relative time: "刚刚" under a minute, "N分钟前", "N小时前" today, "昨天 HH:mm", then
     * "MM-dd HH:mm" this year or "yyyy-MM-dd".
     */
    public static String toDifferDate2(long millisecond) {
        long diff = System.currentTimeMillis() - millisecond;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millisecond);
        Calendar now = Calendar.getInstance();
        int days = daysBetween(then, now);
        Date date = new Date(millisecond);
        if (diff >= 0 && diff < 60 * 1000) {
            return "刚刚";
        } else if (diff >= 0 && diff < 60 * 60 * 1000) {
            return diff / (60 * 1000) + "分钟前";
        } else if (days == 0) {
            return diff / (60 * 60 * 1000) + "小时前";
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", date);
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * Relative day: "今天", "昨天", "N天前" within a month, otherwise "yyyy-MM-dd".
     */
    public static String toDifferDate3(long millisecond) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millisecond);
        int days = daysBetween(then, Calendar.getInstance());
        if (days <= 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        } else if (days < 30) {
            return days + "天前";
        }
        return format("yyyy-MM-dd", then.getTime());
    }

    /**
     * Calendar days from the day of from to the day of to, e.g. 23:59 to 00:01 next day is 1.
     */
    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }
}
