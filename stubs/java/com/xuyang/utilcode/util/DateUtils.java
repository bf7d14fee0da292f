// Stand-in for the xuyang utilcode library's DateUtils (not served): dates as yyyy-MM-dd HH:mm:ss.
package com.xuyang.utilcode.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static String dateToString(Date date) {
        return format().format(date);
    }

    public static Date stringToDate(String text) {
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date maxDate(List<Date> dates) {
        return Collections.max(dates);
    }
}
