/*
 * Hosts the calculator fragments inside a navigation drawer. Drawer items either swap the shown
 * fragment or start other activities and dialogs. onCreate shows the age calculator on a fresh
 * start and fills the drawer header with the time zone and today's date. It hides About unless the
 * system locale is English, and on first launch it seeds a 07:00 reminder alarm and default list
 * ordering. Theme and language preferences are captured at creation and compared in onRestart,
 * which recreates the activity when settings changed them.
 */
package com.welberel.agecalculator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.welberel.agecalculator.notification.AlarmReceiver;
import com.welberel.agecalculator.notification.NotificationHelper;
import com.welberel.agecalculator.notification.ReminderPrefs;
import com.welberel.agecalculator.about.AboutFragment;
import com.welberel.agecalculator.about.AgeCalculatorFragment;
import com.welberel.agecalculator.about.DateCalculatorFragment;
import com.welberel.agecalculator.about.DateManipulationFragment;
import com.welberel.agecalculator.about.LeapYearFragment;
import com.welberel.agecalculator.about.WeekdayFragment;
import com.welberel.agecalculator.about.WorkingDaysFragment;
import com.welberel.agecalculator.utility.AppRater;
import com.welberel.agecalculator.utility.DateHelper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Snapshots of "languagePref" and "themePref" taken at the end of onCreate for onRestart to
     * compare.
     */
    String savedLanguage;
    String savedTheme;
    /**
     * Armed by the first back press and cleared again after 3000 ms.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Items that start an activity or a dialog return early and leave the drawer open. Fragment
     * items fall through to showFragment and then close the drawer, and any unlisted id shows the
     * age calculator.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_about:
                fragment = AboutFragment.newInstance();
                break;
            case R.id.nav_add_subtract_date:
                fragment = DateManipulationFragment.newInstance();
                break;
            case R.id.nav_leap_year:
                fragment = LeapYearFragment.newInstance();
                break;
            case R.id.nav_week_day:
                fragment = WeekdayFragment.newInstance();
                break;
            case R.id.nav_working_days_between:
                fragment = WorkingDaysFragment.newInstance();
                break;
            case R.id.nav_date_calculator:
                fragment = DateCalculatorFragment.newInstance();
                break;

            case R.id.nav_family:
                startActivity(new Intent(this, RegistrationActivity.class));
                return true;

            case R.id.nav_view_family:
                startActivity(new Intent(this, FamilyFriendsActivity.class));
                return true;

            case R.id.nav_today_birthday:
                startActivity(new Intent(this, TodayBirthdayActivity.class));
                return true;

            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.nav_rate:
                showRateDialog();
                return true;
            case R.id.nav_share:
                shareApp();
                return true;
            case R.id.nav_support:
                showSupportDialog();
                return true;

            default:
                fragment = AgeCalculatorFragment.newInstance();
                break;
        }
        showFragment(fragment);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * With the drawer open and the flag not armed, back only closes the drawer. If armed, back
     * does the default exit. Otherwise it arms the flag, shows a hint and opens the drawer. A
     * press at 0 s followed by one at 2 s exits, but a second press at 4 s counts as a first press
     * again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START) && !doubleBackToExitPressedOnce) {
            drawer.closeDrawer(GravityCompat.START);
            doubleBackToExitPressedOnce = false;
        } else if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;

            Toast.makeText(this,
                    getResources().getString(R.string.press_back), Toast.LENGTH_SHORT).show();

            drawer.openDrawer(GravityCompat.START);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a configuration change the fragment manager restores the previous fragment, so a
        // second one is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(AgeCalculatorFragment.newInstance());
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer,
                null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors instead of the theme tint.
        navigationView.setItemIconTintList(null);
        View headerLayout = navigationView.getHeaderView(0);

        TextView timeZoneTV = headerLayout.findViewById(R.id.tz);
        timeZoneTV.setText(DateHelper.getTimeZoneDescription());

        String systemLocale = getSystemLocale(getApplicationContext());

        // Only the first two characters are compared: "en_US" keeps About visible and "de_DE"
        // hides it. A locale string shorter than two characters leaves it visible.
        if (systemLocale.length() >= 2) {
            String twoLetters = systemLocale.substring(0, 2);
            if (!twoLetters.equals("en")) {
                navigationView.getMenu().findItem(R.id.nav_about).setVisible(false);
            }
        }

        String todayDate = DateHelper.formatMediumDate(DateHelper.todayAtStart()) + " " + DateHelper.getDayOfWeekName(DateHelper.todayAtStart());

        TextView dateTV = headerLayout.findViewById(R.id.date_tv);
        dateTV.setText(todayDate);

        drawer.openDrawer(GravityCompat.START);

        String launchedFirstTime = getPreference("string", "app_first_time_launch");
        // An empty value marks the first launch; the flag is written first so this block runs only
        // once.
        if (launchedFirstTime.length() == 0) {
            setPreference("string", "app_first_time_launch", "true");
            String reminderTime = getPreference("string", "reminderPref");
            // The default alarm is scheduled only when no reminder time has been saved yet.
            if (reminderTime.equals("")) {
                ReminderPrefs reminderPreferences = new ReminderPrefs(this);
                reminderPreferences.setHour(7);
                reminderPreferences.setMinute(0);

                // Set default reminder alarm
                NotificationHelper.scheduleAlarm(this,
                        AlarmReceiver.class, reminderPreferences.getHour(),
                        reminderPreferences.getMinute());

                // Save time of alarm
                setPreference("string", "reminderPref", "07:00 AM");
            }

            String order_by = getPreference("string", "order_by");
            String sort_by = getPreference("string", "sort_by");

            // These defaults are what FamilyFriendsActivity queries with, and they can be
            // preselected there only if they appear in the order_by_value and sort_by_value
            // arrays.
            if (order_by.isEmpty()) {
                setPreference("string", "order_by", "Name");
            }
            if (sort_by.isEmpty()) {
                setPreference("string", "sort_by", "asc");
            }

        }


        AppRater.appLaunched(this);
        savedTheme = getPreference("string", "themePref");
        savedLanguage = getPreference("string", "languagePref");
    }

    @Override
    public void onRestart() {
        super.onRestart();

        String currentTheme = getPreference("string", "themePref");
        if (!savedTheme.equals(currentTheme)) {
            recreate();
        }

        String currentLanguage = getPreference("string", "languagePref");
        if (!savedLanguage.equals(currentLanguage)) {
            recreate();
        }
    }
}
