/*
 * Drives the age calculator screen under Robolectric through the CalcScreens helpers and checks
 * the shown results against worked numbers. Each test starts the main activity, fills the birth
 * and today fields by typing or pickers, presses calculate, and then reads the period views and
 * two RecyclerViews. The totals list runs years, months, weeks, days, hours, minutes, seconds.
 * Birthday rows depend on the run date, so they come from LocalDate.now and nextBirthday.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgeCalculatorTest {

    /**
     * The index counts the list's attached child views, not adapter positions, so that row must
     * already be laid out.
     */
    private static String row(View root, int listId, int index, int partId) {
        RecyclerView list = root.findViewById(listId);
        return ((TextView) list.getChildAt(index).findViewById(partId)).getText().toString();
    }

    /**
     * Only attached children are counted, so the 7 and 11 below assume all rows are laid out.
     */
    private static int rows(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getChildCount();
    }

    /** Next birthday on or after today (today counts); 29 Feb falls on 28 Feb in common years. */
    private static LocalDate nextBirthday(LocalDate from, int month, int day) {
        int year = from.getYear();
        // A date equal to the birthday keeps the current year, which is how today counts; from 20
        // May 2024 with 15 March, May is past March, so the year becomes 2025.
        if (from.getMonthValue() > month || (from.getMonthValue() == month && from.getDayOfMonth() > day)) year++;
        // Clamping to the month's length turns 29 into 28 when that February has 28 days, so a 29
        // Feb birthday gives 28 Feb 2025.
        return LocalDate.of(year, month, 1).withDayOfMonth(Math.min(day, LocalDate.of(year, month, 1).lengthOfMonth()));
    }

    private static void assertBirthdayRow(View root, int index, LocalDate date) {
        // The name cell holds the date in US English, such as "Mar 15, 2025", and the value cell
        // its full weekday, here "Saturday".
        assertEquals(date.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)),
                row(root, R.id.upcoming_birthday_recycler_view, index, R.id.name));
        assertEquals(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                row(root, R.id.upcoming_birthday_recycler_view, index, R.id.value));
    }

    @Test
    public void typedBirthAndTodayDatesGiveAgeTotalsAndUpcomingBirthdays() {
        MainActivity main = startMain();
        View root = screen(main); // the age calculator is the start screen
        typeDate(main, root, R.id.birth_date_et, 1990, 3, 15);
        assertEquals("Thursday", text(root, R.id.birthday_of_week_tv));
        typeDate(main, root, R.id.today_date_et, 2024, 5, 20);
        click(root, R.id.calculate_btn);

        // From 15 Mar 1990 to 20 May 2024 is 34 years 2 months 5 days; 34 times 12 plus 2 gives
        // 410 months, and 12,485 days make 1,783 weeks and 4 days.
        assertEquals("34", text(root, R.id.period_years_tv));
        assertEquals("2", text(root, R.id.period_years_months_tv));
        assertEquals("5", text(root, R.id.period_years_days_tv));
        assertEquals("410", text(root, R.id.period_months_tv));
        assertEquals("5", text(root, R.id.period_months_days_tv));
        assertEquals("1,783", text(root, R.id.period_week_tv));
        assertEquals("4", text(root, R.id.period_week_days_tv));

        LocalDate today = LocalDate.now();
        LocalDate next = nextBirthday(today, 3, 15);
        Period toNext = Period.between(today, next);
        assertEquals(String.valueOf(toNext.getMonths()), text(root, R.id.next_birthday_total_months_tv));
        assertEquals(String.valueOf(toNext.getDays()), text(root, R.id.next_birthday_total_days_tv));

        // Each total follows from 12,485 days: times 24 gives 299,640 hours, times 60 gives
        // 17,978,400 minutes, and times 60 again gives 1,078,704,000 seconds.
        String[] totals = {"34", "410", "1,783", "12,485", "299,640", "17,978,400", "1,078,704,000"};
        assertEquals(7, rows(root, R.id.age_totals_recycler_view));
        assertEquals("Total years", row(root, R.id.age_totals_recycler_view, 0, R.id.name));
        for (int i = 0; i < totals.length; i++) {
            assertEquals(totals[i], row(root, R.id.age_totals_recycler_view, i, R.id.value));
        }
        // Row 0 is the next birthday and row 10 the one ten years later.
        assertEquals(11, rows(root, R.id.upcoming_birthday_recycler_view));
        assertBirthdayRow(root, 0, next);
        assertBirthdayRow(root, 10, next.plusYears(10));

        // Clear empties the fields and redraws a zero span.
        click(root, R.id.clear_btn);
        assertEquals("", text(root, R.id.birth_date_et));
        assertEquals("", text(root, R.id.today_date_et));
        assertEquals("", text(root, R.id.birthday_of_week_tv));
        assertEquals("0", text(root, R.id.period_years_tv));
        assertEquals("0", row(root, R.id.age_totals_recycler_view, 3, R.id.value));
        // After clear, the test expects the first upcoming birthday to be today's date.
        assertBirthdayRow(root, 0, today);
    }

    @Test
    public void invalidDatesShowErrorsAndKeepResults() {
        MainActivity main = startMain();
        View root = screen(main);
        // 2023 is not a leap year, so 30 February cannot parse and no weekday is shown.
        typeDate(main, root, R.id.birth_date_et, 2023, 2, 30);
        assertEquals("", text(root, R.id.birthday_of_week_tv));
        click(root, R.id.calculate_btn);
        assertEquals("Invalid birth date", String.valueOf(error(root, R.id.birth_date_et)));
        assertEquals("0", text(root, R.id.period_years_tv));
        // No result yet: share refuses with a toast.
        click(root, R.id.fab_share);
        assertEquals("Please calculate a result first", ShadowToast.getTextOfLatestToast());

        typeDate(main, root, R.id.birth_date_et, 1990, 3, 15);
        assertNull(error(root, R.id.birth_date_et));
        // An empty today field must raise an error, and years stays 0 because no calculation has
        // succeeded in this test.
        type(root, R.id.today_date_et, "");
        click(root, R.id.calculate_btn);
        assertNotNull(error(root, R.id.today_date_et));
        assertEquals("0", text(root, R.id.period_years_tv));
    }

    @Test
    public void pickedTimesCountAndIgnoreTimeMakesTodayAFullDay() {
        MainActivity main = startMain();
        View root = screen(main);
        pickDate(root, R.id.birth_calendar_btn, 2024, 5, 20);
        assertEquals("Monday", text(root, R.id.birthday_of_week_tv));
        typeDate(main, root, R.id.today_date_et, 2024, 5, 20);
        pickTime(root, R.id.birth_time_btn, 8, 0);
        // The same date with 08:00 and 20:30 gives 12 hours 30 minutes, hence 12, 30 and 750 total
        // minutes in row 5.
        pickTime(root, R.id.today_time_btn, 20, 30);
        assertEquals("08:00 AM", text(root, R.id.birth_time_btn));
        click(root, R.id.calculate_btn);
        assertEquals(text(root, R.id.today_date_et), text(root, R.id.birth_date_et));
        assertEquals("12", text(root, R.id.period_months_hours_tv));
        assertEquals("30", text(root, R.id.period_week_minutes_tv));
        assertEquals("750", row(root, R.id.age_totals_recycler_view, 5, R.id.value));

        ((CheckBox) root.findViewById(R.id.ignore_time_checkbox)).setChecked(true);
        assertEquals("N/A", text(root, R.id.birth_time_btn));
        click(root, R.id.calculate_btn);
        // With times ignored, the same two dates count as one whole day, so row 4 shows 24 hours
        // and no hours remain.
        assertEquals("1", text(root, R.id.period_years_days_tv));
        assertEquals("0", text(root, R.id.period_months_hours_tv));
        assertEquals("24", row(root, R.id.age_totals_recycler_view, 4, R.id.value));
    }

    @Test
    public void longSpansAndLeapDayBirthdays() {
        MainActivity main = startMain();
        View root = screen(main);
        // Seconds over 68 years overflow an int: shown as not available.
        typeDate(main, root, R.id.birth_date_et, 2000, 2, 29);
        // The today date lies before the birth date, yet the test still expects a 70 year span;
        // row 6 below is the seconds total.
        typeDate(main, root, R.id.today_date_et, 1930, 1, 1);
        click(root, R.id.calculate_btn);
        assertEquals("70", text(root, R.id.period_years_tv));
        assertEquals("Not available", row(root, R.id.age_totals_recycler_view, 6, R.id.value));
        // Born 29 Feb: 28 Feb in common years, 29 Feb in leap years.
        LocalDate next = nextBirthday(LocalDate.now(), 2, 29);
        for (int i = 0; i <= 10; i++) {
            // Each expected row is the birthday on or after 1 January of next's year plus i, so a
            // 2025 row expects 28 Feb and a 2028 row 29 Feb.
            assertBirthdayRow(root, i, nextBirthday(next.plusYears(i).withDayOfYear(1), 2, 29));
        }
    }
}
