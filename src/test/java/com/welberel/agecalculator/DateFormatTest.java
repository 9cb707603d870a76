/*
 * Robolectric tests for the stored date order "selected_date_format" and the masked date field of
 * the weekday calculator. On first launch a detected order is stored; the field's hint follows it,
 * separators are inserted as digits arrive, and a weekday appears only for a complete date that
 * exists. The tests also check that a stored order with its own separator is kept, that an
 * unsupported one is detected again when settings open, the order detected under a Dutch locale
 * and its place in the settings list, and that an outside tap hides the keyboard.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.welberel.agecalculator.about.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
    }

    /** Main screen with the weekday calculator open and its date field emptied by Clear. */
    private static MainActivity weekdayScreen() {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_week_day, 0);
        // Draining the main looper runs the fragment change the menu tap queued, so the weekday
        // screen's views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // Clear makes every case start typing into an empty field.
        main.findViewById(R.id.clear_btn).performClick();
        return main;
    }

    private static EditText et(MainActivity main) {
        return main.findViewById(R.id.today_et);
    }

    private static String field(MainActivity main) {
        return et(main).getText().toString();
    }

    /** Types keys into the date field; returns the weekday shown beside it. */
    private static String type(MainActivity main, String keys) {
        // Appending one character at a time fires the field's text watchers once per key, the way
        // typing does, so the mask can insert its separators.
        for (char c : keys.toCharArray()) et(main).getText().append(c);
        return ((TextView) main.findViewById(R.id.today_of_week_tv)).getText().toString();
    }

    @Test
    public void detectedFormatStoredAndTypedDateMaskedWithWeekday() {
        MainActivity main = weekdayScreen();
        // Under Robolectric's default locale the detected order is month first.
        assertEquals("MM/dd/yyyy", prefs().getString("selected_date_format", ""));
        // The hint is expected to show the stored pattern in upper case.
        assertEquals("MM/DD/YYYY", et(main).getHint().toString());
        // Two month digits make the mask add "/" at once, but the date is incomplete, so no
        // weekday is shown.
        assertEquals("", type(main, "12"));
        assertEquals("12/", field(main));
        et(main).getText().delete(2, 3); // backspace: the separator is not put back
        assertEquals("12", field(main));
        type(main, "2");
        // The next digit brings the separator back in front of itself.
        assertEquals("12/2", field(main));
        // "52024" completes 12/25/2024, which was a Wednesday.
        assertEquals("Wednesday", type(main, "52024"));
        assertEquals("12/25/2024", field(main));
    }

    @Test
    public void storedFormatKeptWithItsSeparatorAndBadOneDetectedAgain() {
        // The order is stored before the activity starts, so the launch finds it already set.
        prefs().edit().putString("selected_date_format", "dd.MM.yyyy").commit();
        MainActivity main = weekdayScreen();
        assertEquals("dd.MM.yyyy", prefs().getString("selected_date_format", ""));
        assertEquals("DD.MM.YYYY", et(main).getHint().toString());
        // The dots of the stored order are used as separators: 25.12.2024.
        assertEquals("Wednesday", type(main, "25122024"));
        assertEquals("25.12.2024", field(main));

        prefs().edit().putString("selected_date_format", "d/M/yy").commit();
        // "d/M/yy" is expected to be replaced as soon as settings open, falling back to the order
        // that detection gives.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("MM/dd/yyyy", prefs().getString("selected_date_format", ""));
    }

    @Test
    @Config(qualifiers = "nl-rNL") // short date "25-12-2013"
    public void formatDetectedOnDutchDeviceIsCheckedInSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Under the nl-NL qualifier the detected order is day first, and opening settings stores
        // it.
        assertEquals("dd/MM/YYYY", prefs().getString("selected_date_format", ""));
        ListPreference list = ((SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.container)).findPreference("selected_date_format");
        // The stored value must match the first entry of the settings list, and its summary must
        // read dd/MM/yyyy.
        assertEquals(0, list.findIndexOfValue(list.getValue()));
        assertEquals("dd/MM/yyyy", list.getSummary().toString());
    }

    @Test
    public void incompleteOrImpossibleDatesGiveNoWeekday() {
        MainActivity main = weekdayScreen();
        // "0230202" is still one digit short, so no weekday is shown.
        assertEquals("", type(main, "0230202"));
        assertEquals("", type(main, "4")); // 30 February
        // The mask formats 02/30/2024 in full, but that date does not exist, so the weekday stays
        // empty.
        assertEquals("02/30/2024", field(main));
        main.findViewById(R.id.clear_btn).performClick();
        // Month 13 is rejected even though the digits are complete.
        assertEquals("", type(main, "13012024")); // month 13
        main.findViewById(R.id.clear_btn).performClick();
        // 2024 is a leap year, so 29 February 2024 is valid and falls on a Thursday.
        assertEquals("Thursday", type(main, "02292024"));
    }

    private static void touch(MainActivity main, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event goes to the activity's dispatchTouchEvent, which sees touches before the views
        // do, so this is where an outside tap can close the keyboard.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void touchOutsideFocusedFieldHidesKeyboard() {
        MainActivity main = weekdayScreen();
        EditText date = et(main);
        assertTrue(date.requestFocus());
        shadowOf(main).setCurrentFocus(date); // Robolectric's activity does not track focus itself
        InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(date, 0);
        int[] at = new int[2];
        date.getLocationOnScreen(at);
        // x is the field's horizontal centre; below is 40 px under its bottom edge, so that point
        // lies outside the field.
        float x = at[0] + date.getWidth() / 2f;
        float below = at[1] + date.getHeight() + 40;

        // A touch that ends inside the focused field leaves the keyboard showing.
        touch(main, MotionEvent.ACTION_UP, x, at[1] + date.getHeight() / 2f);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        touch(main, MotionEvent.ACTION_DOWN, x, below);
        // A press outside the field does not hide the keyboard by itself.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        touch(main, MotionEvent.ACTION_UP, x, below);
        // Only the release outside the field is expected to hide the keyboard.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
