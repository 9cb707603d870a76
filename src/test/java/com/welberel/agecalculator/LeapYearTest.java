/*
 * Tests the leap-year screen, reached from the main screen's drawer through the CalcScreens
 * helpers. Typing a year or tapping an arrow image updates the year field, a verdict line and a
 * total-days line. The list below the form covers leap years from the current year up to a hundred
 * years on. The list test computes its expected values with DateHelper.isLeapYear, so it checks
 * the screen against that helper rather than against fixed years.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.about.LeapYearFragment;
import com.welberel.agecalculator.utility.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeapYearTest {

    @Test
    public void typedYearShowsLeapAndTotalDays() {
        View v = openFromDrawer(startMain(), R.id.nav_leap_year);
        type(v, R.id.year_et, "2024");
        // 2024 is divisible by 4 and not by 100, so it is a leap year with 366 days.
        assertEquals("2024 is a leap year", text(v, R.id.leap_year_result));
        assertEquals("Total days in 2024: 366", text(v, R.id.total_days));
    }

    @Test
    public void arrowsStepTheYearAndCenturiesFollowTheGregorianRule() {
        View v = openFromDrawer(startMain(), R.id.nav_leap_year);
        type(v, R.id.year_et, "1900");
        // 1900 is divisible by 100 but not by 400, so it is not a leap year.
        assertEquals("1900 is not a leap year", text(v, R.id.leap_year_result));
        click(v, R.id.img_right_arrow);
        // The right arrow adds one to the year in the field and recomputes both result lines from
        // the new year.
        assertEquals("1901", text(v, R.id.year_et));
        assertEquals("Total days in 1901: 365", text(v, R.id.total_days));
        // 2000 is a leap year although divisible by 100.
        type(v, R.id.year_et, "1999");
        click(v, R.id.img_right_arrow);
        assertEquals("2000 is a leap year", text(v, R.id.leap_year_result));
        assertEquals("Total days in 2000: 366", text(v, R.id.total_days));
        // Below four digits: 1000 steps to 999, shown by the arrow itself.
        type(v, R.id.year_et, "1000");
        click(v, R.id.img_left_arrow);
        assertEquals("999", text(v, R.id.year_et));
        assertEquals("999 is not a leap year", text(v, R.id.leap_year_result));
    }

    @Test
    public void screenOpensOnThisYearAndListsLeapYearsOfNextHundred() {
        View v = openFromDrawer(startMain(), R.id.nav_leap_year);
        int year = DateHelper.today().getYear();
        assertEquals(String.valueOf(year), text(v, R.id.year_et));
        assertTrue(text(v, R.id.leap_year_result).startsWith(year + " is "));

        RecyclerView list = v.findViewById(R.id.leap_year_recycler_view);
        // Walks forward from the current year, including the current year itself, to the first
        // leap year, which must be the list's first row.
        int first = year;
        while (!DateHelper.isLeapYear(first)) first++;
        int count = 0;
        // Both ends are included. From 2024, for example, 2024 through 2124 gives 26 multiples of
        // 4; 2100 is dropped, leaving 25 rows.
        for (int y = year; y <= year + 100; y++) if (DateHelper.isLeapYear(y)) count++;
        assertEquals(count, list.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, which is adapter position 0 only while the list
        // has not been scrolled.
        assertEquals(first + " is a leap year", text(list.getChildAt(0), R.id.leapYear));
    }
}
