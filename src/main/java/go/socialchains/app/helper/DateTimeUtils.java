/*
 * Turns epoch milliseconds and stored date strings into display text for chat lists and message
 * headers, and also supplies current-time strings and a time offset. Methods that label a day
 * compare the target with now and with a calendar moved back one day. The comparison is done
 * either by year plus day-of-year or by matching strings formatted with one pattern, and a match
 * swaps in the Today or Yesterday label. Several methods read the device's 12/24-hour setting
 * through the application instance, so that instance must exist. Every call builds its own
 * Calendar and formatter, so no formatter state is shared between calls.
 */
package go.socialchains.app.helper;

import android.text.format.DateFormat;

import go.socialchains.app.SocialChainApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    public static final String DD_MM_YYYY_FORMAT = "dd-MM-yyyy";
    public static final String DD_MM_YYYY_HH_MM_A_FORMAT = "dd-MM-yyyy hh:mm a";
    public static final String HOUR_MINUTE_FORMAT = "HH:mm a";
    public static final String HOUR_MINUTE_12FORMAT = "hh:mm a";
    public static final String STICKY_DATE_FORMAT = "EEEE, dd MMM";
    private static final String DATE_FORMAT = "dd/MM/yy";
    private static final String FORMAT_DATE_AND_TIME = "dd/MM/yy hh:mm:ss aa";
    private static final String HOUR_MINUTE_AM_PM = "hh:mm a";
    private static final String SIMPLE_CURRENT_DATE = "ddMMyyyyhhmmss";
    private static final String TIME_SMART_FORMAT = "hh:mm:ss.SSS a";
    private static final String TODAY_TIME_FORMAT = "hh:mm aa";
    private static final String FORMAT_DATE_AND_TIME_24_FORMATE = "dd/MM/yy HH:mm";
    private static final String TODAY_TIME_24_FORMAT = "HH:mm";
    /**
     * Public so callers can show or compare the same labels these methods put into results such as
     * "Today at 16:30".
     */
    public static final String TODAY = "Today";
    public static final String YESTERDAY = "Yesterday";
    /**
     * Same text as YESTERDAY; getFormattedDate returns it alone, with no time attached.
     */
    private static final String YESTERDAY_STRING = "Yesterday";

    /**
     * Only static members are used; the private constructor blocks instances.
     */
    private DateTimeUtils() {

    }

    /**
     * @return String include date if not today
     */
    public static String getFormattedDate(long timeInMilis) {

        // For today this returns only the time, in the 24-hour or 12-hour pattern per the device
        // setting. For yesterday it returns only the word, and any other day gives dd/MM/yy with
        // no time.
        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTimeInMillis(timeInMilis);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // add() rolls month and year too, so on the first day of a year a message from the last
        // day of the previous year still matches as yesterday.
        yesterday.add(Calendar.DATE, -1);

        // Year and day-of-year must both match; day-of-year alone would treat the same day in
        // another year as today.
        if (now.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == messageCalendar.get(Calendar.DAY_OF_YEAR)) { // Today
            return DateFormat.format(DateFormat.is24HourFormat(SocialChainApp.getInstance())
                    ? TODAY_TIME_24_FORMAT : TODAY_TIME_FORMAT, messageCalendar).toString();
        } else if (yesterday.get(Calendar.YEAR) == messageCalendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == messageCalendar.get(Calendar.DAY_OF_YEAR)) { // Yesterday
            return YESTERDAY_STRING;
        } else
            return DateFormat.format(DATE_FORMAT, messageCalendar).toString();
    }

    public static String getSimpleCurrentDate() {
        // Digits only, with no separators, in day, month, year, hour, minute, second order; the
        // hour uses the 12-hour field and no AM/PM marker follows.
        return DateFormat.format(SIMPLE_CURRENT_DATE, Calendar.getInstance()).toString();
    }

    public static long getLongDate() {
        // Milliseconds since the epoch, the same value System.currentTimeMillis() gives.
        return new Date().getTime();
    }

    public static String getCurrentDateStringFormate() {
        final Calendar calendar = Calendar.getInstance();

        String strDate = new SimpleDateFormat(DD_MM_YYYY_HH_MM_A_FORMAT, Locale.getDefault()).format(calendar.getTime());
        if (strDate == null) {
            strDate = "";
        }
        return strDate;
    }

    public static String getCurrentDateStringFormateForLog() {
        final Calendar calendar = Calendar.getInstance();

        // Log timestamp: dd/MM/yy with 12-hour time, seconds and marker, in the device locale.
        String strDate = new SimpleDateFormat(FORMAT_DATE_AND_TIME, Locale.getDefault()).format(calendar.getTime());
        if (strDate == null) {
            strDate = "";
        }
        return strDate;
    }

    public static String getTime() {
        final Calendar calendar = Calendar.getInstance();

        // Current time only, always 12-hour with a marker, whatever the device's 24-hour setting.
        String strDate = new SimpleDateFormat(HOUR_MINUTE_AM_PM, Locale.getDefault()).format(calendar.getTime());
        if (strDate == null) {
            strDate = "";
        }
        return strDate;
    }

    public static String getMessageDateWithTimeFromMiliSecs(long miliSeconds) {
        Calendar messageCalendar = Calendar.getInstance();
        messageCalendar.setTimeInMillis(miliSeconds);

        // Weekday, day, month and year in English give one string per calendar day, so string
        // equality below means the same day. The appended year keeps the same date a year apart
        // from matching.
        SimpleDateFormat formatter = new SimpleDateFormat(STICKY_DATE_FORMAT + " yyyy", Locale.ENGLISH);
        String msgDateStr = formatter.format(new Date(miliSeconds));
        String todayDate = formatter.format(new Date());
        String yesterDayStr = formatter.format(getYesterday());

        // Today and yesterday get a label plus device-style time. Older messages get dd/MM/yy with
        // either HH:mm or 12-hour time with seconds and marker.
        if (msgDateStr.equals(todayDate))
            return TODAY + " " + DateFormat.format(DateFormat.is24HourFormat(SocialChainApp.getInstance())
                    ? TODAY_TIME_24_FORMAT : TODAY_TIME_FORMAT, messageCalendar).toString();
        else if (msgDateStr.equals(yesterDayStr))
            return YESTERDAY + " " + DateFormat.format(DateFormat.is24HourFormat(SocialChainApp.getInstance())
                    ? TODAY_TIME_24_FORMAT : TODAY_TIME_FORMAT, messageCalendar).toString();
        else
            return DateFormat.format(DateFormat.is24HourFormat(SocialChainApp.getInstance())
                    ? FORMAT_DATE_AND_TIME_24_FORMATE : FORMAT_DATE_AND_TIME, messageCalendar).toString();
    }

    public static String getTimeSmartFormat() {
        final Calendar calendar = Calendar.getInstance();

        // Millisecond precision, a value shaped like 04:30:15.250 PM.
        String strDate = new SimpleDateFormat(TIME_SMART_FORMAT, Locale.getDefault()).format(calendar.getTime());
        if (strDate == null) {
            strDate = "";
        }
        return strDate;
    }

    public static String getFormatedDate(long longTime) {
        // formatter builds the weekday label shown for older days, while dayFormatter includes the
        // year and decides whether the stamp is today or yesterday.
        SimpleDateFormat formatter = new SimpleDateFormat(STICKY_DATE_FORMAT, Locale.ENGLISH);
        SimpleDateFormat dayFormatter = new SimpleDateFormat(DD_MM_YYYY_FORMAT, Locale.ENGLISH);
        String msgDateStr = formatter.format(new Date(longTime));
        String msgDay = dayFormatter.format(new Date(longTime));
        String todayDate = dayFormatter.format(new Date());
        String yesterDayStr = dayFormatter.format(getYesterday());

        // Only today and yesterday replace the label; any other day keeps the weekday form without
        // a year, so the same date in two years gives the same text.
        if (msgDay.equals(todayDate))
            msgDateStr = TODAY;

        else if (msgDay.equals(yesterDayStr))
            msgDateStr = YESTERDAY;

        return msgDateStr;
    }

    public static Date getYesterday() {
        // Same time of day one calendar day back; callers here use only its date part.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * @param dateTime = format(dd-MM-yyyy hh:mm a)
     * @return if date is today return(Today at hh:mm a -12 or 24 based on device) OR if current day diff 1, return Yesterday at hh:mm a -12 or 24 based on device)
     * OR (dd-mm-yyyy at hh:mm a -12 or 24 based on device)
     */
    public static String formatDateTimeValue(String dateTime) {
        // The output time pattern follows the device: HH:mm for 24-hour, hh:mm a otherwise.
        String timeFormat = DateFormat.is24HourFormat(SocialChainApp.getInstance()) ?
                DateTimeUtils.TODAY_TIME_24_FORMAT : DateTimeUtils.HOUR_MINUTE_12FORMAT;

        final SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtils.DD_MM_YYYY_FORMAT, Locale.getDefault());
        final SimpleDateFormat stf = new SimpleDateFormat(timeFormat, Locale.getDefault());

        Date date = null;
        String time = "";

        // A null input skips parsing and falls through to the empty string.
        if (dateTime != null) { // db dateTime is not null
            try {
                // The date-only pattern reads the leading dd-MM-yyyy and ignores the rest, which
                // gives midnight of that day.
                date = sdf.parse(dateTime);
                // The full parse needs the hh:mm a part as well, so a date-only input throws here
                // and the method returns an empty string.
                time = stf.format(new SimpleDateFormat(DateTimeUtils.DD_MM_YYYY_HH_MM_A_FORMAT, Locale.getDefault()).parse(dateTime));

                // Calendar of the parsed date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int parsedDay;
                int yesterdayDay;
                int parsedYear;
                int yesterdayYear;

                Calendar currentCal = Calendar.getInstance();
                Calendar yesterdayCal = Calendar.getInstance();
                // Moving by DAY_OF_MONTH rolls across month and year, so yesterday's year is read
                // from this calendar instead of being taken as the current year.
                yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

                // parsedYear and parsedDay hold the parsed value's fields. The calendar fields
                // of now are read inline below.
                parsedYear = calendar.get(Calendar.YEAR);
                parsedDay = calendar.get(Calendar.DAY_OF_YEAR);

                yesterdayYear = yesterdayCal.get(Calendar.YEAR);
                yesterdayDay = yesterdayCal.get(Calendar.DAY_OF_YEAR);

                // Example: an input stamped today at 04:30 PM gives Today at 16:30 on a 24-hour
                // device and Today at 04:30 PM otherwise. A day two weeks back gives its
                // dd-MM-yyyy date, then at, then the time.
                if (parsedYear == currentCal.get(Calendar.YEAR) && parsedDay == currentCal.get(Calendar.DAY_OF_YEAR)) {
                    return TODAY + " at " + time;

                } else if (parsedYear == yesterdayYear && parsedDay == yesterdayDay) {
                    return YESTERDAY + " at " + time;

                } else {
                    return sdf.format(date) + " at " + time;
                }

            } catch (ParseException e) {
                // Unparseable input is only printed, and then the method returns an empty string,
                // as in the null case.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * @param milliSeconds database current date time value
     * @param dateFormat   date formate
     * @return formateddate value by passing format.
     */
    public static String getDateFromLong(long milliSeconds, String dateFormat) {
        // The pattern comes from the caller; a malformed one makes the SimpleDateFormat
        // constructor throw IllegalArgumentException, which is not caught here.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        // The same instant is formatted twice with the device locale, and both calls give the same
        // string.
        return formatter.format(calendar.getTime()) != null ? formatter.format(calendar.getTime()) : "";
    }

    public static long getMinusFiveMinuteTimeMillis() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Current time minus 300,000 ms; a negative minute count rolls back across hour and day
        // boundaries.
        calendar.add(Calendar.MINUTE, -5);
        return calendar.getTimeInMillis();
    }
}
