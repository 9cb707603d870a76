/*
 * Lets the user pick a time of day for a TimePreference and turns that choice into a daily
 * reminder. onCreateDialogView builds the TimePicker. onBindDialogView then seeds it from the
 * preference's hour and minute, using 24-hour view when the "pref_24_hour_time_format" setting is
 * on. On a confirmed close, the chosen time is copied to the preference and saved to
 * ReminderPrefs, and the alarm is rescheduled. The preference then gets display text in 12-hour or
 * 24-hour form.
 */
package com.welberel.agecalculator.utility;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.welberel.agecalculator.notification.AlarmReceiver;
import com.welberel.agecalculator.notification.NotificationHelper;
import com.welberel.agecalculator.notification.ReminderPrefs;

import org.joda.time.DateTime;

public class TimePreferenceDialog extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment{

    /**
     * Null when the no-argument constructor was used, so onDialogClosed falls back to
     * requireContext().
     */
    private Context context;
    private TimePicker timePicker = null;

    public TimePreferenceDialog(Context context) {
        this.context = context;
    }

    // Android recreates the dialog with this one, e.g. after a rotation.
    public TimePreferenceDialog() {
    }


    private boolean is24HourFormat() {
        return getPreference().getSharedPreferences().getBoolean("pref_24_hour_time_format", false);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // timePicker is null until onCreateDialogView has run, so this depends on that call coming
        // first.
        timePicker.setIs24HourView(is24HourFormat());

        TimePreference pref = (TimePreference) getPreference();
        timePicker.setCurrentHour(pref.hour);
        timePicker.setCurrentMinute(pref.minute);
    }

    @Override
    protected View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);
        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            TimePreference pref = (TimePreference) getPreference();

            pref.hour = timePicker.getCurrentHour();
            pref.minute = timePicker.getCurrentMinute();

            // Store the new reminder time and reschedule the daily alarm
            Context context = this.context != null ? this.context : requireContext();
            ReminderPrefs reminderPrefs = new ReminderPrefs(context);
            reminderPrefs.setHour(pref.hour);
            reminderPrefs.setMinute(pref.minute);
            // The alarm uses the values read back from ReminderPrefs, not the picker's.
            NotificationHelper.scheduleAlarm(context, AlarmReceiver.class, reminderPrefs.getHour(), reminderPrefs.getMinute());

            // Only hour and minute matter here; the date part is today's and is not shown.
            DateTime dateTime = new DateTime().withHourOfDay(pref.hour).withMinuteOfHour(pref.minute);
            String timeText = DateHelper.formatTime12(dateTime);

            if (is24HourFormat()) {
                timeText = TimePreference.formatTime(pref.hour, pref.minute);
            }

            // The listener can veto the change, in which case the stored text stays as it was.
            if (pref.callChangeListener(timeText))
                pref.setTimeValue(timeText);
        }
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }
}
