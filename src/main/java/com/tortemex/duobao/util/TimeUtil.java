/*
 * Turns timestamps into Chinese relative-time labels and durations into minute/second strings, and
 * tests whether two instants share a day, week or adjacent day. Most methods take epoch seconds
 * and multiply by 1000 before using Calendar, but getDynamicDate takes milliseconds. All calendar
 * work uses Calendar.getInstance(), so results follow the device's default time zone and locale.
 * friendlyTime, sameDay and showUpdateTime share the per-thread dateFormater for their yyyy-MM-dd
 * output and comparisons.
 */
package com.tortemex.duobao.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private final static long MINUTE_IN_MILLIS = 60000L;
    private final static long HOUR_IN_MILLIS = 3600000L;
    private final static long DAY_IN_MILLIS = 86400000L;
    public final static long WEEK_IN_MILLIS = 604800000L;
    /**
     * MONTH is a fixed 30 days (30 × 86,400,000) and YEAR a fixed 365 days (31,536,000,000), so
     * showUpdateTime's month and year buckets ignore real calendar lengths.
     */
    private static final long MONTH_IN_MILLIS = 2592000000L;
    private static final long YEAR_IN_MILLIS = 31536000000L;
    private static final long SECOND_IN_MILLIS = 1000;

    /**
     * Each thread gets its own formatter because SimpleDateFormat keeps mutable state and is not
     * thread-safe. The formatter uses the default locale and zone.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Takes epoch milliseconds and checks the cases in order: same calendar day gives 今天, a
     * different year gives 更早, one day-of-year back gives 昨天, and anything else in the same year
     * gives the target's 星期 label. For example, if today is day 100 and the target is day 95, days
     * is 5 and the result is the target's weekday. A later date in the same year gives a negative
     * days value and also ends up with a weekday label.
     */
    public static String getDynamicDate(long timeMill) {
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTimeInMillis(timeMill);
        Calendar cal = Calendar.getInstance();
        // Both values are divided by 1000 because isSameDay expects seconds and multiplies them
        // back.
        boolean equals = isSameDay(timeMill / SECOND_IN_MILLIS, cal
                .getTimeInMillis()
                / SECOND_IN_MILLIS);
        String ftime = "";
        if (equals) {
            ftime = "今天";
        } else {
            int lt = targetCalendar.get(Calendar.YEAR);
            int ct = cal.get(Calendar.YEAR);
            // Any date in another calendar year gets 更早 before the yesterday check runs, so Dec 31
            // seen on Jan 1 is labelled 更早, not 昨天.
            if (lt != ct) {
                ftime = "更早";
            } else {
                lt = targetCalendar.get(Calendar.DAY_OF_YEAR);
                int days = cal.get(Calendar.DAY_OF_YEAR) - lt;
                if (days == 0) {
                    ftime = "今天";
                } else if (days == 1) {
                    ftime = "昨天";
                } else {
                    // Days two or more back in the same year show the target's weekday.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(timeMill);
                    ftime = "星期";
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            ftime += "日";

                            break;
                        case Calendar.MONDAY:
                            ftime += "一";

                            break;
                        case Calendar.TUESDAY:
                            ftime += "二";

                            break;
                        case Calendar.WEDNESDAY:
                            ftime += "三";

                            break;
                        case Calendar.THURSDAY:
                            ftime += "四";

                            break;
                        case Calendar.FRIDAY:
                            ftime += "五";

                            break;
                        case Calendar.SATURDAY:
                            ftime += "六";
                            break;
                    }
                }
            }
        }

        return ftime;
    }

    // 判断是否是同一周
    public static boolean isSameWeek(long date1, long date2) {
        // Inputs are epoch seconds. WEEK_OF_YEAR depends on the default locale's first weekday.
        // Under a Sunday-first locale, a Sunday carries the next week number, and the branch below
        // counts it with the preceding Monday. For example, a Sunday in week 11 and the Monday
        // before it in week 10 return true, while that Sunday and the following Monday, both in
        // week 11, return false.
        Calendar ca1 = Calendar.getInstance();
        ca1.setTimeInMillis(date1 * SECOND_IN_MILLIS);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTimeInMillis(date2 * SECOND_IN_MILLIS);

        int year1 = ca1.get(Calendar.YEAR);
        int year2 = ca2.get(Calendar.YEAR);
        if (year1 != year2) {//不是同一年
            return false;
        }

        int week1 = ca1.get(Calendar.WEEK_OF_YEAR);//本年中第几周
        int week2 = ca2.get(Calendar.WEEK_OF_YEAR);

        int day1 = ca1.get(Calendar.DAY_OF_WEEK);//本周的第几天
        int day2 = ca2.get(Calendar.DAY_OF_WEEK);

        // The same week number and weekday within one year means the same date. This returns true
        // before the Sunday branch, so two equal Sundays match.
        if (week1 == week2 && day1 == day2) {//同一天
            return true;
        }

        // 当两天是周末，用WEEK_OF_YEAR是不准确的，通过WEEK_OF_YEAR+1能够解决问题
        if (day1 == Calendar.SUNDAY || day2 == Calendar.SUNDAY) {//有周日
            // With only one of the two days a Sunday, sharing a week number means the Sunday
            // starts that week under a Sunday-first locale, so it belongs to the previous span.
            if (week1 == week2) {
                return false;
            }

            //可能跨周，或者是本周
            if (week1 - week2 == 1) {
                if (day1 == Calendar.SUNDAY) {
                    if (day2 != Calendar.SUNDAY) {
                        return true;
                    }
                }
            } else if (week2 - week1 == 1) {
                if (day2 == Calendar.SUNDAY) {
                    if (day1 != Calendar.SUNDAY) {
                        return true;
                    }
                }
            }
            // Reached when both are Sundays in adjacent weeks, or when the week numbers differ by
            // two or more.
            return false;
        }

        if (week1 == week2) {
            return true;
        }
        return false;
    }

    // 比较两个时间是否是同一天(时间戳)
    public static boolean isSameDay(long date1, long date2) {
        // Inputs are epoch seconds. Year, month and day-of-month are compared in the default zone,
        // so the answer can change with the device's time zone.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date1 * SECOND_IN_MILLIS);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(date2 * SECOND_IN_MILLIS);

        // 比较年份
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDay = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);
        return isSameDay;
    }

    /**
     * The input is milliseconds in an int. Minutes are not wrapped into hours, so 3,725,000 ms
     * becomes 3725 s and then "62:05". Leftover milliseconds are truncated.
     */
    public static String castToListenHistoryTime(int time) {
        time = time / 1000;
        int minute = time / 60;
        int second = time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * Same as castToListenHistoryTime but for long milliseconds; for example, 90,500 ms gives
     * "01:30".
     */
    public static String convertTimeToPlayerShow(long time) {
        time = time / SECOND_IN_MILLIS;
        long minute = time / 60;
        long second = time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }


    /**
     * Uses apostrophe marks for minutes and seconds; for example, 90,500 ms gives "01'30''".
     */
    public static String convertTimeToPlayerShow2(long time) {
        String Time;
        time = time / SECOND_IN_MILLIS;
        long minute = time / 60;
        long second = time % 60;
        Time = String.format(Locale.getDefault(), "%02d'%02d''", minute, second);
        return Time;
    }

    /**
     * The input is already in seconds, not milliseconds. For example, 45 gives "45秒" and 125 gives
     * "02分05秒".
     */
    public static String convertToMyAudioDuration(long audioDuration) {
        String Time;
        long minute = audioDuration / 60;
        long second = audioDuration % 60;
        if (minute == 0) {
            Time = String.format(Locale.getDefault(), "%02d秒", second);
        } else {
            Time = String.format(Locale.getDefault(), "%02d分%02d秒", minute, second);
        }
        return Time;
    }


    // 获取凤凰统计时间  yyyy-MM-dd+HH:mm:ss
    public static String getIfengStatTime() {
        // A new formatter is built on each call; the "+" is a literal separator between date and
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.getDefault());
        return format.format(new Date());

    }

    // 判断是否是昨天的
    public static boolean isYestoday(long today, long target) {
        // Both arguments are epoch seconds. The year check means a Dec 31 target with a Jan 1
        // today returns false. Day-of-year values of 100 for today and 99 for the target return
        // true.
        if (target >= today) {
            return false;
        } else {
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTimeInMillis(target * SECOND_IN_MILLIS);
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTimeInMillis(today * SECOND_IN_MILLIS);
            if (todayCal.get(Calendar.YEAR) != targetCal.get(Calendar.YEAR)) {
                return false;
            }
            if (todayCal.get(Calendar.DAY_OF_YEAR) - targetCal.get(Calendar.DAY_OF_YEAR) == 1) {
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Takes epoch seconds. On the same local day it returns minutes or hours ago, with minutes
     * clamped to at least 1, so 30 seconds ago gives "1分钟前" and 2 h 30 min gives "2小时前". Otherwise
     * it counts local-day differences: 1 gives 昨天, 2 to 10 give "N天前", and the rest give
     * yyyy-MM-dd.
     */
    public static String friendlyTime(long timeStamp) {
        Date date = new Date(timeStamp * SECOND_IN_MILLIS);
        String ftime = "";
        Calendar cal = Calendar.getInstance();
        boolean equals = sameDay(timeStamp,
                cal);
        if (equals) {
            int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / HOUR_IN_MILLIS);
            if (hour == 0) {
                ftime = Math.max(
                        (cal.getTimeInMillis() - date.getTime())
                                / MINUTE_IN_MILLIS, 1)
                        + "分钟前";
            } else
                ftime = hour + "小时前";
        } else {
            // Adding the default zone's offset before dividing by a day counts local day boundaries.
            long lt = (date.getTime() + cal.getTimeZone().getOffset(date.getTime())) / DAY_IN_MILLIS;
            long ct = (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / DAY_IN_MILLIS;
            // Only day boundaries count, so 23:50 yesterday seen at 00:10 today gives 1 even
            // though just 20 minutes have passed.
            int days = (int) (ct - lt);
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - date.getTime()) / HOUR_IN_MILLIS);
                if (hour == 0) {
                    ftime = Math.max(
                            (cal.getTimeInMillis() - date.getTime())
                                    / MINUTE_IN_MILLIS, 1)
                            + "分钟前";
                } else
                    ftime = hour + "小时前";
            } else if (days == 1) {
                ftime = "昨天";
            } else if (days >= 2 && days <= 10) {
                ftime = days + "天前";
            } else {
                // Reached for gaps above 10 days and for negative gaps, meaning timestamps on a
                // later local day.
                ftime = dateFormater.get().format(
                        timeStamp * SECOND_IN_MILLIS);
            }
        }
        return ftime;
    }

    /**
     * Formats both instants as yyyy-MM-dd in the default zone and compares the strings; the
     * timestamp argument is in seconds.
     */
    private static boolean sameDay(long timestamp, Calendar cal) {
        String curDate = dateFormater.get().format(cal.getTime());
        String paramDate = dateFormater.get().format(
                timestamp * SECOND_IN_MILLIS);
        if (curDate.equals(paramDate))
            return true;
        return false;
    }

    /**
     * Takes epoch seconds and buckets the elapsed time from the current clock. A 45-minute gap
     * gives "45分钟前". A 40-day gap is 3,456,000,000 ms, which divided by the 30-day month gives
     * "1个月前". A gap of 365 days or more, or any future time, shows the date.
     */
    public static String showUpdateTime(long timesecond) {
        String time = null;
        final long timeMill = timesecond * SECOND_IN_MILLIS;
        long now = System.currentTimeMillis();

        if (now == timeMill) {
            time = "刚刚";
        } else if (now < timeMill) {// 未来的时间直接显示日期
            time = dateFormater.get().format(timeMill);
        } else {// 已经过了的时间
            long diff = now - timeMill;
            // A gap under one second is treated the same as an exact match.
            if (diff < SECOND_IN_MILLIS) {
                time = "刚刚";
            } else if (diff < MINUTE_IN_MILLIS) {
                time = diff / SECOND_IN_MILLIS + "秒前";
            } else if (diff < HOUR_IN_MILLIS) {
                time = diff / MINUTE_IN_MILLIS + "分钟前";
            } else if (diff < DAY_IN_MILLIS) {
                time = diff / HOUR_IN_MILLIS + "小时前";
            } else if (diff < MONTH_IN_MILLIS) {
                time = diff / DAY_IN_MILLIS + "天前";
            } else if (diff < YEAR_IN_MILLIS) {
                time = diff / MONTH_IN_MILLIS + "个月前";
            } else {
                time = dateFormater.get().format(timeMill);
            }
        }
        return time;
    }

}
