package com.welberel.agecalculator;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps for the calculator screen tests: open a screen, type, pick, click, read. */
final class CalcScreens {
    private CalcScreens() {
    }

    /** MainActivity as LanguageActivity / SplashActivity start it; it shows the age calculator. */
    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The same, with this date order stored first. */
    static MainActivity startMain(String dateFormat) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("selected_date_format", dateFormat).commit();
        return startMain();
    }

    /** Taps a drawer item and returns the root view of the fragment it shows. */
    static View openFromDrawer(MainActivity main, int itemId) {
        tapDrawerItem(main, itemId);
        return screen(main);
    }

    /** Opens the drawer and taps one of its items. */
    static void tapDrawerItem(MainActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static View screen(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(f);
        return f.requireView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the date's digits key by key in the order the app detected; the mask adds separators. */
    static void typeDate(MainActivity main, View root, int fieldId, int y, int m, int d) {
        String pattern = PreferenceManager.getDefaultSharedPreferences(main).getString("selected_date_format", "");
        StringBuilder digits = new StringBuilder();
        for (String part : pattern.split("[/.-]")) {
            char c = Character.toUpperCase(part.charAt(0));
            digits.append(c == 'D' ? String.format("%02d", d) : c == 'M' ? String.format("%02d", m) : String.valueOf(y));
        }
        type(root, fieldId, "");
        EditText et = root.findViewById(fieldId);
        for (char c : digits.toString().toCharArray()) {
            et.append(String.valueOf(c));
        }
    }

    static void type(View root, int fieldId, String text) {
        ((EditText) root.findViewById(fieldId)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static CharSequence error(View root, int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    /** Opens the time picker behind a button, sets the time and presses OK. */
    static void pickTime(View root, int buttonId, int hour, int minute) {
        click(root, buttonId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        ok(dialog);
    }

    /** Opens the date picker behind a button, sets the date (month 1-12) and presses OK. */
    static void pickDate(View root, int buttonId, int y, int m, int d) {
        click(root, buttonId);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m - 1, d);
        ok(dialog);
    }

    private static void ok(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
