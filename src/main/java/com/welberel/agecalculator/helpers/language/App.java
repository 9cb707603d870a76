/*
 * Applies the language saved under the "languagePref" preference when the application starts and
 * again on each configuration change, so the chosen locale is reapplied.
 */
package com.welberel.agecalculator.helpers.language;

import android.app.Application;
import android.content.res.Configuration;

public class App extends Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.setLanguage(this, "languagePref");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleHelper.setLanguage(this, "languagePref");
    }
}
