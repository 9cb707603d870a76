/*
 * Tests the drawer's rate, support and share items and the launch-counted rate prompt. The rate
 * and support items open AlertDialogs whose buttons start VIEW intents to the store page. Share
 * starts a chooser only when the package manager resolves a text/plain send. The prompt tests
 * launch the main screen repeatedly, read the prompt through ShadowDialog, and edit the "apprater"
 * preferences file to move the first-launch time back.
 */
package com.welberel.agecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateShareSupportTest {

    /**
     * The store page of this package. Support's negative button targets the same page with ".pro"
     * appended.
     */
    private static final String STORE = "market://details?id=com.welberel.agecalculator";

    private static AlertDialog tap(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets a dialog shown from a posted callback appear before the latest dialog
        // is read.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(MainActivity main, String url) {
        // getNextStartedActivity removes what it returns, so each call checks a newer start. If
        // nothing was started, the null makes the test fail on the next line.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void drawerRateSupportAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog rate = tap(main, R.id.nav_rate);
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertFalse(rate.isShowing());
        assertOpened(main, STORE);

        click(tap(main, R.id.nav_support), DialogInterface.BUTTON_POSITIVE);
        assertOpened(main, STORE);
        click(tap(main, R.id.nav_support), DialogInterface.BUTTON_NEGATIVE);
        assertOpened(main, STORE + ".pro");

        // No app can share text: nothing is started.
        tap(main, R.id.nav_share);
        // Robolectric's package manager resolves no activity for this intent until one is
        // registered.
        assertNull(shadowOf(main).getNextStartedActivity());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        tap(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static SharedPreferences rater() { // AppRater's own file
        return ApplicationProvider.getApplicationContext().getSharedPreferences("apprater", 0);
    }

    /** Starts the main screen; returns the rate prompt it showed, or null. */
    private static AlertDialog launch() {
        // Comparing the shown-dialog counts before and after tells a new prompt apart from a
        // dialog left over from an earlier launch.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        int after = ShadowDialog.getShownDialogs().size();
        return after > before ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void appRaterPromptsOnFifthLaunchAndNoThanksEndsIt() {
        // Launches 1 to 4 show nothing, and the fifth shows the prompt.
        for (int i = 1; i <= 4; i++) assertNull("launch " + i, launch());
        AlertDialog prompt = launch();
        assertTrue(prompt.isShowing());
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        for (int i = 6; i <= 11; i++) assertNull("launch " + i, launch());
    }

    @Test
    public void appRaterLaterWaitsAgainThreeDaysPromptRateNowEndsIt() {
        for (int i = 1; i <= 4; i++) launch();
        click(launch(), DialogInterface.BUTTON_NEUTRAL); // later
        // After Later the count starts again: four quiet launches, then the prompt on the fifth.
        for (int i = 1; i <= 4; i++) assertNull("launch " + i + " after later", launch());
        click(launch(), DialogInterface.BUTTON_POSITIVE); // rate now
        // The store is opened from the application context, so the intent is read from the
        // application's shadow rather than the activity's.
        assertEquals(STORE, shadowOf(ApplicationProvider.<Application>getApplicationContext())
                .getNextStartedActivity().getDataString());
        for (int i = 0; i < 5; i++) assertNull(launch());

        // Three days after the first launch the second launch already prompts.
        rater().edit().clear().commit();
        launch();
        long first = rater().getLong("date_firstlaunch", 0);
        // Moving date_firstlaunch back by 259,200,000 ms (3 days) makes the second launch prompt
        // even though the count is far below five.
        rater().edit().putLong("date_firstlaunch", first - 3L * 24 * 60 * 60 * 1000).commit();
        assertTrue(launch().isShowing());
    }
}
