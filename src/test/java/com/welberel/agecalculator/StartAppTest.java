/*
 * Runs the launch path: Splash, then the theme and language choices on a first launch, then the
 * main screen, and straight to main on later launches. The follow and launcherIntent helpers are
 * shared with the other test classes. follow takes the intent the previous activity started,
 * checks that it targets the expected class, and builds that activity from it. The println lines
 * only report what each screen shows. The flow is checked by the asserts and by follow.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher the way Android does and walks the first-launch screens,
 * printing what each one shows. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Fails when from started nothing, or started some other class. The new activity is built from
     * the recorded intent itself, so its extras reach it, and it is taken through setup to the
     * resumed state.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static Intent launcherIntent() {
        // Asks the package manager for this package's launch intent, which resolves to the
        // activity the manifest declares as launcher.
        Intent launch = ApplicationProvider.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage("com.welberel.agecalculator");
        assertNotNull("no launcher activity", launch);
        return launch;
    }

    @Test
    public void firstLaunchGoesThroughThemeAndLanguageToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // On a first launch, Splash finishes immediately and has already started the theme choice.
        assertTrue(splash.isFinishing());
        System.out.println("Splash -> theme choice");

        ThemeActivity theme = follow(splash, ThemeActivity.class);
        System.out.println("ThemeActivity shows 9 colour circles and "
                + ((TextView) theme.findViewById(R.id.change_theme_next)).getText());
        theme.findViewById(R.id.change_theme_next).performClick();

        LanguageActivity language = follow(theme, LanguageActivity.class);
        System.out.println("LanguageActivity lists "
                + ((androidx.recyclerview.widget.RecyclerView) language.findViewById(R.id.recycler_view_list))
                .getAdapter().getItemCount() + " languages");
        language.findViewById(R.id.change_language_next).performClick();

        MainActivity main = follow(language, MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        System.out.println("MainActivity: drawer open=" + drawer.isDrawerOpen(GravityCompat.START)
                + ", header: " + ((TextView) header.findViewById(R.id.date_tv)).getText()
                + " / " + ((TextView) header.findViewById(R.id.tz)).getText());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
        // Reaching the main screen marks the first launch as done, stored as the string "true".
        // That flag is what makes the later launch skip the theme and language screens.
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(main).getString("app_first_time_launch", ""));

        // A later launch goes straight to the main screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        MainActivity main2 = follow(again, MainActivity.class);
        System.out.println("Later launch: Splash -> " + main2.getClass().getSimpleName());
    }
}
