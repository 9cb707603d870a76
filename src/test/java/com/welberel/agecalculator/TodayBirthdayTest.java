/*
 * Checks the screen listing today's birthdays, using FamilyFriendsTest's helpers to add people and
 * read the list. Every date is built from today, so the result does not depend on when the tests
 * run. Only people whose day and month match today are listed, and a placeholder message shows
 * when the list is empty.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.FamilyFriendsTest.*;
import static org.junit.Assert.*;

import android.view.View;

import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: today's birthdays. */
@RunWith(RobolectricTestRunner.class)
public class TodayBirthdayTest {

    @Test
    public void listsOnlyPeopleBornOnTodaysDayAndMonth() {
        LocalDate today = LocalDate.now();
        LocalDate born = today.minusYears(28); // multiples of 4 years keep Feb 29 and its neighbours
        addPerson("Ann", born, "Birthday");
        // Ben is born a day early and Cid a day late. Neither matches today's day and month, so
        // only Ann must appear.
        addPerson("Ben", today.minusDays(1).minusYears(28), "Birthday");
        addPerson("Cid", today.plusDays(1).minusYears(32), "Wedding");

        TodayBirthdayActivity screen = FamilyFriendsTest.openFromDrawer(R.id.nav_today_birthday, TodayBirthdayActivity.class);

        assertEquals(1, list(screen).getAdapter().getItemCount());
        View row = row(screen, 0);
        assertEquals("Ann", text(row, R.id.name));
        assertEquals("Birthday", text(row, R.id.event_name));
        // Ann is born on today's date 28 years back, so her age is exactly 28 years with no months
        // or days.
        assertEquals("28 years 0 months 0 days", text(row, R.id.age));
        // The date shows the weekday name in the default locale, followed by the "MMM dd, yyyy"
        // form of the birth date.
        assertEquals(born.dayOfWeek().getAsText(Locale.getDefault()) + " "
                + DateTimeFormat.forPattern("MMM dd, yyyy").print(born), text(row, R.id.birthday));
        assertEquals(View.GONE, screen.findViewById(R.id.no_birthday).getVisibility());
    }

    @Test
    public void placeholderWhenNobodyIsBornToday() {
        // Yesterday's date never matches today's, so the list is empty.
        addPerson("Ben", LocalDate.now().minusDays(1).minusYears(28), "Birthday");

        TodayBirthdayActivity screen = FamilyFriendsTest.openFromDrawer(R.id.nav_today_birthday, TodayBirthdayActivity.class);

        assertEquals(0, list(screen).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_birthday).getVisibility());
        assertEquals("No upcoming birthdays", text(screen.getWindow().getDecorView(), R.id.no_birthday));
    }
}
