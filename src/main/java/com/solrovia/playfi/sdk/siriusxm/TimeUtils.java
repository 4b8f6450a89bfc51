/*
 * parseDuration checks the P prefix and the final unit letter, then sends strings with days to
 * parseDayDuration and strings with hours to parseTimeComponent; seconds from any of these paths
 * are added by addSecondsPart. Hour, minute and day digits pass requireDigits, while
 * addSecondsPart validates seconds itself and drops any fraction. Unit letters are matched in
 * either case. parseTimestamp turns text into epoch milliseconds and yields 0 on malformed input,
 * and the format methods render such values in UTC; isWithinWindow joins the two halves.
 */
package com.solrovia.playfi.sdk.siriusxm;

import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time utilities for parsing ISO8601 durations into seconds and for
 * parsing and formatting SiriusXM timestamps.
 */

public class TimeUtils
{
    /**
     * Hours run from tIndex to the H, minutes from after the H to the M, and seconds from after
     * the M (or after the H when there is no M) up to the last character. Example PT1H30M15S with
     * tIndex 2: 3600 + 1800 + 15 = 5415.
     */
    private static long parseTimeComponent(String duration, int tIndex)
    {
        int actLen = duration.length();
        int endHIndex = (duration.indexOf('H') != -1) ? duration.indexOf('H') : duration.indexOf('h');
        String numHrs = duration.substring(tIndex, endHIndex);
        String numMinutes;
        String numSeconds;
        if (duration.contains("M") || duration.contains("m")) {
            if (duration.contains("S") || duration.contains("s")) {
                int endMIndex = duration.indexOf("M") != -1 ? duration.indexOf("M") : duration.indexOf("m");
                numMinutes = duration.substring(endHIndex + 1, endMIndex);
                numSeconds = duration.substring(endMIndex + 1, (actLen - 1));
            } else {
                numMinutes = duration.substring((endHIndex + 1), actLen - 1);
                numSeconds = null;
            }
        } else {
            numMinutes = null;
            if (duration.contains("S") || duration.contains("s")) {
                numSeconds = duration.substring((endHIndex + 1), (actLen - 1));
            } else {
                numSeconds = null;
            }
        }

        // An empty hour string passes the check and adds nothing.
        requireDigits(numHrs, duration);

        long result = 0;
        if (!TextUtils.isEmpty(numHrs)) {
            // hours
            result += (Long.parseLong(numHrs) * 3600);
        }
        if (numMinutes != null) {
            requireDigits(numMinutes, duration);
            if (!TextUtils.isEmpty(numMinutes)) {
                result += (Long.parseLong(numMinutes) * 60);
            }
        }
        return addSecondsPart(result, numSeconds, duration);
    }

    /**
     * Throws IllegalArgumentException naming the whole duration if any character is outside 0-9;
     * an empty string passes, so callers still test for emptiness before Long.parseLong.
     */
    private static void requireDigits(String digit, String actDuration) {
        for (int i=0; i<digit.length(); i++) {
            if (digit.charAt(i) < '0' || digit.charAt(i) > '9') {
                throw new IllegalArgumentException("Invalid format: \"" + actDuration + '\"');
            }
        }
    }

    /**
     * Shows the parsed instant as a two-digit month, day and year in UTC; unparsable text formats
     * as epoch zero rather than failing.
     */
    public static String formatDate(String timestamp) {
        long formattedTimestamp = parseTimestamp(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(formattedTimestamp));

    }

    /**
     *  P<date>T<time>
     */
    public static long parseDuration(String duration) {
        long result;
        int actLen = duration.length();
        // The length test runs first so that charAt never reads past a short string; otherwise the
        // text must start with P and end with D, H, M or S.
        if (actLen < 3 || duration.charAt(0) != 'P' && duration.charAt(0) != 'p'
                || duration.charAt(actLen-1) != 'D' && duration.charAt(actLen-1) != 'd'
                && duration.charAt(actLen-1) != 'H' && duration.charAt(actLen-1) != 'h'
                && duration.charAt(actLen-1) != 'M' && duration.charAt(actLen-1) != 'm'
                && duration.charAt(actLen-1) != 'S' && duration.charAt(actLen-1) != 's'
                ) {
            throw new IllegalArgumentException("Invalid format: \"" + duration + '\"');
        } else {
            result = 0;
            String numSeconds = null;
            // Any D sends the whole string to parseDayDuration, which also handles the time part,
            // so the later branches see only strings without days.
            if (duration.contains("D") || duration.contains("d")) {
                result += parseDayDuration(duration);

            } else if (duration.contains("H") || duration.contains("h")) {
                // Index 2 assumes a PT prefix, as in PT2H, which yields 7200.
                result = parseTimeComponent(duration, 2);
            } else if (duration.contains("M") || duration.contains("m")) {

                // Example PT5M30S: the minutes are the text from index 2 to the M, which is 5, and
                // the seconds are the text before the final S, which is 30, giving 330.
                int endMIndex = duration.indexOf('M') != -1 ? duration.indexOf('M') : duration.indexOf('m');
                String numMinutes = duration.substring(2, endMIndex);
                if (duration.contains("S") || duration.contains("s")) {

                    numSeconds = duration.substring(endMIndex + 1, (actLen - 1));

                }
                requireDigits(numMinutes, duration);

                if (!TextUtils.isEmpty(numMinutes)) {
                    result = (Long.parseLong(numMinutes) * 60);
                }
            } else if (duration.contains("S") || duration.contains("s")) {
                // seconds only
                int endSIndex = duration.indexOf('S') != -1 ? duration.indexOf('S') : duration.indexOf('s');
                // Example PT45.5S: the seconds text 45.5 is truncated to 45.
                numSeconds = duration.substring(2, endSIndex);
            }
            // Only the minute and seconds-only branches set numSeconds here; the day and hour
            // helpers add seconds themselves.
            if (numSeconds != null) {
                result = addSecondsPart(result, numSeconds, duration);
            }
        }
        return result;
    }

    /**
     * Uses a 12-hour UTC clock with the markers fixed to AM and PM whatever the locale, so 13:05
     * UTC prints as 01:05 PM.
     */
    public static String formatTime(String timestamp) {
        long formattedTimestamp = parseTimestamp(timestamp);

        SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[] {"AM", "PM"});
        format.setDateFormatSymbols(symbols);
        return format.format(new Date(formattedTimestamp));
    }

    /**
     * The days are the text between P and D, and the time parts begin two characters after the D,
     * past the D and the T. Example P1DT2H: 86400 + 7200 = 93600.
     */
    private static long parseDayDuration(String duration) {
        long result;
        int actLen = duration.length();
        int endDIndex = duration.indexOf('D') != -1 ? duration.indexOf('D') : duration.indexOf('d');
        String numDays = duration.substring(1, endDIndex);
        String numMinutes;
        String numSeconds;
        result = 0;
        if (duration.contains("H") || duration.contains("h")) {
            // days and time
            result = parseTimeComponent(duration, endDIndex + 2);
            // parseTimeComponent has already counted minutes and seconds, so the nulls keep them
            // from being added twice.
            numMinutes = null; numSeconds = null;
        } else if (duration.contains("M") || duration.contains("m")) {
            // days and minutes
            if (duration.contains("S") || duration.contains("s")) {
                // days, minutes, seconds
                int endMIndex = duration.indexOf("M") != -1 ? duration.indexOf("M") : duration.indexOf("m");
                numMinutes = duration.substring(endDIndex + 2, endMIndex);
                numSeconds = duration.substring(endMIndex + 1, (actLen - 1));
            } else {
                // days, minutes
                numMinutes = duration.substring((endDIndex + 2), actLen - 1);
                numSeconds = null;
            }
        } else if (duration.contains("S") || duration.contains("s")) {
            //days, seconds
            numMinutes = null;
            // Example P1DT30S adds 30 seconds to 86400, giving 86430.
            numSeconds = duration.substring((endDIndex + 2), (actLen-1));
        } else {
            numMinutes = null;
            numSeconds = null;
        }
        requireDigits(numDays, duration);

        if (!TextUtils.isEmpty(numDays) && Long.parseLong(numDays) > 0) {
            // days
            result += (Long.parseLong(numDays) * 86400);
        }



        if (numMinutes != null) {
            requireDigits(numMinutes, duration);
            if (!TextUtils.isEmpty(numMinutes)) {
                result += (Long.parseLong(numMinutes) * 60);
            }
        }
        return addSecondsPart(result, numSeconds, duration);
    }

    /**
     * Joins the formatDate and formatTime layouts in one UTC pattern with the same fixed AM and PM
     * strings.
     */
    public static String formatDateTime(String timestamp) {
        long formattedTimestamp = parseTimestamp(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yy hh:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[] {"AM", "PM"});
        format.setDateFormatSymbols(symbols);
        return format.format(new Date(formattedTimestamp));
    }

    /**
     * Accepts digits and one dot that has at least one digit before it, then adds only the
     * whole-second part: 60.262 adds 60, while .5 or 1.2.3 throw IllegalArgumentException. Null or
     * empty text leaves the total unchanged.
     */
    private static long addSecondsPart(long durationInSeconds, String numSeconds, String actDuration) {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(numSeconds)) {
            int decimalLocation = -1;
            for (int i = 0; i < numSeconds.length(); i++) {
                if (numSeconds.charAt(i) >= '0' && numSeconds.charAt(i) <= '9') {
                    continue;
                }
                // only one '.' allowed, and not as the first character
                if (i > 0 && numSeconds.charAt(i) == '.' && decimalLocation == -1) {
                    decimalLocation = i;
                    continue;
                }
                throw new IllegalArgumentException("Invalid format: \"" + actDuration + '\"');
            }
            long numSecondsAsLong;
            if (decimalLocation > 0) {
                // there is a non-zero length portion of seconds before the '.'
                // eg 60.262
                numSecondsAsLong = Long.parseLong(numSeconds.substring(0, decimalLocation));
            } else {
                // there is no decimal in the string
                // eg 60
                numSecondsAsLong = Long.parseLong(numSeconds);
            }
            durationInSeconds += numSecondsAsLong;
        }
        return durationInSeconds;
    }

    /**
     * Expects a T-separated date and time with milliseconds and a numeric offset such as +0000;
     * that offset fixes the instant, so the parser's default zone does not shift it. Malformed
     * text prints a stack trace and returns 0.
     */
    public static long parseTimestamp(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        long time;
        try {
            Date parsedDate = format.parse(timestamp);
            time = parsedDate != null ? parsedDate.getTime() : 0;
        } catch (ParseException e) {
            time = 0;
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Writes the same layout that parseTimestamp reads; with the UTC zone the offset always prints
     * as +0000.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    /**
     * Slot 0 holds the whole days left as a Long, slot 1 a display string, and slots 2 and 3 the
     * Calendar hour of day and minute. The hours and minutes in the string are totals: 5,400,000
     * ms left gives 0 days, 1 hrs and 90 minutes.
     */
    public static ArrayList<Object> getRemainingTimeInfo(String endTimestamp, long timestamp) {
        long endTime = parseTimestamp(endTimestamp);
        ArrayList<Object> remainingTimeInfo = new ArrayList<>();
        // An unparsable end timestamp becomes 0, which makes this value negative.
        long remainingTime = endTime - timestamp; //remaining time
        try {
            Calendar calendar = Calendar.getInstance();
            // The remaining milliseconds are read as an epoch instant in the default time zone, so
            // slots 2 and 3 depend on that zone; in UTC, 90 minutes reads as hour 1, minute 30.
            calendar.setTimeInMillis(remainingTime);

            // Divides by 86,400,000 ms per day and truncates toward zero, so 1.5 days left reports
            // 1.
            Long remainingDays = remainingTime / (1000 * 60 * 60 * 24); //converting milliseconds to days

            long remainingHours = (remainingTime /(1000 * 60 * 60));

            long remainingMinutes = ((remainingTime /(1000 * 60)));

            String abbreviation;

            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                abbreviation = "AM";
            } else {
                abbreviation = "PM";
            }

            String dateTime = calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DATE) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + calendar.get(Calendar.MINUTE) + " " + abbreviation + " " + remainingHours + "hrs " + remainingMinutes + "minutes";

            remainingTimeInfo.add(0, remainingDays);
            remainingTimeInfo.add(1, dateTime);
            remainingTimeInfo.add(2, calendar.get(Calendar.HOUR_OF_DAY));
            remainingTimeInfo.add(3, calendar.get(Calendar.MINUTE));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return remainingTimeInfo;
    }

    /**
     * Unlike formatTimestamp, the pattern has no zone field, so the UTC time is written without an
     * offset.
     */
    public static String getCurrentTimestamp() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(currentTime));
    }

    /**
     * True when now lies between the start and the start plus the duration, with both ends
     * inclusive; PT1H gives a 3,600,000 ms window. A malformed duration throws from parseDuration,
     * while a malformed start counts as epoch zero.
     */
    public static boolean isWithinWindow(String startTimestamp, String duration) {
        if (startTimestamp == null || duration == null) {
            return false;
        }
        long startTime = parseTimestamp(startTimestamp);
        long currentTime = System.currentTimeMillis();
        // parseDuration returns whole seconds, which are scaled here to milliseconds.
        long endTime = startTime + (1000 * parseDuration(duration));
        return startTime <= currentTime && currentTime <= endTime;
    }
}
