/*
 * Converts date and time strings between fixed patterns and extracts locale-dependent pieces of
 * them, such as weekday or month names, hours, minutes and relative-age phrases. Most methods
 * build a fresh SimpleDateFormat on each call, parse the input with one pattern and format it with
 * another. The locale comes from AppUtils.getCurrentLocale on the caller's resources or from
 * Locale.getDefault(). Several methods hand parsing to DateUtils.resolveDateTimeString instead.
 * Most string methods return their input unchanged when the Activity or Context is null, and parse
 * failures are printed with that fallback kept. No state is shared between calls besides the
 * constants.
 */
package com.ixlelio.gntutils.date;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides methods for formatting date and time objects. Most methods take an Activity or Context as a
 * first parameter, mostly used for obtaining proper locale when reformatting Strings.
 */

public class DateTimeFormatUtils {

    private static final String TAG = "com.ixlelio.gntutils.d.b";

    // GNT specific date and time formats
    public static final String GNT_FILE_FORMAT = "yyyyMMdd_HHmmss";

    // Locale date formats
    public static final String LOCALE_DATE_FORMAT = "dd.MM.yy";

    /**
     * Private time pattern that getTime(Activity, String) and convertTimeToUTC use for output, so
     * their results always carry seconds, e.g. 14:05:00.
     */
    private static final String WS_TIME_FORMAT = "HH:mm:ss";
    public static final String HOUR_MINUTE_24_FORMAT = "HH:mm";

    /**
     * Zone ID used wherever input strings are read as UTC instants, so the parsed values do not
     * depend on the device zone.
     */
    public static final String TIME_ZONE_UTC = "UTC";

    // Day formats
    public static final String DAY_FORMAT_E = "E";
    /**
     * SimpleDateFormat prints the short weekday name for one to three E letters, so E, EE and EEE
     * give the same text; EEEE gives the full name.
     */
    public static final String DAY_FORMAT_EE = "EE";
    public static final String DAY_FORMAT_EEE = "EEE";
    public static final String DAY_FORMAT_EEEE = "EEEE";

    // Hour formats
    public static final String HOUR_24_FORMAT = "HH";

    // Month formats
    public static final String MONTH_FORMAT_M = "M";
    /**
     * M prints the month number without padding, MM pads it to two digits, and MMM gives the short
     * month name in the formatter's locale.
     */
    public static final String MONTH_FORMAT_MM = "MM";
    public static final String MONTH_FORMAT_MMM = "MMM";

    // Year formats
    public static final String YEAR_FORMAT_YYYY = "yyyy";

    // WS formats
    public static final String WS_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Differs from WS_DATE_TIME_FORMAT only in the quoted literal T between the date and the time.
     */
    public static final String WS_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String WS_DATE_TIME_FORMAT_API2 = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Method used to format date string from WS format (yyyy-MM-dd) to the format displayed to end user (dd.MM.yyyy)
     *
     * @param activity - activity needed to be able to obtain locale via activity.getResources()
     * @param date     - original formatted date, in WS format (yyyy-MM-dd)
     * @return date, in formatted string, in format displayed to end users (dd.MM.yyyy)
     */

    public static String formatDate(Activity activity, String date) {
        // The raw input is returned when there is no activity or the input does not parse, so
        // callers still get a displayable string.
        String formattedDate = date;
        if (activity != null) {
            // For example, an input with month 3 and day 7 comes out as 07.03 followed by the
            // four-digit year; any text after the date is ignored, because parse(String) only
            // needs a matching prefix.
            SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getCurrentLocale(
                    activity.getResources ()));
            Date displayDate = null;

            try {
                displayDate = originFormat.parse (date);

                SimpleDateFormat displayFormat = new SimpleDateFormat("dd.MM.yyyy", AppUtils.getCurrentLocale(
                        activity.getResources ()));
                formattedDate = displayFormat.format (displayDate);
            } catch (ParseException e) {
                e.printStackTrace ();
            }
        }

        return formattedDate;
    }


    public static String getCurrentDateTime(String pattern) {
        // An empty string is returned when SimpleDateFormat rejects the pattern, because the
        // IllegalArgumentException it throws is caught below.
        String result = "";

        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            Calendar calendar = Calendar.getInstance ();
            result = format.format (calendar.getTime ());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCurrentTimeStamp(String format){
        // The locale is fixed to German, so digits and names do not follow the device locale; with
        // GNT_FILE_FORMAT this gives a yyyyMMdd_HHmmss stamp for the current moment.
        return new SimpleDateFormat(format, Locale.GERMAN).format(new Date());
    }

    public static String getDay(Activity activity, String date, String pattern) {
        String day = date;
        if (activity != null) {
            // Parsing is done by DateUtils.resolveDateTimeString; the caller chooses only the
            // output pattern, and the day name comes from the default locale, not the app locale.
            Date resolvedDate = DateUtils.resolveDateTimeString (date);
            day = new SimpleDateFormat(pattern, Locale.getDefault()).format (resolvedDate);
        }
        return day;
    }

    public static String getMonth(Activity activity, String date, String pattern) {
        String month = date;
        if (activity != null) {
            // Works like getDay with a pattern: MONTH_FORMAT_MMM returns the short month name and
            // MONTH_FORMAT_M returns only the number.
            Date resolvedDate = DateUtils.resolveDateTimeString (date);
            month = new SimpleDateFormat(pattern, Locale.getDefault()).format (resolvedDate);
        }
        return month;
    }

    public static String getYear(Context context, String date, String pattern) {
        String year = date;
        if (context != null) {
            // Takes a Context instead of an Activity but otherwise works like getMonth; with
            // YEAR_FORMAT_YYYY it returns the four-digit year.
            Date resolvedDate = DateUtils.resolveDateTimeString (date);
            year = new SimpleDateFormat(pattern, Locale.getDefault()).format (resolvedDate);
        }
        return year;
    }

    public static String getHour(Activity activity, String time) {
        String timeString = time;
        if (activity != null) {
            try {
                // The input must be HH:mm. Both formatters use the default zone, so the hour is
                // printed as given: 7:05 becomes 07. Input that does not parse is returned
                // unchanged.
                SimpleDateFormat activityFormat = new SimpleDateFormat(HOUR_MINUTE_24_FORMAT, AppUtils
                        .getCurrentLocale(activity.getResources ()));
                Date resolvedDate = activityFormat.parse (time);
                timeString = new SimpleDateFormat(HOUR_24_FORMAT, AppUtils.getCurrentLocale(activity.getResources())).format(resolvedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeString;
    }

    /**
     * Parses a WS date-time string given in UTC and returns its time in milliseconds.
     */
    private static long getHour(Context context, String dateTime) {
        // Stays 0 only for a null context; otherwise the calendar's milliseconds are returned.
        long timeInMillis = 0;
        if (context != null) {
            SimpleDateFormat originFormat = new SimpleDateFormat(WS_DATE_TIME_FORMAT, AppUtils.getCurrentLocale(
                    context.getResources()));
            // The input is read as UTC, so the result is an absolute instant; the calendar's zone
            // does not change getTimeInMillis.
            originFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            try {
                // If parsing fails, the calendar keeps the current instant from
                // Calendar.getInstance, so a bad string counts as now.
                calendar.setTime(originFormat.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeInMillis = calendar.getTimeInMillis();
        }
        return timeInMillis;
    }

    public static String getMinute(Activity activity, String time) {
        String minuteString = time;
        if (activity != null) {
            try {
                // Parses the same way as getHour(Activity, String) but prints the minutes: 07:05
                // becomes 05.
                SimpleDateFormat activityFormat = new SimpleDateFormat(HOUR_MINUTE_24_FORMAT, AppUtils
                        .getCurrentLocale(activity.getResources ()));
                Date resolvedDate = activityFormat.parse (time);
                minuteString = new SimpleDateFormat("mm", AppUtils.getCurrentLocale(activity.getResources())).format(resolvedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return minuteString;
    }


    public static String getDayOfYear(Activity activity, String date) {
        String day = date;
        if (activity != null) {
            Date resolvedDate = DateUtils.resolveDateTimeString (date);
            day = new SimpleDateFormat("dd", Locale.getDefault()).format (resolvedDate);
        }
        return day;
    }

    public static String convertTimeToUTC(Activity activity, int hour, int minute) {
        // Builds today's date at the given hour and minute with seconds set to 0, in the default
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        Date localTime = calendar.getTime();
        // The formatter uses the zone Calendar.getInstance reports, so the printed HH:mm:ss
        // matches the hour and minute passed in. Activity must be non-null here because it is
        // dereferenced without a check.
        SimpleDateFormat date = new SimpleDateFormat(WS_TIME_FORMAT, AppUtils.getCurrentLocale(activity.getResources()));
        date.setTimeZone(Calendar.getInstance().getTimeZone());
        return date.format(localTime);
    }

    public static String getTime(Activity activity, String dateTime) {
        String timeString = dateTime;
        if (activity != null) {
            try {
                // Parses the full WS date-time and keeps only its time part, e.g. an input ending
                // in 09:30:15 returns 09:30:15; both formatters use the default zone, so the time
                // is not shifted.
                SimpleDateFormat activityFormat = new SimpleDateFormat(WS_DATE_TIME_FORMAT, AppUtils
                        .getCurrentLocale(activity.getResources ()));
                Date resolvedDate = activityFormat.parse (dateTime);
                timeString = new SimpleDateFormat(WS_TIME_FORMAT, AppUtils.getCurrentLocale(activity.getResources()))
                        .format(resolvedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timeString;
    }

    public static String getDay(Activity activity, String dateTime) {
        String day = dateTime;
        if (activity != null) {
            try {
                // Only the yyyy-MM-dd prefix of dateTime is read; parse(String) ignores any time
                // part after it.
                SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The date is parsed as midnight UTC and the weekday is printed in UTC as well,
                // so the name is that of the given date in every zone.
                originFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
                Date localDate = originFormat.parse(dateTime);

                // EEEE prints the full weekday name in the locale AppUtils returns for the
                // activity.
                SimpleDateFormat locallyFormatted = new SimpleDateFormat(DAY_FORMAT_EEEE, AppUtils
                        .getCurrentLocale(activity.getResources()));
                locallyFormatted.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));

                day = locallyFormatted.format(localDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return day;
    }

    public static String getTime(Activity activity, String dateTime, String outPattern) {
        String result = dateTime;
        if (activity != null) {
            // Unlike the four-argument overload, this sets no zone, so the resolved Date is
            // printed in the default zone and locale.
            Date resolvedDate = DateUtils.resolveDateTimeString (dateTime);
            result = new SimpleDateFormat(outPattern, Locale.getDefault()).format (resolvedDate);
        }

        return result;
    }

    public static long getDiffInHours(Context context, String dateFirst, String dateSecond) {
        long diffHours = 0;
        if (context != null) {
            // Each string is read as a UTC WS date-time into epoch milliseconds; a string that
            // fails to parse counts as now.
            long firstDate = getHour(context, dateFirst);
            long secondDate = getHour(context, dateSecond);

            // Integer division truncates toward zero: dates 90 minutes apart give 1, and a first
            // date 90 minutes before the second gives -1.
            diffHours = (firstDate - secondDate) / (1000 * 60 * 60);

        }
        return diffHours;
    }

    public static String getTime(Activity activity, String dateTime, String inPattern, String outPattern) {
        String result = dateTime;

        if (activity != null) {
            try {
                // The input is read as UTC and printed in the default zone, so on a device two
                // hours ahead of UTC, 10:00 in becomes 12:00 out.
                SimpleDateFormat originFormat = new SimpleDateFormat(inPattern, Locale.getDefault());
                originFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
                Date localTime = originFormat.parse(dateTime);

                SimpleDateFormat locallyFormatted = new SimpleDateFormat(outPattern, AppUtils
                        .getCurrentLocale(activity.getResources()));
                locallyFormatted.setTimeZone(TimeZone.getDefault());

                result = locallyFormatted.format(localTime);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static long getTimeInMillis(String time, String format) {
        long result = 0;
        // Returns 0 for null or empty input, or when resolving throws.
        if (time != null && !time.isEmpty()) {
            try {
                result = DateUtils.resolveDateTimeString (time).getTime ();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getTimeResolvedString(Activity activity, String dateFrom){
        String result = "";
        if (activity != null) {
            // Picks one phrase for how long ago dateFrom was. It tests units from years down to
            // seconds and uses the first that matches, passing the count to the string resource
            // where the phrase needs one.
            Resources res = activity.getResources();
            Date localTime = DateUtils.resolveDateTimeString (dateFrom);
            long diffInMillis = System.currentTimeMillis() - localTime.getTime();
            Calendar diffEffectiveCalendar = Calendar.getInstance();
            diffEffectiveCalendar.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
            diffEffectiveCalendar.setTimeInMillis(diffInMillis);
            // Seconds, minutes, hours and days are remainders within the next larger unit, while
            // weeks and years are whole counts of the total; 3 days 5 hours gives days 3, hours 5
            // and weeks 0.
            int diffSeconds = (int) (diffInMillis / 1000) % 60;
            int diffMinutes = (int) (diffInMillis / (60 * 1000) % 60);
            int diffHours = (int) (diffInMillis / (60 * 60 * 1000) % 24);
            int diffDays = (int) (diffInMillis / (24 * 60 * 60 * 1000) % 365);
            // The month count is the MONTH field of a calendar set to the difference as if it were
            // an instant after the epoch, in UTC.
            int diffMonths = diffEffectiveCalendar.get(Calendar.MONTH);
            // With 40 days elapsed, the UTC calendar lands 40 days after the epoch, at month index
            // 1, so the month phrase wins over weeks; with 29 days the index is 0, so 4 weeks is
            // reported.
            int diffWeeks = (int) (diffInMillis / (7 * 24 * 60 * 60 * 1000));
            // The L suffix keeps the year divisor in long arithmetic; the week and day divisors
            // fit in an int.
            int diffYears = (int) (diffInMillis / (365 * 24 * 60 * 60 * 1000L));

            // Order decides the phrase: a gap of 3 days 5 hours matches days before hours, and a
            // gap of 1 hour 30 minutes stops at hour_resolver because hours are tested before
            // minutes.
            if (diffYears > 1) {
                result += res.getString(R.string.years_resolver, diffYears);
            } else if (diffYears == 1) {
                result += res.getString(R.string.year_resolver);
            } else if (diffYears == 0 && diffMonths == 1) {
                result += res.getString(R.string.month_resolver);
            } else if (diffYears == 0 && diffMonths > 1) {
                result += res.getString(R.string.months_resolver, diffMonths);
            } else if (diffYears == 0 && diffWeeks == 1) {
                result += res.getString(R.string.week_resolver);
            } else if (diffYears == 0 && diffWeeks > 1 && diffWeeks < 5) {
                result += res.getString(R.string.weeks_resolver, diffWeeks);
            } else if (diffYears == 0 && diffDays > 1) {
                result += res.getString(R.string.days_resolver, diffDays);
            } else if (diffYears == 0 && diffDays == 1) {
                result += res.getString(R.string.day_resolver);
            } else if (diffYears == 0 && diffHours > 1) {
                result += res.getString(R.string.hours_resolver, diffHours);
            } else if (diffYears == 0 && diffHours == 1) {
                result += res.getString(R.string.hour_resolver);
            } else if (diffYears == 0 && diffDays == 0 && diffMinutes > 1) {
                result += res.getString(R.string.minutes_resolver, diffMinutes);
            } else if (diffYears == 0 && diffDays == 0 && diffMinutes == 1) {
                result += res.getString(R.string.minute_resolver);
            } else if (diffYears == 0 && diffDays == 0 && diffHours == 0 && diffSeconds > 1) {
                result += res.getString(R.string.seconds_resolver, diffSeconds);
            } else if (diffYears == 0 && diffDays == 0 && diffHours == 0 && diffSeconds == 1) {
                result += res.getString(R.string.second_resolver);
            }

            // No branch matched, for example when less than one second has passed, so the now
            // string is returned.
            if (result.equals("")) {
                result = res.getString(R.string.now);
            }
        }

        return result;
    }

    public static boolean isCurrentYear(Context context, String date, String pattern) {
        if (context != null) {
            try {
                // The check uses elapsed time, not calendar fields. It returns false only when at
                // least 365 full days have passed since the UTC instant (400 days back gives
                // diffYears 1). A null context, a parse error or a future date all give true.
                SimpleDateFormat originFormat = new SimpleDateFormat (pattern, AppUtils.getCurrentLocale(context
                        .getResources ()));
                originFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
                Date localTime = originFormat.parse (date);

                long diffInMillis = System.currentTimeMillis() - localTime.getTime();
                Calendar diffEffectiveCalendar = Calendar.getInstance();
                diffEffectiveCalendar.setTimeInMillis(diffInMillis);
                int diffYears = (int) (diffInMillis / (365 * 24 * 60 * 60 * 1000L));
                if (diffYears > 0) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static boolean isOlderThan(Context context, String date){
        boolean result = false;
        if (context != null) {
            // An empty string counts as not older, and date must be non-null whenever context is
            // non-null.
            if (date.isEmpty()) {
                return false;
            }
            SimpleDateFormat originFormat = new SimpleDateFormat(WS_DATE_TIME_FORMAT, AppUtils.getCurrentLocale(
                    context.getResources ()));
            originFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
            Date localTime;

            try {
                SimpleDateFormat localFormat = new SimpleDateFormat(WS_DATE_TIME_FORMAT,
                        AppUtils.getCurrentLocale(context.getResources()));
                localFormat.setTimeZone(TimeZone.getDefault());
                localTime = originFormat.parse(date);

                // Returns true only when the UTC-parsed instant is strictly before now; a parse
                // failure leaves the result false.
                if (System.currentTimeMillis() > localTime.getTime()) {
                    result = true;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static int getCurrentUnixTime(){
        int result = 0;
        try {
            // Seconds since the epoch, truncated from milliseconds.
            result = (int) (System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static long getCurrentTime(){
        long time = 0;
        try{
            // Returns the current epoch milliseconds, or 0 if an exception is caught.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            Date localTime = calendar.getTime();
            time = localTime.getTime();
        } catch (Exception e){
            e.printStackTrace();
        }
        return time;
    }

}
