/*
 * Checks under Robolectric that the about screen, opened from the main screen's drawer, shows the
 * app title followed by the installed versionName.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalcScreens.*;
import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTitleWithVersion() throws Exception {
        // The version comes from the package manager, so the expected title follows whatever build
        // is under test.
        String version = ApplicationProvider.getApplicationContext().getPackageManager()
                .getPackageInfo("com.welberel.agecalculator", 0).versionName;
        assertEquals("Age & Date Calculator " + version,
                text(openFromDrawer(startMain(), R.id.nav_about), R.id.title));
    }
}
