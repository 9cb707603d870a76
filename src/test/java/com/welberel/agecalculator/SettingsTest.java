/*
 * Drives the settings screen the way a user would and checks what each setting stores, shows,
 * schedules or restarts, all under Robolectric. openSettings reaches the screen from the main
 * drawer and fills the shared settings and fragment fields. tap, dialog, prefs and pickReminder
 * all read those fields, so every test calls openSettings first, and again after any restart. idle
 * drains the main looper after each step, so that posted fragment transactions, dialog shows and
 * click handlers have run before anything is asserted. Some tests end with a changed default
 * Locale, and restoreLocale sets it back afterwards.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;
import com.welberel.agecalculator.about.SettingsFragment;
import com.welberel.agecalculator.helpers.language.LanguageList;
import com.welberel.agecalculator.notification.ReminderPrefs;
import com.welberel.agecalculator.utility.DateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The live SettingsActivity. The recreation test reassigns it so that prefs() and dialog()
     * look at the instance that is currently showing.
     */
    private SettingsActivity settings;
    private SettingsFragment fragment;

    /**
     * Reads the app's default SharedPreferences through the current activity, so settings must
     * already be set.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(settings);
    }

    /**
     * Runs every task queued on the main looper. Without this, clicks and fragment commits that
     * post their work would not yet be visible to the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Locale.getDefault is process-wide and the language test leaves it on German, so each test
     * resets it to US to keep the time and date formats of later tests predictable.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    /** Opens Settings from the main screen's drawer. */
    private void openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly rather than clicking the drawer. The handler starts
        // Settings through an intent, which Robolectric records, and follow turns that intent into
        // a real activity.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        settings = StartAppTest.follow(main, SettingsActivity.class);
        idle();
        // The settings list is the fragment held in R.id.container. It has to be fetched from this
        // new activity after idle has run its pending commits.
        fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the settings row of the preference with this key. */
    private void tap(String key) {
        RecyclerView list = fragment.getListView();
        // The preference list's adapter implements PreferencePositionCallback, which maps a
        // preference key to its row position in the RecyclerView.
        int pos = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // A row only has a view holder once it is bound. Scrolling to it and then measuring and
        // laying out the list at its current size binds the row at pos, so the lookup below can
        // find it even when the row starts off-screen.
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Clicking the row's itemView runs the same preference click handling as a real tap, such
        // as opening its dialog or flipping its switch.
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    /**
     * Looks up a DialogFragment by the tag it was shown under. The reminder uses "dialog", the
     * theme and help dialogs use their own tags, and list preferences use the androidx default.
     * The lookup fails at once if no dialog is registered under the tag or the dialog is not
     * showing.
     */
    private Dialog dialog(String tag) {
        DialogFragment f = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        assertTrue(f.getDialog().isShowing());
        return f.getDialog();
    }

    /**
     * Depth-first search that returns the first view of the given type, checking v itself before
     * its children. It returns null when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * True when some TextView in the tree shows exactly this text. Partial matches do not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Hours are 0–23 whatever the display format, so (21, 5) means 9:05 in the evening. OK applies
     * the picked time, and idle lets its persisting and alarm scheduling finish.
     */
    private void pickReminder(int hour, int minute) {
        tap("reminderPref");
        AlertDialog d = (AlertDialog) dialog("dialog");
        TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(minute);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void reminderTimePickedIsStoredShownAndArmed() {
        openSettings();
        pickReminder(21, 5);

        // With the default 12-hour format, picking 21:05 must give three things: ReminderPrefs
        // holds hour 21 and minute 5, the preference string is "09:05 PM", and the row's summary
        // shows the same string.
        ReminderPrefs reminder = new ReminderPrefs(settings);
        assertEquals(21, reminder.getHour());
        assertEquals(5, reminder.getMinute());
        assertEquals("09:05 PM", prefs().getString("reminderPref", ""));
        assertEquals("09:05 PM", fragment.findPreference("reminderPref").getSummary().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm must be armed. Its trigger time, read in the local calendar, must land
        // on the picked hour and minute.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // Turned while the picker is open, the screen shows it again and OK still arms the alarm.
        ActivityController<SettingsActivity> turned =
                Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup();
        settings = turned.get();
        // tap reads the fragment field, so it must point at the fragment of the new activity
        // before the row is tapped.
        fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        tap("reminderPref");
        // recreate destroys and rebuilds the activity as a configuration change would. The
        // fragment manager restores the open picker under the same tag, so dialog() finds it on
        // the rebuilt activity.
        settings = turned.recreate().get();
        idle();
        AlertDialog d = (AlertDialog) dialog("dialog");
        find(d.getWindow().getDecorView(), TimePicker.class).setHour(7);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, new ReminderPrefs(settings).getHour());
    }

    @Test
    public void twelveHourReminderReopensAtItsHourInEveryLanguage() {
        // Each language code is stored before openSettings, so the new screens format the reminder
        // in that language. Reopening then checks that the stored text can be read back as 21:10
        // in every language.
        for (String code : LanguageList.getLanguageCodes()) {
            PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                    .edit().putString("languagePref", code).commit();
            openSettings();
            pickReminder(21, 10);

            // Opened again, the picker starts at the stored time, and OK keeps the alarm there.
            openSettings();
            tap("reminderPref");
            AlertDialog d = (AlertDialog) dialog("dialog");
            TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
            String stored = prefs().getString("reminderPref", "");
            // The stored string is passed as the assertion message, so a failure shows the text
            // the picker could not read back.
            assertEquals(stored, 21, (int) picker.getHour());
            assertEquals(stored, 10, (int) picker.getMinute());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(stored, 21, new ReminderPrefs(settings).getHour());
        }
    }

    @Test
    public void switchesSet24HourReminderAndHideShareButton() {
        openSettings();
        // Tapping a switch row flips it. The 24-hour switch starts off and the share-button switch
        // starts on, which is what the two asserts below rely on.
        tap("pref_24_hour_time_format");
        tap("pref_show_share_button");
        assertTrue(prefs().getBoolean("pref_24_hour_time_format", false));
        assertFalse(prefs().getBoolean("pref_show_share_button", true));

        pickReminder(7, 40);
        // With the 24-hour switch on, 7:40 is stored and shown as "07:40", with no AM/PM part.
        assertEquals("07:40", prefs().getString("reminderPref", ""));
        assertEquals("07:40", fragment.findPreference("reminderPref").getSummary().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A freshly built main screen reads the share setting. The check is "not VISIBLE" so that
        // either GONE or INVISIBLE passes.
        assertTrue(main.findViewById(R.id.fab_share).getVisibility() != View.VISIBLE);
    }

    @Test
    public void summariesShowStoredValuesAndDateFormatIsReread() {
        // The values are written before the screen opens, so the summaries must come from stored
        // values rather than from defaults.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("selected_date_format", "dd.MM.yyyy").putString("languagePref", "en")
                .putString("reminderPref", "06:45 AM").putString("app_first_time_launch", "true").commit();
        openSettings();
        assertEquals("dd.MM.yyyy", fragment.findPreference("selected_date_format").getSummary().toString());
        assertEquals("English", fragment.findPreference("languagePref").getSummary().toString());
        assertEquals("06:45 AM", fragment.findPreference("reminderPref").getSummary().toString());

        tap("selected_date_format");
        AlertDialog d = (AlertDialog) dialog("androidx.preference.PreferenceFragment.DIALOG");
        shadowOf(d.getListView()).performItemClick(2); // yyyy/MM/dd
        idle();
        // The list's stored value and its shown entry differ in case. Choosing item 2 stores
        // "YYYY/MM/dd", while the summary shows the entry "yyyy/MM/dd".
        assertEquals("YYYY/MM/dd", prefs().getString("selected_date_format", ""));
        // The static DateHelper pattern is updated at once, with no restart needed for the new
        // format to apply.
        assertEquals("YYYY/MM/dd", DateHelper.dateFormatPattern);
        assertEquals("yyyy/MM/dd", fragment.findPreference("selected_date_format").getSummary().toString());
    }

    @Test
    public void languagePickedIsStoredAndAppliedToRestartedScreen() {
        openSettings();
        tap("languagePref");
        AlertDialog d = (AlertDialog) dialog("androidx.preference.PreferenceFragment.DIALOG");
        shadowOf(d.getListView()).performItemClick(2); // Deutsch
        idle();
        assertEquals("de", prefs().getString("languagePref", ""));
        // Picking a language finishes the settings screen, and the screen that follow() builds
        // next must run in German. That includes the JVM default Locale, which restoreLocale
        // resets.
        assertTrue(settings.isFinishing());

        SettingsActivity again = StartAppTest.follow(settings, SettingsActivity.class);
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void themeDialogStoresThemeAndRestartsInIt() {
        openSettings();
        tap("themePref");
        // Theme circle 3 is stored as the string "3", and the screen then restarts in that theme's
        // colours.
        dialog("Theme").findViewById(R.id.color3).performClick();
        idle();
        assertEquals("3", prefs().getString("themePref", ""));
        assertTrue(settings.isFinishing());

        SettingsActivity again = StartAppTest.follow(settings, SettingsActivity.class);
        assertEquals(again.getColor(R.color.colorThree), again.getWindow().getStatusBarColor());
    }

    @Test
    public void feedbackHelpAndTranslationItems() {
        openSettings();
        // an e-mail app to hand the mails to
        ResolveInfo mailApp = new ResolveInfo();
        // A fake activity that answers ACTION_SENDTO with mailto: stands in for an installed mail
        // app, so the feedback and translation items can find somewhere to send.
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        tap("feedback");
        // The started intent is a chooser, and the mail intent rides inside it as EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Feedback] " + settings.getString(R.string.app_name) + " 4",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap("help");
        assertTrue(shows(dialog("Help").getWindow().getDecorView(), settings.getString(R.string.help_text)));
        // Help and the translation message use the same tag, so the help dialog is dismissed
        // first. Otherwise dialog("Help") could return the old one.
        dialog("Help").dismiss();
        idle();

        tap("support_language"); // shown under the same tag
        AlertDialog t = (AlertDialog) dialog("Help");
        assertTrue(shows(t.getWindow().getDecorView(), settings.getString(R.string.translation_message)));
        t.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK in the translation dialog starts a second chooser. Its mail intent addresses through
        // mailto: data and carries the translation subject.
        mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(settings.getString(R.string.translation_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
