/*
 * Stores the daily reminder time as separate hour and minute ints in the private "RemindMePref"
 * preferences, defaulting to 20:00. Each setter commits synchronously, so a read right after a set
 * returns the new value.
 */
package com.welberel.agecalculator.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class ReminderPrefs {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public ReminderPrefs(Context context) {
        pref = context.getSharedPreferences("RemindMePref", Context.MODE_PRIVATE);

        editor = pref.edit();
    }

    public int getHour() {
        return pref.getInt("hour", 20); // 8 PM default
    }

    public int getMinute() {
        return pref.getInt("min", 0);
    }

    public void setHour(int hour) {
        editor.putInt("hour", hour);
        editor.commit();
    }

    public void setMinute(int min) {
        editor.putInt("min", min);
        editor.commit();
    }

}
