/*
 * Builds TimeDialogPreference as XML inflation would, with key wakeTime, default "21:05", an
 * optional pickerFormatPattern and a persistent flag, and checks how it keeps and shows a time.
 * The value is stored as an "HH:mm" string. The summary uses the pattern when one is given and the
 * system time format otherwise. The time survives saved state sent through a Parcel, and text that
 * is not in HH:mm form is rejected.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.test.core.app.ApplicationProvider;

import com.welberel.agecalculator.utility.TimeDialogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogPreferenceTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    /** Builds the preference from XML-style attributes and attaches it to a preference screen. */
    private TimeDialogPreference create(String pattern, boolean persistent) {
        // These attribute values reach the preference as its XML attributes would.
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "wakeTime")
                .addAttribute(android.R.attr.defaultValue, "21:05")
                .addAttribute(android.R.attr.persistent, String.valueOf(persistent));
        if (pattern != null) attrs.addAttribute(R.attr.pickerFormatPattern, pattern);
        TimeDialogPreference pref = new TimeDialogPreference(ctx, attrs.build());
        // Adding the preference to a screen attaches it to a PreferenceManager. That is when it
        // takes its initial value: the stored string under its key if there is one, else the
        // default.
        PreferenceManager manager = new PreferenceManager(ctx);
        PreferenceScreen screen = manager.createPreferenceScreen(ctx);
        screen.addPreference(pref);
        return pref;
    }

    @Test
    public void keepsTimeAsHourMinuteAndShowsItInItsPattern() {
        TimeDialogPreference pref = create("hh:mm a", true);
        // The default "21:05" in pattern "hh:mm a" gives "09:05 PM".
        assertEquals("09:05 PM", pref.getSummary().toString());

        pref.setTime("06:30");
        assertEquals("06:30", PreferenceManager.getDefaultSharedPreferences(ctx).getString("wakeTime", ""));
        assertEquals("06:30 AM", pref.getSummary().toString());
        // a new one under the same key reads the stored time, not its default
        assertEquals("06:30 AM", create("hh:mm a", true).getSummary().toString());
    }

    @Test
    public void savedStateRestoresTimeAndSummaryFallsBackToSystemFormat() {
        // Not persistent, so nothing is written to shared preferences. The time that comes back
        // can then only come from the saved Bundle.
        TimeDialogPreference pref = create(null, false);
        pref.setTime("06:30");
        Bundle saved = new Bundle();
        pref.saveHierarchyState(saved);

        // through a parcel, as Android keeps it
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the Bundle with the preference's class loader lets its saved state class be
        // rebuilt from the parcel.
        Bundle restored = parcel.readBundle(TimeDialogPreference.class.getClassLoader());
        parcel.recycle();

        TimeDialogPreference again = create(null, false);
        // A fresh instance starts at the default 21:05, which shows that the restore below is what
        // changes it.
        assertEquals("21:05", new SimpleDateFormat("HH:mm", Locale.ROOT).format(again.getTime()));
        again.restoreHierarchyState(restored);
        assertEquals("06:30", new SimpleDateFormat("HH:mm", Locale.ROOT).format(again.getTime()));
        // no pattern: the system's time format (en-US 12-hour)
        assertEquals("6:30 AM", again.getSummary().toString().replace('\u202f', ' '));

        assertThrows(AssertionError.class, () -> again.setTime("6.30"));
    }
}
