package com.welberel.agecalculator;

import static com.welberel.agecalculator.CalculatorScreens.*;
import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTitleWithVersion() throws Exception {
        String version = ApplicationProvider.getApplicationContext().getPackageManager()
                .getPackageInfo("com.welberel.agecalculator", 0).versionName;
        assertEquals("Age & Date Calculator " + version,
                text(open(main(null), R.id.nav_about).getView(), R.id.title));
    }
}
