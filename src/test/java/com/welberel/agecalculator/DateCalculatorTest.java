/*
 * Robolectric tests for the date calculator screen that MainActivity's drawer opens. Dates are
 * typed key by key through CalcScreens in the stored date order, or picked from the dialogs;
 * Calculate is clicked and the sixteen result fields are read back as formatted text. The cases
 * cover the full breakdown of a span, picked times across a month end, reversed dates, the
 * ignore-time checkbox, a span whose seconds overflow, a default time zone with an unknown ID, and
 * invalid or missing input.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateCalculatorTest {

    /**
     * Field order that assertBreakdown follows: years with months and days, months with days and
     * hours, weeks with days and minutes, then the totals in years, months, weeks, days, hours,
     * minutes and seconds.
     */
    private static final int[] BREAKDOWN = {
            R.id.period_years_tv, R.id.period_years_months_tv, R.id.period_years_days_tv,
            R.id.period_months_tv, R.id.period_months_days_tv, R.id.period_months_hours_tv,
            R.id.period_week_tv, R.id.period_week_days_tv, R.id.period_week_minutes_tv,
            R.id.years_tv, R.id.months_tv, R.id.weeks_tv, R.id.days_tv, R.id.hours_tv,
            R.id.minutes_tv, R.id.seconds_tv};

    /**
     * expected needs at least as many values as BREAKDOWN; the index in the message names the
     * field that differs.
     */
    private static void assertBreakdown(View root, String... expected) {
        for (int i = 0; i < BREAKDOWN.length; i++) {
            assertEquals("field " + i, expected[i], text(root, BREAKDOWN[i]));
        }
    }

    @Test
    public void spanBetweenTwoTypedDatesInAllBreakdowns() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_date_calculator);
        typeDate(main, root, R.id.start_date_et, 1990, 3, 15);
        typeDate(main, root, R.id.end_date_et, 2024, 5, 20);
        assertEquals("Thursday", text(root, R.id.start_date_week_tv));
        assertEquals("Monday", text(root, R.id.end_date_week_tv));
        click(root, R.id.calculate_btn);
        // Worked numbers: 15 Mar 1990 to 20 May 2024 is 34 years 2 months 5 days, or 34×12+2 = 410
        // months 5 days; 12,485 days is 1,783 weeks and 4 days; 12,485×24 = 299,640 hours, ×60 =
        // 17,978,400 minutes, ×60 = 1,078,704,000 seconds. With no times picked, the hour and
        // minute parts are 0.
        assertBreakdown(root, "34", "2", "5", "410", "5", "0", "1,783", "4", "0",
                "34", "410", "1,783", "12,485", "299,640", "17,978,400", "1,078,704,000");

        // Clear empties both dates and zeroes every result.
        click(root, R.id.clear_btn);
        assertEquals("", text(root, R.id.start_date_et));
        assertEquals("", text(root, R.id.end_date_et));
        // Clear is expected to show 0 in every result field, unlike a failed calculation, which
        // leaves them empty.
        assertBreakdown(root, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
    }

    @Test
    public void pickedTimesAndMonthEndsCountInEveryBreakdown() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_date_calculator);
        pickDate(root, R.id.start_date_calendar_btn, 2000, 1, 31);
        assertEquals("Monday", text(root, R.id.start_date_week_tv));
        typeDate(main, root, R.id.end_date_et, 2000, 3, 1);
        pickTime(root, R.id.start_time_btn, 8, 0);
        pickTime(root, R.id.end_time_btn, 10, 5);
        assertEquals("10:05 AM", text(root, R.id.end_time_btn));
        click(root, R.id.calculate_btn);
        // Worked numbers for 2000, a leap year: 31 Jan 08:00 to 1 Mar 10:05 is 1 month (to 29 Feb)
        // plus 1 day plus 2 hours 5 minutes; that is 30 days or 4 weeks 2 days; 30×24+2 = 722
        // hours, 722×60+5 = 43,325 minutes, ×60 = 2,599,500 seconds.
        assertBreakdown(root, "0", "1", "1", "1", "1", "2", "4", "2", "5",
                "0", "1", "4", "30", "722", "43,325", "2,599,500");
    }

    @Test
    public void reversedDatesIgnoredTimeAndOverflowingSeconds() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_date_calculator);
        // An end before the start gives the same positive span.
        typeDate(main, root, R.id.start_date_et, 2024, 5, 20);
        typeDate(main, root, R.id.end_date_et, 1990, 3, 15);
        click(root, R.id.calculate_btn);
        // This is the same span as the first test, typed end first, and it gives the same 34 years
        // and 12,485 days.
        assertEquals("34", text(root, R.id.period_years_tv));
        assertEquals("12,485", text(root, R.id.days_tv));

        // Ignoring time counts the end date as a whole day.
        ((CheckBox) root.findViewById(R.id.ignore_time_checkbox)).setChecked(true);
        assertEquals("N/A", text(root, R.id.start_time_btn));
        typeDate(main, root, R.id.end_date_et, 2024, 5, 20);
        click(root, R.id.calculate_btn);
        // Start and end are both 20 May 2024; with time ignored the end day still counts in full,
        // so one day, or 24 hours, is expected instead of zero.
        assertEquals("1", text(root, R.id.days_tv));
        assertEquals("24", text(root, R.id.hours_tv));
        // Reversed, both dates still count: 11 to 20 May is 10 days.
        typeDate(main, root, R.id.end_date_et, 2024, 5, 11);
        click(root, R.id.calculate_btn);
        assertEquals("10", text(root, R.id.days_tv));

        // Over 68 years the seconds no longer fit: not available.
        typeDate(main, root, R.id.start_date_et, 1900, 1, 1);
        click(root, R.id.calculate_btn);
        assertEquals("124", text(root, R.id.years_tv));
        // 1 Jan 1900 to 20 May 2024 is about 3.9 billion seconds, more than the 2,147,483,647 of
        // the largest Java int, and the field is expected to read "Not available" instead of a
        // number.
        assertEquals("Not available", text(root, R.id.seconds_tv));
    }

    @Test
    public void typedDatesStayInAZoneTheDateLibraryDoesNotKnow() {
        TimeZone zone = TimeZone.getDefault();
        // The ID is not in the time-zone database, yet the weekday and the day count must match
        // the results from the default zone.
        TimeZone.setDefault(new SimpleTimeZone(0, "Office/Local"));
        try {
            MainActivity main = startMain();
            View root = openFromDrawer(main, R.id.nav_date_calculator);
            typeDate(main, root, R.id.start_date_et, 1990, 3, 15);
            typeDate(main, root, R.id.end_date_et, 2024, 5, 20);
            click(root, R.id.calculate_btn);
            assertEquals("Thursday", text(root, R.id.start_date_week_tv));
            assertEquals("12,485", text(root, R.id.days_tv));
        } finally {
            // Restoring the saved default in finally keeps the changed zone from leaking into
            // later tests in the same JVM, even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void invalidDatesShowErrors() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_date_calculator);
        click(root, R.id.calculate_btn); // start date still empty
        assertEquals("Invalid date", String.valueOf(error(root, R.id.start_date_et)));
        // Share is pressed before any result exists, and only a toast is expected.
        click(root, R.id.fab_share);
        assertEquals("Please calculate a result first", ShadowToast.getTextOfLatestToast());

        typeDate(main, root, R.id.start_date_et, 1990, 3, 15);
        // Typing a valid date is expected to clear the error that the failed calculation left on
        // the field.
        assertNull(error(root, R.id.start_date_et));
        // 2023 is not a leap year, so 29 February does not exist.
        typeDate(main, root, R.id.end_date_et, 2023, 2, 29);
        click(root, R.id.calculate_btn);
        assertNull(error(root, R.id.start_date_et));
        assertEquals("Invalid date", String.valueOf(error(root, R.id.end_date_et)));
        // After an invalid date the results stay empty instead of showing zeros.
        assertEquals("", text(root, R.id.years_tv));
    }
}
