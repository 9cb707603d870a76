/*
 * Checks that a theme, chosen either by tapping a circle or stored as "1"–"9" under themePref,
 * sets both the colorPrimary attribute and the status bar colour of whichever screen is opened.
 * Theme n maps to the nth colour resource, colorOne to colorNine.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /** Asserts the screen's theme primary colour and status bar colour. */
    private static void assertColours(Activity a, int colorRes) {
        TypedValue v = new TypedValue();
        // resolveRefs is true so that v.data holds the final colour int rather than a resource
        // reference, and can be compared with getColor.
        a.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, v, true);
        int expected = a.getColor(colorRes);
        assertEquals(expected, v.data);
        assertEquals(expected, a.getWindow().getStatusBarColor());
    }

    private static String themePref(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a).getString("themePref", "");
    }

    @Test
    public void tappedCircleIsStoredAndEveryScreenUsesIt() {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.color3).performClick();
        assertEquals("3", themePref(theme));
        // The tap stores "3" and restarts ThemeActivity. follow picks up that restart, and a new
        // main screen must use the same colours.
        assertTrue(theme.isFinishing());
        assertColours(StartAppTest.follow(theme, ThemeActivity.class), R.color.colorThree);
        assertColours(Robolectric.buildActivity(MainActivity.class).setup().get(), R.color.colorThree);
    }

    @Test
    public void eachOfTheNineThemesGivesItsColours() {
        int[] colors = {R.color.colorOne, R.color.colorTwo, R.color.colorThree, R.color.colorFour,
                R.color.colorFive, R.color.colorSix, R.color.colorSeven, R.color.colorEight, R.color.colorNine};
        SettingsActivity s = null;
        // i runs 1–9 and is stored as text, so colors[i - 1] is its colour. s keeps the last
        // activity, theme 9, for the status-bar icon check after the loop.
        for (int i = 1; i <= 9; i++) {
            PreferenceManager.getDefaultSharedPreferences(androidx.test.core.app.ApplicationProvider
                    .getApplicationContext()).edit().putString("themePref", "" + i).commit();
            s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertColours(s, colors[i - 1]);
        }
        // Theme 9 is light: dark status bar icons.
        assertTrue((s.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }
}
