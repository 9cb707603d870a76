/*
 * Builds values from dates via DateHelper: a list of upcoming leap years and the weekday name of a
 * typed date.
 */
package com.welberel.agecalculator.utility;

import android.text.Editable;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class YearHelper {

    public static ArrayList<String> getBirthYearOptions() {
        final ArrayList<String> list = new ArrayList<>();
        // Covers the current year through 100 years later, both ends included, and keeps only leap
        // years, e.g. 2024 and 2028.
        for (int y = getCurrentYear(); y <= getCurrentYear() + 100; y++) {
            // only leap years
            DateTime dt = DateHelper.buildDate(y, 1, 1);
            if (isLeap(dt))
                list.add(y + "");
        }
        return list;
    }

    private static int getCurrentYear() {
        final DateTime today = DateHelper.today();
        return today.getYear();
    }

    public static String getWeekdayOf(Editable s) {
        // Only a full ten-character entry such as "25/12/2024" that also passes isValidDate gets a
        // weekday; anything else gives an empty string.
        if (s.length() == 10 && DateHelper.isValidDate(s.toString()))
            return DateHelper.getDayOfWeekName(DateHelper.parseDate(s.toString()));
        return "";
    }

    /**
     * @param date DateTime
     * @return Is it a leap year
     */
    private static boolean isLeap(DateTime date) {
        return date.year().isLeap();
    }

}
