/*
 * Checks the weekday screen, opened through the CalcScreens helpers. Typing a valid date shows its
 * weekday at once, and Calculate writes the full sentence and the day number of the year.
 * startMain can set the date order, which governs both how typed text is read and how a date
 * picked in the calendar is written back. Invalid input clears the live weekday, and Calculate
 * then marks the field with an error while the last result stays on screen.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeekdayTest {

    @Test
    public void typedDateGivesWeekdayAndDayNumber() {
        View v = openFromDrawer(startMain(), R.id.nav_week_day);
        // In the default month-first order, "03/01/2024" is March 1. Because 2024 is a leap year,
        // its day number is 31 + 29 + 1 = 61.
        type(v, R.id.today_et, "03/01/2024");
        assertEquals("Friday", text(v, R.id.today_of_week_tv));
        click(v, R.id.calculate_btn);
        assertEquals("Mar 01, 2024 is a Friday", text(v, R.id.week_day_result));
        assertEquals("Day number 61 of the year", text(v, R.id.day_number));
    }

    @Test
    public void dayFirstOrderTypedAndPicked() {
        View v = openFromDrawer(startMain("dd/MM/yyyy"), R.id.nav_week_day);
        // Day first, "31/12/2023" is December 31. 2023 is not a leap year, so it is day 365.
        type(v, R.id.today_et, "31/12/2023");
        click(v, R.id.calculate_btn);
        assertEquals("Dec 31, 2023 is a Sunday", text(v, R.id.week_day_result));
        assertEquals("Day number 365 of the year", text(v, R.id.day_number));
        // The calendar opens on the typed date and writes the picked one in the same order.
        click(v, R.id.calendar_btn);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker p = picker.getDatePicker();
        // DatePicker months count from 0, so 11 is December.
        assertEquals("2023-11-31", p.getYear() + "-" + p.getMonth() + "-" + p.getDayOfMonth());
        // January 1, 2024 (month 0) is written back day first as "01/01/2024". It is a Monday and
        // day 1.
        p.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs whatever the dialog's button posted, before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/01/2024", text(v, R.id.today_et));
        assertEquals("Monday", text(v, R.id.today_of_week_tv));
        click(v, R.id.calculate_btn);
        assertEquals("Day number 1 of the year", text(v, R.id.day_number));
    }

    @Test
    public void invalidDateShowsErrorAndKeepsResult() {
        View v = openFromDrawer(startMain(), R.id.nav_week_day);
        type(v, R.id.today_et, "03/01/2024");
        click(v, R.id.calculate_btn);
        EditText date = v.findViewById(R.id.today_et);
        // Each of these fails to parse: February 30 does not exist, month 13 does not exist, "20"
        // is a two-digit year, and the last one is empty.
        for (String bad : new String[] {"02/30/2023", "13/01/2024", "03/01/20", ""}) {
            type(v, R.id.today_et, bad);
            assertEquals("", text(v, R.id.today_of_week_tv));
            click(v, R.id.calculate_btn);
            // The bad input is passed as the assertion message, so a failure names it.
            assertEquals(bad, "Invalid date", String.valueOf(date.getError()));
            assertEquals("Mar 01, 2024 is a Friday", text(v, R.id.week_day_result));
        }
        // Editing clears the error.
        type(v, R.id.today_et, "02/29/2024");
        assertNull(date.getError());
        assertEquals("Thursday", text(v, R.id.today_of_week_tv));
    }
}
