/*
 * Posts high-priority birthday notifications and manages the repeating daily broadcast that
 * triggers them. scheduleAlarm first cancels any earlier alarm for the receiver class, then
 * enables that receiver component and registers a daily RTC_WAKEUP alarm at the requested hour and
 * minute. Both methods build the broadcast PendingIntent from the same class and request code 100,
 * which is what lets the cancel match the alarm already registered. showNotification builds the
 * notification and creates its channel on Android O and later.
 */
package com.welberel.agecalculator.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welberel.agecalculator.R;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * Disables the receiver component and cancels the alarm; scheduleAlarm re-enables the
     * component right after calling this.
     */
    private static void cancelAlarm(Context context, Class<?> cls) {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        final int id = 100;
        Intent myIntent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    static void showNotification(Context context, Class<?> cls, String title, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "notification_channel_id";

            // The channel is created only once. Its user-visible name is the title of the first
            // notification posted, and later calls reuse it unchanged.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel;
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context, "notification_channel_id");
        }

        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping opens cls in a fresh task, since NEW_TASK combined with CLEAR_TASK clears any
        // existing task for it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentText(content);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(content);
        builder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // Before O the priority set on the notification decides its importance; from O on the
        // channel's IMPORTANCE_HIGH decides it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        // With the fixed id 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, builder.build());
    }

    public static void scheduleAlarm(Context context, Class<?> cls, int hour, int min) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // Cancel alarms with same pending intent
        cancelAlarm(context, cls);

        // if the time has already passed today, schedule for next day
        if (calendar.before(currentCalendar)) {
            // Example: at 21:30 with hour 20 and minute 0, today's 20:00:00 is already past, so
            // the first trigger moves to 20:00 tomorrow.
            calendar.add(Calendar.DATE, 1); // add one day
        }

        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        final int id = 100;

        Intent intent = new Intent(context, cls);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact, so the system may batch the daily trigger and shift its time.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

}
