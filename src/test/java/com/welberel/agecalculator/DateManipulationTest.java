/*
 * Robolectric tests for the add and subtract screen. A start date and time are entered, amounts
 * are typed into the seven unit rows, and a switch on a row turns its addition into a subtraction;
 * the new date, time and weekday are then read back. Further cases cover month-end clipping, empty
 * rows, the ignore-time checkbox, Clear, sharing before a result exists, and a date that does not
 * exist.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateManipulationTest {

    /**
     * The amount fields from years down to seconds; the first test sets each of them to 1.
     */
    private static final int[] AMOUNTS = {R.id.years_et, R.id.months_et, R.id.weeks_et, R.id.days_et,
            R.id.hours_et, R.id.minutes_et, R.id.seconds_et};

    /**
     * The three result views, in the order date, time, weekday.
     */
    private static void assertResult(View root, String date, String time, String weekday) {
        assertEquals(date, text(root, R.id.new_date));
        assertEquals(time, text(root, R.id.new_time));
        assertEquals(weekday, text(root, R.id.week_day));
    }

    @Test
    public void addsAndSubtractsEachUnitFromStartDateAndTime() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_add_subtract_date);
        typeDate(main, root, R.id.today_et, 2024, 3, 15);
        assertEquals("Friday", text(root, R.id.today_of_week_tv));
        pickTime(root, R.id.start_time_btn, 10, 0);
        for (int id : AMOUNTS) {
            type(root, id, "1");
        }
        click(root, R.id.calculate_btn);
        // Worked numbers: 15 Mar 2024 10:00 plus 1 year, 1 month, 1 week and 1 day is 23 Apr 2025,
        // a Wednesday; plus 1 hour, 1 minute and 1 second is 11:01:01, shown as "11:01:1 AM"
        // because the seconds are not zero-padded.
        assertResult(root, "Apr 23, 2025", "11:01:1 AM", "Wednesday");

        // A switch turns its row to minus.
        ((SwitchCompat) root.findViewById(R.id.switch_years)).setChecked(true);
        ((SwitchCompat) root.findViewById(R.id.switch_days)).setChecked(true);
        ((SwitchCompat) root.findViewById(R.id.switch_seconds)).setChecked(true);
        click(root, R.id.calculate_btn);
        // With years, days and seconds switched to minus: 15 Mar 2023, plus 1 month and 1 week,
        // minus 1 day, gives 21 Apr 2023, a Friday; 10:00 plus 1 hour and 1 minute, minus 1
        // second, gives 11:00:59.
        assertResult(root, "Apr 21, 2023", "11:00:59 AM", "Friday");

        click(root, R.id.clear_btn);
        assertEquals("", text(root, R.id.today_et));
        assertEquals("", text(root, R.id.years_et));
        assertResult(root, "", "", "");
    }

    @Test
    public void ignoreTimeMonthEndsAndInvalidDate() {
        MainActivity main = startMain();
        View root = openFromDrawer(main, R.id.nav_add_subtract_date);
        // Adding a month to 31 Jan ends on the last day of February; empty rows add nothing.
        pickDate(root, R.id.calendar_btn, 2024, 1, 31);
        pickTime(root, R.id.start_time_btn, 18, 45);
        type(root, R.id.months_et, "1");
        click(root, R.id.calculate_btn);
        // 31 Jan 2024 plus one month clips to 29 Feb in a leap year; the time of 18:45 passes
        // through unchanged as 06:45 PM.
        assertResult(root, "Feb 29, 2024", "06:45:0 PM", "Thursday");

        // Ignoring time starts from the start of the entered date, whose weekday stays shown.
        ((CheckBox) root.findViewById(R.id.ignore_time_checkbox)).setChecked(true);
        assertEquals("N/A", text(root, R.id.start_time_btn));
        type(root, R.id.months_et, "");
        type(root, R.id.days_et, "1");
        click(root, R.id.calculate_btn);
        assertEquals("Wednesday", text(root, R.id.today_of_week_tv));
        // The months row is now empty, so only the day counts: 31 Jan at 00:00, a Wednesday, plus
        // one day is 1 Feb at 00:00, a Thursday.
        assertResult(root, "Feb 01, 2024", "12:00:0 AM", "Thursday");

        click(root, R.id.clear_btn);
        click(root, R.id.fab_share);
        // Clear removed the result, so Share only shows a toast.
        assertEquals("Please calculate a result first", ShadowToast.getTextOfLatestToast());
        typeDate(main, root, R.id.today_et, 2023, 2, 29);
        click(root, R.id.calculate_btn);
        assertEquals("Invalid date", String.valueOf(error(root, R.id.today_et)));
        // 29 Feb 2023 does not exist, so an error is set on the field and the result views stay
        // empty.
        assertResult(root, "", "", "");
    }
}
