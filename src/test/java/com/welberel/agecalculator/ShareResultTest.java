/*
 * Checks that sharing a calculator result turns the screen into a PNG picture and hands it to a
 * share chooser, using the CalcScreens helpers to open a screen from the drawer, type and click. A
 * share needs both storage permissions. Without them the app asks first and only shares once both
 * are granted. Sharing before any result is calculated shows a toast and starts nothing. With the
 * share setting off, the share button is not visible on any of the three screens tried.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {

    /**
     * Order matters: the permission request is compared element by element with this array.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Grants through the shadow application, so the app's permission checks pass without a
     * request.
     */
    private static void grantStorage() {
        shadowOf(ApplicationProvider.<Application>getApplicationContext()).grantPermissions(STORAGE);
    }

    /** The shared picture's Uri, checked to be the chooser's ACTION_SEND stream. */
    private static Uri sharedUri(MainActivity main) {
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each call
        // looks at a different start.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("no share chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        return uri;
    }

    @Test
    public void shareDrawsResultIntoPictureAndOpensChooser() throws Exception {
        grantStorage();
        MainActivity main = startMain();
        View v = openFromDrawer(main, R.id.nav_week_day);
        type(v, R.id.today_et, "03/01/2024");
        click(v, R.id.calculate_btn);
        click(v, R.id.fab_share);
        Uri uri = sharedUri(main);

        // The picture in MediaStore is a PNG the size of the scroll view's content.
        View content = v.findViewById(R.id.inside_scroll_view);
        // Not closed: closing it needs java.io opened to Robolectric on JDK 17.
        DataInputStream png = new DataInputStream(main.getContentResolver().openInputStream(uri));
        // A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte
        // type. Reading these 16 bytes leaves the stream at IHDR's width and height, which readInt
        // reads as big-endian ints.
        byte[] head = new byte[16];
        png.readFully(head);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(head, 4));
        assertEquals(content.getWidth(), png.readInt());
        assertEquals(content.getHeight(), png.readInt());
    }

    @Test
    public void asksForStorageAndSharesOnlyOnceGranted() {
        MainActivity main = startMain();
        View v = openFromDrawer(main, R.id.nav_leap_year);
        type(v, R.id.year_et, "2024");
        // The first pass reports the second permission as denied, and the check at the end of the
        // pass sees nothing started. The second pass grants both, so the pending share goes ahead
        // and the chooser is checked after the loop.
        for (boolean granted : new boolean[] {false, true}) {
            click(v, R.id.fab_share);
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
            assertArrayEquals(STORAGE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            // First one denial: nothing is shared. Then both granted: the share goes on.
            if (granted) grantStorage();
            // receiveResult delivers the permission answer to the request intent, as the system
            // would after the user responds.
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {
                            PackageManager.PERMISSION_GRANTED,
                            granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
            if (!granted) assertNull(shadowOf(main).getNextStartedActivity());
        }
        sharedUri(main);
    }

    @Test
    public void refusedBeforeCalculationAndHiddenWhenSettingIsOff() {
        grantStorage();
        MainActivity main = startMain();
        View v = openFromDrawer(main, R.id.nav_working_days_between);
        click(v, R.id.fab_share);
        assertEquals("Please calculate a result first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Weekday opens calculated; Clear withdraws it.
        v = openFromDrawer(main, R.id.nav_week_day);
        // Clears earlier toasts, so the assertion below can only see a toast raised after the
        // Clear.
        ShadowToast.reset();
        click(v, R.id.clear_btn);
        click(v, R.id.fab_share);
        assertEquals("Please calculate a result first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        assertEquals(View.VISIBLE, v.findViewById(R.id.fab_share).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_show_share_button", false).commit();
        // The setting is read when a screen is opened. Each screen is opened again after the
        // change, and each must keep the button hidden.
        for (int item : new int[] {R.id.nav_leap_year, R.id.nav_week_day, R.id.nav_working_days_between}) {
            v = openFromDrawer(main, item);
            assertNotEquals(View.VISIBLE, v.findViewById(R.id.fab_share).getVisibility());
        }
    }
}
