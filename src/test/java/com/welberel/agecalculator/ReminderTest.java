/*
 * Tests the daily birthday reminder. A boot broadcast arms a repeating alarm at the time held in
 * ReminderPrefs, and each broadcast to AlarmReceiver posts one notification for people whose date
 * falls on today. People are written straight into CustomerDatabase with dates relative to the
 * current day, so the tests pass whatever day they run. The shadow alarm and notification managers
 * record what was scheduled and posted, and fireAlarm delivers an alarm's broadcast as the system
 * would.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.welberel.agecalculator.data.Customer;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.notification.AlarmReceiver;
import com.welberel.agecalculator.notification.ReminderPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * JUnit builds a new instance for each test, so these shadows wrap the fresh application of
     * that test.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notes =
            shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Stores a person born 28 years ago (leap-safe) plus dayShift days. */
    private void addPerson(String name, String event, int dayShift) {
        Calendar born = Calendar.getInstance();
        // Taking whole years off keeps the month and day. With dayShift 0 the date is today's;
        // with 1 or -1 it is tomorrow's or yesterday's.
        born.add(Calendar.YEAR, -28);
        born.add(Calendar.DATE, dayShift);
        new CustomerDatabase(ctx).insertCustomer(new Customer(name, born.getTime(), event));
    }

    private void boot() {
        // Under Robolectric a broadcast sent from the test reaches the receivers registered for
        // it, as the system's boot broadcast would.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootArmsAlarmWhoseBroadcastNotifiesTodaysBirthdays() {
        addPerson("Ada", "Birthday", 0);
        ReminderPrefs prefs = new ReminderPrefs(ctx);
        prefs.setHour(8);
        prefs.setMinute(30);

        boot();
        // peek leaves the alarm scheduled, so it can still be fired below.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("boot set no alarm", alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Arming alone must post nothing; only the alarm's broadcast notifies.
        assertTrue("boot itself notifies", notes.getAllNotifications().isEmpty());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notes.getNotification(0);
        assertNotNull("alarm posted no notification", n);
        assertEquals(ctx.getString(R.string.ic_today_birthday), n.extras.getString(Notification.EXTRA_TITLE));
        // The text is the person's name and event joined by a comma and a space.
        assertEquals("Ada, Birthday", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent opens the screen of today's birthdays.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TodayBirthdayActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void alarmStaysArmedAndNotifiesOnLaterDays() {
        addPerson("Ada", "Birthday", 0);
        boot();
        // Firing three times in a row checks that the repeating alarm stays scheduled and posts
        // again each time.
        for (int day = 1; day <= 3; day++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertNotNull("no alarm on day " + day, alarm);
            ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("no notification on day " + day, notes.getNotification(0));
        }
    }

    @Test
    public void alarmBroadcastPostsOnlyForBirthdaysToday() {
        // An explicit intent to AlarmReceiver runs the alarm's handling without waiting for the
        // alarm.
        Intent alarm = new Intent(ctx, AlarmReceiver.class);
        // born tomorrow and yesterday: not today
        addPerson("Ben", "Birthday", 1);
        addPerson("Cy", "Birthday", -1);
        ctx.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notes.getAllNotifications().isEmpty());

        // two today: one named, the rest marked by " ..."
        addPerson("Dee", "Birthday", 0);
        addPerson("Eve", "Wedding", 0);
        ctx.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        String text = notes.getNotification(0).extras.getString(Notification.EXTRA_TEXT);
        // Which of the two is named is not fixed, so the pattern accepts either one followed by "
        // ...".
        assertTrue(text, text.matches("(Dee, Birthday|Eve, Wedding) \\.\\.\\."));
    }

    @Test
    public void alarmComesNextAtReminderTimeAndReplacesTheOldOne() {
        ReminderPrefs prefs = new ReminderPrefs(ctx);
        // a time just passed (goes to tomorrow) and one still ahead today
        for (int shift : new int[]{-1, 2}) {
            Calendar want = Calendar.getInstance();
            want.add(Calendar.MINUTE, shift);
            prefs.setHour(want.get(Calendar.HOUR_OF_DAY));
            prefs.setMinute(want.get(Calendar.MINUTE));
            // now is taken before boot, so a correct trigger time is strictly later than it.
            long now = System.currentTimeMillis();
            boot();

            // After the second boot there is still exactly one alarm, so re-arming replaces the
            // earlier alarm instead of adding another.
            assertEquals(1, alarms.getScheduledAlarms().size());
            long at = alarms.peekNextScheduledAlarm().triggerAtTime;
            assertTrue("alarm not in the next day: " + (at - now), at > now && at <= now + AlarmManager.INTERVAL_DAY);
            Calendar got = Calendar.getInstance();
            got.setTimeInMillis(at);
            assertEquals(want.get(Calendar.HOUR_OF_DAY), got.get(Calendar.HOUR_OF_DAY));
            assertEquals(want.get(Calendar.MINUTE), got.get(Calendar.MINUTE));
            // The trigger time is on a whole minute, with the seconds cleared.
            assertEquals(0, got.get(Calendar.SECOND));
        }
        // re-armed receiver is left enabled, or it would get neither alarm nor boot
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, ctx.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(ctx, AlarmReceiver.class)));
    }
}
