package com.welberel.agecalculator;

import static org.robolectric.Shadows.shadowOf;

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

/** Opens a calculator screen the way a user does: main screen, drawer, item. */
final class CalculatorScreens {

    private CalculatorScreens() {
    }

    /** Starts MainActivity with the given stored date order (null: the detected one). */
    static MainActivity main(String dateFormat) {
        if (dateFormat != null) {
            PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                    .edit().putString("selected_date_format", dateFormat).commit();
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a drawer item and returns the fragment it put on screen. */
    static Fragment open(MainActivity main, int navItemId) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navItemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
