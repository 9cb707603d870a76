/*
 * Tests the main activity: its drawer header, where each drawer item leads, first-launch defaults,
 * the daily reminder alarm, the back-press sequence, the locale-dependent About item, and when the
 * activity recreates itself on return. Settings are read from the application's default shared
 * preferences. Robolectric resets these between tests, so each test begins as a first launch.
 * Tests that need a later launch build another MainActivity within the same test, so the new
 * activity sees what the first one wrote.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.welberel.agecalculator.about.*;
import com.welberel.agecalculator.utility.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static NavigationView nav(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void drawerHeaderAndItemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartAppTest.launcherIntent()).setup().get();
        TextView tz = nav(main).getHeaderView(0).findViewById(R.id.tz);
        TextView date = nav(main).getHeaderView(0).findViewById(R.id.date_tv);
        // The expected strings come from the same DateHelper calls. The check therefore pins the
        // header's layout (date, a space, weekday) rather than any one date format.
        assertEquals(DateHelper.getTimeZoneDescription(), tz.getText().toString());
        assertEquals(DateHelper.formatMediumDate(DateHelper.todayAtStart()) + " "
                + DateHelper.getDayOfWeekName(DateHelper.todayAtStart()), date.getText().toString());
        // Before any item is tapped, the container holds the age calculator.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AgeCalculatorFragment);

        // ids and opens are parallel arrays: entry i of opens is what item i must show. Fragment
        // classes must replace the container, and activity classes must be started.
        int[] ids = {R.id.nav_date_calculator, R.id.nav_add_subtract_date, R.id.nav_working_days_between,
                R.id.nav_week_day, R.id.nav_leap_year, R.id.nav_about, R.id.nav_age_calculator,
                R.id.nav_family, R.id.nav_view_family, R.id.nav_today_birthday, R.id.nav_settings};
        Class<?>[] opens = {DateCalculatorFragment.class, DateManipulationFragment.class,
                WorkingDaysFragment.class, WeekdayFragment.class, LeapYearFragment.class,
                AboutFragment.class, AgeCalculatorFragment.class, RegistrationActivity.class,
                FamilyFriendsActivity.class, TodayBirthdayActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // performIdentifierAction runs the same handler as a tap. Idling the looper lets the
            // fragment transaction commit before the container is read.
            nav(main).getMenu().performIdentifierAction(ids[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            if (Fragment.class.isAssignableFrom(opens[i])) {
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
                assertEquals(opens[i], shown.getClass());
                // isResumed shows the transaction ran to completion, not only that the fragment
                // was added.
                assertTrue(shown.isResumed());
            } else {
                assertEquals(opens[i].getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void firstLaunchSeedsReminderAndListOrderOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("07:00 AM", prefs().getString("reminderPref", ""));
        assertEquals("Name", prefs().getString("order_by", ""));
        assertEquals("asc", prefs().getString("sort_by", ""));
        // The seeded alarm must repeat every day and fire at 7:00 local time, matching the "07:00
        // AM" default.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // Later launches keep what the user changed.
        prefs().edit().putString("order_by", "Age").putString("reminderPref", "09:30 PM").commit();
        // A second launch, after the user's edits, must not overwrite them with the defaults.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Age", prefs().getString("order_by", ""));
        assertEquals("09:30 PM", prefs().getString("reminderPref", ""));
    }

    @Test
    public void backOpensDrawerWithHintAndSecondBackWithinThreeSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Closing without animation puts the drawer in a known closed state before the listener
        // starts counting.
        drawer.closeDrawer(GravityCompat.START, false);
        // The open animation never ends here: count its starts.
        final int[] opening = {0};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // STATE_SETTLING marks the start of an opening animation, so each increment stands
                // for one back press that opened the drawer.
                if (state == DrawerLayout.STATE_SETTLING) opening[0]++;
            }
        });
        main.onBackPressed();
        // The first back with the drawer closed shows the press-back hint and starts opening the
        // drawer.
        assertEquals(main.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
        assertEquals(1, opening[0]);
        // After 3 s the next back starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press falls inside the window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The drawer starts open: back then only closes it, with no hint.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((DrawerLayout) other.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        other.onBackPressed();
        // The toast count stays at 2, so closing the open drawer shows no hint.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(other.isFinishing());
    }

    @Test
    public void aboutItemOnlyInEnglish() {
        MainActivity en = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(nav(en).getMenu().findItem(R.id.nav_about).isVisible());
        // Storing "de" before building the next activity makes it apply German before its menu is
        // set up.
        prefs().edit().putString("languagePref", "de").commit();
        MainActivity de = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(nav(de).getMenu().findItem(R.id.nav_about).isVisible());
    }

    private static MainActivity restart(ActivityController<MainActivity> c) {
        // Runs the lifecycle of leaving and returning to the screen. Idling afterwards lets any
        // recreate posted during those steps complete before c.get() is read.
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void recreatedOnlyAfterThemeOrLanguageChange() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        // With no setting changed, the controller still holds the same instance.
        assertSame(first, restart(controller));
        // A changed themePref makes the next return produce a new instance.
        prefs().edit().putString("themePref", "4").commit();
        MainActivity second = restart(controller);
        assertNotSame(first, second);
        prefs().edit().putString("languagePref", "de").commit();
        assertNotSame(second, restart(controller));
    }
}
