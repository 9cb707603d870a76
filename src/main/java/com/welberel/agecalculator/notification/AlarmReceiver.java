/*
 * Handles two kinds of broadcast. After boot it reschedules the daily reminder from the saved hour
 * and minute. Any other broadcast, such as the alarm itself, loads upcoming birthdays from the
 * customer database and posts one notification that opens TodayBirthdayActivity.
 */
package com.welberel.agecalculator.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.TodayBirthdayActivity;
import com.welberel.agecalculator.data.Customer;
import com.welberel.agecalculator.data.CustomerDatabase;

import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && context != null
                && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Re-schedule the daily reminder after a reboot
            ReminderPrefs reminderPrefs = new ReminderPrefs(context);
            NotificationHelper.scheduleAlarm(context, AlarmReceiver.class, reminderPrefs.getHour(), reminderPrefs.getMinute());

            return;
        }
        CustomerDatabase db = new CustomerDatabase(context);
        List<Customer> upcomingResult = db.loadUpcomingBirthdays();
        if (!upcomingResult.isEmpty()) {
            String title = context.getResources().getString(R.string.ic_today_birthday);
            String text = "";
            for (Customer customer : upcomingResult) {
                // Each pass overwrites text, so it ends up holding only the last customer's name
                // and event. With two or more results " ..." is appended, giving for example
                // "Name, Event ...".
                text = customer.getName() + ", " + customer.getEventName();
            }
            //If we have more than 1 upcoming event
            if (upcomingResult.size() > 1)
                text += " ...";
            NotificationHelper.showNotification(context, TodayBirthdayActivity.class, title, text);
        }
    }

}
