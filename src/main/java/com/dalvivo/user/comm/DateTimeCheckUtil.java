/*
 * Checks a "yyyy-MM-dd HH:mm" string against three rules in order: it must fall on the same
 * calendar day as now, be no earlier than three hours from now, and be no later than 22:30 today.
 * Any failed rule or unparseable input gives false.
 */
package com.dalvivo.user.comm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 判断日期是否合法
 *         1. 只能是今天（明天不行）
 *         2. 时间必须在3小时后
 *         3. 不能超过22:30
 */
public class DateTimeCheckUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";
    private static final SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);

    /**
     * 校验时间逻辑
     */
    public static boolean isValidDateTime(String dateTimeStr) {
        try {
            // Parsing uses the shared static formatter in the device's default time zone.
            Date selectTime = sdf.parse(dateTimeStr);
            Date now = new Date();

            // ==============================
            // 1. 检查是否是今天（年月日相同）
            // ==============================
            Calendar calSelect = Calendar.getInstance();
            calSelect.setTime(selectTime);

            Calendar calNow = Calendar.getInstance();
            calNow.setTime(now);

            if (!isSameDay(calSelect, calNow)) {
                return false; // 不是今天
            }

            // ==============================
            // 2. 检查是否在「现在+3小时」之后
            // ==============================
            Calendar threeHourLater = Calendar.getInstance();
            threeHourLater.setTime(now);
            // With now at 14:00, 17:00 passes because an equal time is not before, but 16:50
            // fails. From about 19:30 on, no time can pass this rule and the 22:30 limit together.
            threeHourLater.add(Calendar.HOUR_OF_DAY, 3);

            if (selectTime.before(threeHourLater.getTime())) {
                return false;
            }

            // ==============================
            // 3. 检查最晚时间 <= 22:30
            // ==============================
            Calendar endTime = Calendar.getInstance();
            // Calendar.getInstance starts at the current moment, so setting only the hour, minute
            // and second gives today's 22:30.
            endTime.set(Calendar.HOUR_OF_DAY, 22);
            endTime.set(Calendar.MINUTE, 30);
            endTime.set(Calendar.SECOND, 0);

            // 22:30 itself is accepted; 22:40 is rejected.
            return !selectTime.after(endTime.getTime());

        } catch (ParseException e) {
            return false;
        }
    }

    // 判断两个时间是否是同一天
    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    // 测试
    public static void main(String[] args) {

        // Prints the check for a fixed sample string; the output depends on the day it is run.
        System.out.println(isValidDateTime("2026-05-25 14:50"));
    }
}
