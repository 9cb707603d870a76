/*
 * Robolectric tests drive the working-days screen, opened from the navigation drawer, through the
 * CalcScreens helpers: they type month/day/year dates, tick checkboxes and press calculate, then
 * compare the shown text. Each test starts a fresh main screen, so checkbox and field state
 * carries over only between steps of one test.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkingDaysTest {

    /**
     * Monday-to-Sunday order fixes the order of the first seven numbers in every expected counts
     * string.
     */
    private static final int[] DAYS = {R.id.monday_tv, R.id.tuesday_tv, R.id.wednesday_tv,
            R.id.thursday_tv, R.id.friday_tv, R.id.saturday_tv, R.id.sunday_tv};

    /**
     * Joins the seven weekday counts, then "| ", the working total and the non-working total, so a
     * result reads like "4 4 4 4 5 5 5 | 19 12".
     */
    private static String counts(View v) {
        StringBuilder s = new StringBuilder();
        for (int id : DAYS) s.append(text(v, id)).append(' ');
        return s + "| " + text(v, R.id.working_days) + " " + text(v, R.id.non_working_days);
    }

    @Test
    public void marchCountsEachWeekdayAndSplitsWorkingDays() {
        View v = openFromDrawer(startMain(), R.id.nav_working_days_between);
        type(v, R.id.start_date_et, "03/01/2024");
        type(v, R.id.end_date_et, "03/31/2024");
        // The weekday labels fill in as soon as a date is typed, before calculate is pressed.
        assertEquals("Friday", text(v, R.id.start_date_week_tv));
        assertEquals("Sunday", text(v, R.id.end_date_week_tv));
        ((CheckBox) v.findViewById(R.id.end_date_checkbox)).setChecked(true);
        // Monday to Friday give 4+4+4+4+5 = 21 days, and the typed 2 moves two of them over: 21-2
        // = 19 working, and 10 weekend days + 2 = 12 non-working, 31 in all.
        type(v, R.id.non_working_days_et, "2");
        click(v, R.id.calculate_btn);
        // March 2024 starts on a Friday: Fri, Sat and Sun occur 5 times; Mon-Fri ticked.
        assertEquals("4 4 4 4 5 5 5 | 19 12", counts(v));
    }

    @Test
    public void endDateBoxOrderAndTickedDays() {
        View v = openFromDrawer(startMain(), R.id.nav_working_days_between);
        // Mon 4 to Fri 8 March: the end date is left out unless the box is ticked.
        type(v, R.id.start_date_et, "03/04/2024");
        type(v, R.id.end_date_et, "03/08/2024");
        click(v, R.id.calculate_btn);
        // Friday the 8th is not counted, which leaves only Monday to Thursday.
        assertEquals("1 1 1 1 0 0 0 | 4 0", counts(v));
        // Dates the other way round count the same days.
        type(v, R.id.start_date_et, "03/08/2024");
        type(v, R.id.end_date_et, "03/04/2024");
        click(v, R.id.calculate_btn);
        assertEquals("1 1 1 1 0 0 0 | 4 0", counts(v));
        // Ticked Saturday and Sunday, unticked Monday; box ticked counts the Sunday end date.
        ((CheckBox) v.findViewById(R.id.monday_cb)).setChecked(false);
        ((CheckBox) v.findViewById(R.id.saturday_cb)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.sunday_cb)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.end_date_checkbox)).setChecked(true);
        type(v, R.id.start_date_et, "03/04/2024");
        type(v, R.id.end_date_et, "03/10/2024");
        click(v, R.id.calculate_btn);
        // Tuesday to Friday plus the now-ticked Saturday and Sunday make 6 working days, and the
        // unticked Monday is the 1 non-working day.
        assertEquals("1 1 1 1 1 1 1 | 6 1", counts(v));
        // The same date twice, box unticked: no days at all.
        ((CheckBox) v.findViewById(R.id.end_date_checkbox)).setChecked(false);
        // The start field still holds 03/04/2024 from the step above.
        type(v, R.id.end_date_et, "03/04/2024");
        click(v, R.id.calculate_btn);
        assertEquals("0 0 0 0 0 0 0 | 0 0", counts(v));
    }

    @Test
    public void invalidDatesShowTheirErrorOneAtATime() {
        View v = openFromDrawer(startMain(), R.id.nav_working_days_between);
        EditText start = v.findViewById(R.id.start_date_et);
        EditText end = v.findViewById(R.id.end_date_et);
        // The start date is empty when the screen opens.
        type(v, R.id.end_date_et, "02/30/2024");
        click(v, R.id.calculate_btn);
        assertEquals("Invalid date", String.valueOf(start.getError()));
        assertNull(end.getError());
        assertEquals("", text(v, R.id.working_days));
        type(v, R.id.start_date_et, "03/04/2024");
        // Typing a valid start date clears its error without a click.
        assertNull(start.getError());
        click(v, R.id.calculate_btn);
        assertEquals("Invalid date", String.valueOf(end.getError()));
        // The totals stay blank while either date is invalid.
        assertEquals("", text(v, R.id.working_days));
    }
}
