package com.ixlelio.gntutils.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the date strings of the WS API.
 */
public class DateUtils {

    /**
     * Tried in this order; the first that reads the string wins. A time with an offset is read
     * with its offset; a time without one is UTC, as the API sends it; a plain date is a day of
     * the default zone.
     */
    private static final String[] DATE_TIME_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            DateTimeFormatUtils.WS_DATE_TIME_FORMAT_API2,
            DateTimeFormatUtils.WS_DATE_TIME_FORMAT
    };

    private DateUtils() {
        // No instance.
    }

    /**
     * For example, "2018-05-17T10:57:14+00:00", "2018-05-17T10:57:14" and "2018-05-17 10:57:14"
     * all give 10:57:14 UTC of that day, and "2018-05-17" gives the start of that day. Like
     * DateTimeFormatUtils.getHour, a null string or one that no format reads gives the current
     * time, so callers can always format the result.
     */
    public static Date resolveDateTimeString(String dateTime) {
        if (dateTime != null) {
            for (String pattern : DATE_TIME_FORMATS) {
                Date date = parse(dateTime, pattern, TimeZone.getTimeZone(DateTimeFormatUtils.TIME_ZONE_UTC));
                if (date != null) {
                    return date;
                }
            }
            Date date = parse(dateTime, DateTimeFormatUtils.WS_DATE_FORMAT, TimeZone.getDefault());
            if (date != null) {
                return date;
            }
        }
        return new Date();
    }

    /**
     * Null when the start of the string does not fit the pattern; what follows a fitting start
     * (milliseconds, for example) is ignored.
     */
    private static Date parse(String dateTime, String pattern, TimeZone timeZone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(timeZone);
            return format.parse(dateTime.trim());
        } catch (ParseException | IllegalArgumentException e) {
            // IllegalArgumentException: a pattern the platform does not know (XXX before API 24)
            // is skipped.
            return null;
        }
    }
}
