/*
 * Formats, parses and validates dates and times with Joda-Time in the device's default zone and
 * locale. The user's date order and separator live in static fields that the constructor sets.
 * getFormatter, buildDate, parseDate, formatWithSeparator and getDatePlaceholder all read these
 * fields. Dates are handled internally with "/" and switched to the chosen separator only for
 * display.
 */
package com.welberel.agecalculator.utility;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {

    public static SimpleDateFormat dayFirstFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public static SimpleDateFormat monthFirstFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    // MM/dd/YYYY : American date format
    // DD-MM-YYYY : European date format
    public static String dateString;
    /**
     * Pattern with "." or "-" replaced by "/", e.g. "dd.MM.yyyy" becomes "dd/MM/yyyy". An empty
     * value makes getFormatter and buildDate fall back to "MM/dd/yyyy".
     */
    public static String dateFormatPattern;
    public static String separator;

    public DateHelper(String format) {
        dateFormatPattern = normalizeSeparators(format);

        dateString = format.toUpperCase();
        String sep = "/";
        // A separator at index 0 does not count. The checks go "/", then ".", then "-". When none
        // is found past index 0 the constructor returns early and separator keeps its previous
        // value.
        if (dateString.indexOf("/") <= 0) {
            sep = ".";
            if (dateString.indexOf(".") <= 0) {
                sep = "-";
                if (dateString.indexOf("-") <= 0)
                    return;
            }
        }
        separator = sep;
    }

    public static String getDayOfWeekName(DateTime myDate) {
        return myDate.dayOfWeek().getAsText(Locale.getDefault());
    }

    public static int yearsBetween(DateTime dateA, DateTime dateB) {
        // The absolute value makes argument order irrelevant, and only whole years count:
        // 2000-06-01 to 2024-05-31 gives 23.
        return Math.abs(Years.yearsBetween(dateA, dateB).getYears());
    }

    public static DateTime toZonedStartOfDay(LocalDate d) {
        try {
            // Takes midnight of d in Joda's default zone and re-expresses it in the JVM default
            // zone. If Joda does not know that zone ID, the first form is returned.
            return d.toDateTimeAtStartOfDay().withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        } catch (Exception e) {
            return d.toDateTimeAtStartOfDay();
        }
    }

    public static String formatDate(int year, int month, int day) { // d/m/yyyy
        return day + "/" + month + "/" + year;
    }

    public static String formatMediumDate(DateTime myDate) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd, yyyy");
        return fmt.print(myDate);
    }

    public static String formatWithSeparator(DateTime myDate) {
        // The formatter prints with "/", which is swapped for the configured separator, e.g.
        // "12/25/2024" becomes "12-25-2024".
        return getFormatter().print(myDate).replace("/", separator);
    }

    public static String formatNumber(long num) {
        final String pattern = "%,d";
        final Locale loc = Locale.getDefault();
        return String.format(loc, pattern, num);
    }

    public static String formatTime12(DateTime myDate) {
        return DateTimeFormat.forPattern("hh:mm a").print(myDate).toUpperCase();
    }

    public static String formatTimeOption(DateTime myDate, boolean is24) {
        return DateTimeFormat.forPattern(is24 ? "HH:mm" : "hh:mm a").print(myDate).toUpperCase();
    }

    public static String formatTimeWithSeconds(DateTime myDate, boolean is24) {
        return DateTimeFormat.forPattern(is24 ? "HH:mm:s" : "hh:mm:s a").print(myDate).toUpperCase();
    }

    public static DateTimeFormatter getFormatter() {
        if (dateFormatPattern.equals(""))
            dateFormatPattern = monthFirstFormat.toPattern();
        return DateTimeFormat.forPattern(dateFormatPattern);
    }

    public static String getGmtOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offset = tz.getOffset(cal.getTimeInMillis());
        // Example: an offset of -19,800,000 ms gives -5 hours by truncation and -330 % 60 = -30
        // minutes. Both are made positive, and the sign is taken from the offset, giving
        // "GMT-05:30".
        String gmtTime = String.format(Locale.getDefault(), "%02d:%02d",
                Math.abs(offset / (60 * 60 * 1000)),
                Math.abs(offset / (60 * 1000) % 60));
        String gmtOffset = "GMT" + (offset >= 0 ? "+" : "-") + gmtTime;
        return gmtOffset;
    }

    public static String getDateString() {
        return dateString;
    }

    public static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "AgeCalBackup" + File.separator);
    }

    public static String getDatePlaceholder() {
        // Each letter of the upper-cased format becomes "#", so "DD/MM/YYYY" gives "##/##/####".
        return dateString.replace("D", "#").replace("M", "#").replace("Y", "#");
    }

    public static String getTimeZoneDescription() {
        return getGmtOffset() + ", " + TimeZone.getDefault().getDisplayName(false, TimeZone.LONG);
    }

    public static boolean isLeapYear(int year) {
        return ((year % 400) == 0) || (((year % 4) == 0) && ((year % 100) != 0));
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isValidDate(String strDate) {
        // Parsing uses the configured pattern, and any exception from parsing lands in the catch
        // and returns false.
        if (strDate.length() <= 0) return false;
        try {
            DateTime selDate = parseDate(strDate);
            int year = selDate.getYear();
            final DateTime now = new DateTime();
            if (year < now.minusYears(1000).getYear()
                    || year > now.plusYears(1000).getYear())
                return false; // only years within 1000 years of now are accepted

            // Do roundtrip: To validate 30/02/2012 and 29/02/2011
            final DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
            final String ds = String.format("%s/%s/%s", selDate.getMonthOfYear(),
                    selDate.getDayOfMonth(), year);

            LocalDate.parse(ds, fmt);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static DateTime nextBirthday(DateTime birthDay) {
        LocalDate today = LocalDate.now(DateTimeZone.getDefault());
        int year = today.getYear();
        int month = birthDay.getMonthOfYear();
        int day = birthDay.getDayOfMonth();

        // A date past the birthday's month and day this year moves the birthday to next year.
        // Example: on 10 March 2024 a 29 February birthday moves to 2025, which is not a leap
        // year, so the day drops to 28.
        if (today.getMonthOfYear() > month
                || (today.getMonthOfYear() == month && today.getDayOfMonth() > day))
            ++year;

        if (!isLeapYear(year) && day == 29 && month == 2)
            --day;
        // Built through buildDate, so the result follows the configured field order and is
        // midnight in the default zone.
        return buildDate(year, month, day);
    }

    public static DateTime plusYearLeapAware(DateTime onDate, DateTime sourceDate) {
        DateTime next = sourceDate.plusYears(1);

        // Only a leap-day onDate is adjusted. Example: onDate 2024-02-29 with sourceDate
        // 2023-02-28 gives 2024-02-28 plus one day, which is 2024-02-29. Any other case returns
        // sourceDate plus one year.
        if (onDate.year().isLeap()) { // Leap year
            if (onDate.getDayOfMonth() == 29
                    && onDate.getMonthOfYear() == 2) {
                if (next.year().isLeap()) {
                    return next.plusDays(1); // set next date as Feb 29
                }
            }
        }

        return next;
    }

    public static DateTime today() {
        try {
            // Gives the current local date at the current time of day in the default zone. The
            // fallback uses Joda's default zone when Joda does not know the ID.
            return new LocalDate().toDateTimeAtCurrentTime(DateTimeZone.forID(TimeZone.getDefault().getID()));
        } catch (Exception e) {
            return new LocalDate().toDateTimeAtCurrentTime();
        }
    }

    /**
     * The current date and time in the default zone, the same instant that today() gives.
     */
    public static DateTime now() {
        return today();
    }

    public static DateTime todayAtStart() {
        try {
            return new LocalDate().toDateTimeAtStartOfDay().withZone(DateTimeZone.forID(TimeZone.getDefault().getID()));
        } catch (Exception e) {
            return new LocalDate().toDateTimeAtStartOfDay();
        }
    }

    public static int parseIntOrZero(String num) {
        return (num.length() == 0) ? 0 : Integer.parseInt(num);
    }

    public static String normalizeSeparators(String dateString) {
        String sep = ".";
        // Only the first of "." or "-" found past index 0 is replaced, with "." checked first. A
        // string without either is returned as is.
        if (dateString.indexOf(".") <= 0) {
            sep = "-";
            if (dateString.indexOf("-") <= 0)
                return dateString;
        }
        return dateString.replace(sep, "/");
    }

    public static DateTime buildDate(int y, int m, int d) {
        if (dateFormatPattern.equals(""))
            dateFormatPattern = monthFirstFormat.toPattern();
        DateTimeFormatter fmt = getFormatter();

        // Each token equal to DD, MM or YYYY, ignoring case, appends its number unpadded, and
        // other tokens append nothing. A "/" is added after the first two tokens only. Example:
        // pattern "dd/MM/yyyy" with y 2024, m 2 and d 9 builds "9/2/2024".
        String[] formats = dateFormatPattern.split("/");
        StringBuilder ds = new StringBuilder();
        int i = 0;
        for (String format : formats) {
            if (format.toUpperCase().equals("DD"))
                ds.append(d);
            if (format.toUpperCase().equals("MM"))
                ds.append(m);
            if (format.toUpperCase().equals("YYYY"))
                ds.append(y);

            if (i == 2)
                break;
            ds.append("/");
            i++;
        }

        return toZonedStartOfDay(LocalDate.parse(ds.toString(), fmt));
    }

    public static DateTime parseDate(String dateString) {
        return toZonedStartOfDay(LocalDate.parse(normalizeSeparators(dateString), getFormatter()));
    }

    public static DateTime parseDayMonthYear(String dateString) { //dateString should never have ". -" separators
        // Always parses day-first with "/", whatever the configured pattern, and no separator
        // conversion is done.
        return toZonedStartOfDay(LocalDate.parse(dateString, DateTimeFormat.forPattern("dd/MM/YYYY")));
    }

}
