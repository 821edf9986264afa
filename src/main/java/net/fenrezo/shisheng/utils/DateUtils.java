/*
 * Converts timestamp strings in the "yyyy-MM-dd HH:mm:ss" shape into display strings, single date
 * fields, Calendar or Date objects, and intervals. Most methods build fresh SimpleDateFormat
 * objects on each call, parse with the full pattern, then format with a narrower one, so no state
 * is shared between calls. On a parse failure most methods print the stack trace and return a
 * fixed fallback: an empty string, a 1970-based value, zero or null. FormateDate and
 * FormateDateYYMMdd compare the input with the current day to choose between a form with the year,
 * a month-day form and a relative today/yesterday label.
 */
package net.fenrezo.shisheng.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    /**
     * Returns true only when the string parses with the full pattern and falls on the current
     * calendar day in the default time zone. Empty or unparsable input gives false.
     */
    public static boolean isToday(String str) {
        boolean flag = false;

        if (TextUtils.isEmpty(str)) return false;

        try {
            java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
            Date oldDate = sdf1.parse(str);
            Date now = new Date();
            // Comparing the two yyyy-MM-dd strings ignores the time of day, so any time on the
            // current day matches.
            if (sdf2.format(oldDate).equals(sdf2.format(now))) {
                return true;
            }

        } catch (ParseException e) {

        }

        return flag;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getNow() {
        // The result uses the same pattern that the parsing methods expect, so it can be passed
        // straight back into them.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * The "E" field adds the day-of-week name in the default locale. Any exception, including one
     * from a null input, gives an empty string.
     */
    public static String formatDateType2(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("MM月dd日E HH:mm");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 获取时间的年份
     *
     * @param MyDate
     * @return
     */
    public static String getYear(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            // Parse failures give a fixed year string rather than an empty one, so callers always
            // receive a number-like value.
            sResult = "1970";
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 获取时间的月份
     *
     * @param MyDate
     * @return
     */
    public static String getMonth(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("MM");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            // The fallback is the unpadded "1", while a successful parse gives two digits such as
            // "01".
            sResult = "1";
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 获取日期
     *
     * @param MyDate
     * @return
     */
    public static String getDate(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("dd");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            sResult = "1";
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * Produces an eight-digit yyyyMMdd string. Because year comes first, these strings sort in
     * date order when compared as text.
     */
    public static String getLongDate(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            sResult = "19700101";
            e.printStackTrace();
        }

        return sResult;

    }

    public static String formatDateType3(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // "M" leaves the month unpadded while "dd" pads the day, so single-digit months show one
        // digit.
        SimpleDateFormat formatter2 = new SimpleDateFormat("M月dd日 HH:mm");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 毫秒计算时间
     *
     * @param ms
     * @return
     */
    public static String timeFormat(int ms) {
        // Minutes are not wrapped into hours. For example, 125000 ms gives mm=2 and ss=5, printed
        // as "02:05", and 3600000 ms prints as "60:00".
        int mm = ms / 1000 / 60;
        int ss = ms / 1000 % 60;

        return String.format("%02d:%02d", mm, ss);
    }

    /**
     * 把时间格式化为 月日 时:分
     *
     * @param MyDate
     * @return
     */
    public static String formatDateType1(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("MM月dd日 HH:mm");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 把时间格式化为 时:分
     *
     * @param MyDate
     * @return
     */
    public static String formatDate(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);
            sResult = formatter2.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;

    }

    /**
     * 把时间格式化为 年-月-日，为空时取当前日期
     *
     * @param MyDate
     * @return
     */
    public static String formatDate1(String MyDate) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");

        String sResult = "";

        try {

            Date date = null;

            // Only null falls back to today's date. An empty string still reaches parse, throws
            // ParseException, and returns "".
            if (MyDate == null) {
                date = new Date();

            } else {
                date = formatter.parse(MyDate);
            }

            sResult = formatter2.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sResult;

    }


    /**
     * 根据时间字符串得到日历
     *
     * @param MyDate
     * @return
     */
    public static Calendar getCalendarByString(String MyDate) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(1970, 0, 0);

        Date dateExpired = new Date();

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            dateExpired = ft.parse(MyDate);

        } catch (ParseException e) {

            e.printStackTrace();
        }

        // When parsing fails, dateExpired still holds the current time, so the returned calendar
        // shows now.
        calendar.setTime(dateExpired);

        return calendar;
    }

    public static Date getDateByString(String endTime) {

        // The single-letter M and d fields accept one- or two-digit months and days. On failure
        // the result is null.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

        Date newTime = null;
        try {
            newTime = ft.parse(endTime);

        } catch (ParseException e) {

            e.printStackTrace();

        }
        return newTime;
    }

    /**
     * 根据字符串获取日历
     *
     * @param MyDate
     * @return
     */
    public static Calendar getCalendarByStringCheckNull(String MyDate) {

        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            Date dateExpired = new Date();

            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            dateExpired = ft.parse(MyDate);

            calendar.setTime(dateExpired);

        } catch (ParseException | NullPointerException e) {// 交过来的是个空

            // A null or unparsable string gives null; a parsed string always gives a calendar.
            calendar = null;

        }

        return calendar;
    }

    /**
     * 格式化时间：往年的显示年月日，今天、昨天显示相对日期，更早的显示月日
     *
     * @param dateStr
     * @return
     */
    public static String FormateDate(String dateStr) {

        String ret = null;

        // Empty input returns null, and so does a parse failure caught below.
        if (TextUtils.isEmpty(dateStr)) return ret;

        try {
            java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
            java.text.SimpleDateFormat sdf3 = new java.text.SimpleDateFormat("HH:mm");
            java.text.SimpleDateFormat sdf4 = new java.text.SimpleDateFormat("MM月dd日 HH:mm");
            java.text.SimpleDateFormat sdf5 = new java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            Date date1 = sdf1.parse(dateStr);
            long time1 = date1.getTime();
            // Parsing with the date-only pattern reads just the leading date and yields midnight
            // of that day, which is used for the year comparison.
            Date oldDate = sdf2.parse(dateStr);
            Date now = new Date();

            String currentDateString = sdf2.format(now);
            // Formatting now and then parsing the result back strips the time, leaving today's
            // midnight as the reference point todayTime.
            Date currentDate = sdf2.parse(currentDateString);

            long todayTime = currentDate.getTime();

            // Date.getYear returns the year minus 1900. Only the relative order matters here, so a
            // timestamp from an earlier year gets the full form with the year.
            if (oldDate.getYear() < currentDate.getYear()) {

                ret = sdf5.format(date1);

            } else {

                // Any time at or after today's midnight gets the today label. Later timestamps,
                // including those in later years, also land here.
                if (time1 >= todayTime) {

                    ret = "今天 " + sdf3.format(date1);

                } else if (time1 >= (todayTime - 24 * 60 * 60 * 1000)) {

                    ret = "昨天 " + sdf3.format(date1);

                } else if (time1 < (todayTime - 24 * 60 * 60 * 1000)) {

                    // Anything older that is still in the current year shows month, day and time
                    // without the year.
                    ret = sdf4.format(date1);

                }

            }


        } catch (ParseException e) {

        }

        return ret;
    }

    public static String FormateDateYYMMdd(String dateStr) {

        String ret = null;

        if (TextUtils.isEmpty(dateStr)) return ret;

        try {
            java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
            java.text.SimpleDateFormat sdf4 = new java.text.SimpleDateFormat("MM月dd日");
            java.text.SimpleDateFormat sdf5 = new java.text.SimpleDateFormat("yyyy年MM月dd日");
            Date date1 = sdf1.parse(dateStr);
            Date oldDate = sdf2.parse(dateStr);
            Date now = new Date();

            String currentDateString = sdf2.format(now);
            Date currentDate = sdf2.parse(currentDateString);


            // Timestamps from earlier years include the year. Those from the current or a later
            // year show only month and day.
            if (oldDate.getYear() < currentDate.getYear()) {

                ret = sdf5.format(date1);

            } else {

                ret = sdf4.format(date1);
            }


        } catch (ParseException e) {

        }

        return ret;
    }

    public static String formatDateForChat(String MyDate) {


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Keeps seconds but drops the year. Parse failures give an empty string.
        SimpleDateFormat formatter2 = new SimpleDateFormat("MM-dd HH:mm:ss");

        DateFormat dateFormat = new DateFormat();


        String sResult = "";

        try {
            Date date = formatter.parse(MyDate);

            sResult = formatter2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sResult;

    }

    //计算间隔时间
    public static Long getBetweenTime(String startTime, String endTime) {

        Long result = 0L;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date s = formatter.parse(startTime);

            Date e = formatter.parse(endTime);

            // The result is end minus start in milliseconds and is negative when end is earlier. A
            // parse failure returns 0, which looks the same as two equal times.
            result = e.getTime() - s.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    //计算间隔天数
    public static Long getBetweenDay(String startTime, String endTime) {

        Long result = 0L;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date s = formatter.parse(startTime);

            Date e = formatter.parse(endTime);

            // The day count is rounded by adding 0.5 and then truncating toward zero. For example,
            // 36 hours gives 1.5 + 0.5 = 2, and 11 hours gives 0.458 + 0.5, truncated to 0. A
            // negative 36 hours gives -1.5 + 0.5 = -1.
            result = (long) (((e.getTime() - s.getTime()) / (24 * 60 * 60 * 1000.0)) + 0.5);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
