package com.welberel.agecalculator.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.text.DateFormatSymbols;

public class TimePreference extends DialogPreference {
    int hour = 0;
    int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 for a missing or non-numeric part, e.g. "7" gives hour 7 and minute 0. Reads both
     * the 24-hour "21:05" and the 12-hour "09:05 PM" that TimePreferenceDialog stores.
     */
    private static int parseHour(String time) {
        int hour = 0;

        try {
            hour = Integer.parseInt(time.split(":")[0]);
            // The dialog prints the marker with the current locale, e.g. "09:05 P. M." in Spanish.
            String pm = DateFormatSymbols.getInstance().getAmPmStrings()[1].toUpperCase();
            if (time.length() > 5)
                hour = hour % 12 + (time.endsWith("PM") || time.endsWith(pm) ? 12 : 0);
        } catch (Exception e) {
            // retain default value
        }

        return hour;
    }

    private static int parseMinute(String time) {
        int minute = 0;

        try {
            minute = Integer.parseInt(time.split(":")[1].split(" ")[0]);
        } catch (Exception e) {
            // retain default value
        }

        return minute;
    }

    /**
     * Zero-pads both fields, e.g. formatTime(7, 5) gives "07:05".
     */
    static String formatTime(int hour, int minute) {
        return String.format("%02d", hour) + ":"
                + String.format("%02d", minute);
    }

    void setTimeValue(String time) {
        persistString(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time;
        // When not restoring, defaultValue must be non-null or toString throws.
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString("00:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }

        hour = parseHour(time);
        minute = parseMinute(time);
    }
}
