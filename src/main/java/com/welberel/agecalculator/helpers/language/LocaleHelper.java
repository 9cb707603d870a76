/*
 * Turns a stored language code into a Locale and pushes it into both the given context's resources
 * and the application context's resources, then makes it the JVM default. Callers go through
 * setLanguage or applyLanguageFromDefaults, which read the code from the default shared
 * preferences under the given key. An empty code stands for the system language captured when the
 * class loaded.
 */
package com.welberel.agecalculator.helpers.language;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Captured once at class load, before any Locale.setDefault call here, so it keeps the system
     * locale for the empty-code case.
     */
    private static Locale defaultLocale = Locale.getDefault();

    public static void applyLocale(final ContextWrapper context, final String value, boolean force) {
        // An empty code is applied only when force is true; setLanguage passes false, so an unset
        // preference leaves the current locale untouched.
        if (!value.equals("") || force) {
            try {
                Locale locale = null;
                if (value.equals(""))
                    locale = defaultLocale; // use system language
                else if (value.contains("-r") || value.contains("-")) {
                    // "pt-BR" and "pt-rBR" both split to {"pt", "BR"}. For "pt-" there is no
                    // parts[1], and the exception is swallowed by the catch below.
                    String[] parts = value.split("-(r)?");
                    locale = new Locale(parts[0], parts[1]);
                } else
                    locale = new Locale(value);

                if(locale != null) {
                    Resources res = context.getResources();
                    Configuration config = res.getConfiguration();
                    config.setLocale(locale);
                    res.updateConfiguration(config, res.getDisplayMetrics());

                    res = context.getApplicationContext().getResources();
                    config = res.getConfiguration();
                    config.setLocale(locale);
                    res.updateConfiguration(config, res.getDisplayMetrics());

                    Locale.setDefault(locale);
                }
            } catch (Exception ignored) {
            }
        }
    }

    static void setLanguage(ContextWrapper context, String key) {
        applyLanguageFromDefaults(context, key, false);
    }

    public static void applyLanguageFromDefaults(ContextWrapper context, String key, boolean force) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        applyLanguageFromPrefs(context, key, force, prefs);
    }

    private static void applyLanguageFromPrefs(ContextWrapper context, String key, boolean force, SharedPreferences prefs) {
        applyLocale(context, prefs.getString(key, ""), force);
    }

}
