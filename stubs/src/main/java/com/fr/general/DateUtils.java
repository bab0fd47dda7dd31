// Stands in for the reporting platform's date helpers.
package com.fr.general;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static final DateFormat DATETIMEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    /**
     * The time since start, as text.
     */
    public static String timeCostFrom(long start) {
        return (System.currentTimeMillis() - start) + "ms";
    }

    /**
     * Days in the month; month is zero-based as in Calendar.
     */
    public static int getMonthMaxDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * A date, a number of milliseconds or a date text as a date; what is none of these gives null
     * when returnNull is set, else the current time.
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value != null) {
            String text = value.toString().trim();
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException e) {
                for (String pattern : PATTERNS) {
                    try {
                        return new SimpleDateFormat(pattern).parse(text);
                    } catch (ParseException ignore) {
                    }
                }
            }
        }
        return returnNull ? null : new Date();
    }
}
