/*
 * Turns epoch-millisecond timestamps into display strings and parses ISO 8601 text back into epoch
 * milliseconds. Each formatter renders in the device's default time zone unless the utc flag swaps
 * in UTC, so the same instant can print as a different calendar day. The pattern variants fall
 * back to the locale's default date or time style when the pattern is null or empty. Relative
 * times are delegated to the Android framework at minute resolution.
 */
package eu.norvitix.wallet.utils;

import android.text.format.DateUtils;

import com.google.gson.internal.bind.util.ISO8601Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateTimeUtils {
    /**
     * format is a DateFormat style constant such as DateFormat.SHORT or DateFormat.LONG, and the
     * locale is the JVM default.
     */
    public static String formatDate(long timestamp, int format, boolean utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        DateFormat dateFormat =  DateFormat.getDateInstance(format);
        if(utc) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(calendar.getTime());
    }

    public static String formatDateWithPattern(long timestamp, String pattern, boolean utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String value;
        if(pattern == null || pattern.equals("")) {
            DateFormat dateFormat =  DateFormat.getDateInstance();
            if(utc) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            value = dateFormat.format(calendar.getTime());
        } else {
            // A custom pattern is applied with the default locale, so month and day names follow
            // the device language.
            SimpleDateFormat dateFormater = new SimpleDateFormat(pattern, Locale.getDefault());
            if(utc) {
                dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            value = dateFormater.format(calendar.getTime());
        }
        return value;
    }

    public static String formatTime(long timestamp, int format, boolean utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        DateFormat timeFormat = DateFormat.getTimeInstance(format);
        if(utc) {
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return timeFormat.format(calendar.getTime());
    }

    public static String formatTimeWithPattern(long timestamp, String pattern, boolean utc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        String value;
        if(pattern == null || pattern.equals("")) {
            DateFormat timeFormat =  DateFormat.getTimeInstance();
            if(utc) {
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            value = timeFormat.format(calendar.getTime());
        } else {
            SimpleDateFormat dateFormater = new SimpleDateFormat(pattern, Locale.getDefault());
            if(utc) {
                dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            value = dateFormater.format(calendar.getTime());
        }
        return value;
    }

    /**
     * Returns 0, the epoch, when parsing fails, and the error is only printed.
     */
    public static long parseIso8601(String date, boolean assumeUtc) {
        // All whitespace is removed first, including any between the date and time parts.
        String preparedDate = date.replaceAll("\\s","");
        if(assumeUtc) {
            // With assumeUtc the first yyyy-MM-ddTHH:mm:ss run is kept and Z appended, so any
            // fractional seconds or zone offset in the input are dropped and the wall time is read
            // as UTC.
            Matcher m = Pattern.compile("(\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)").matcher(preparedDate);
            if(m.find()) {
                preparedDate = m.group(1) + "Z";
            }
        }
        long time = 0L;
        try {
            time = ISO8601Utils.parse(preparedDate, new ParsePosition(0)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * The MINUTE_IN_MILLIS resolution means the result is expressed in minutes or coarser units,
     * never seconds.
     */
    public static CharSequence getRelativeTime(long timestamp) {
        long now = Calendar.getInstance().getTimeInMillis();
        return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS);
    }
}
