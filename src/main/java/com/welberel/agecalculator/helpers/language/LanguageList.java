package com.welberel.agecalculator.helpers.language;

/**
 * The languages offered in settings, in the same order as R.array.locale_entries and
 * R.array.locale_entries_value. An empty code means the system language.
 */
public class LanguageList {

    private static final String[] LANGUAGE_NAMES = {
            "System default",
            "English",
            "Deutsch",
            "Español",
            "Français",
            "Italiano",
            "Português (Brasil)",
            "Русский",
            "Türkçe"
    };

    private static final String[] LANGUAGE_CODES = {
            "",
            "en",
            "de",
            "es",
            "fr",
            "it",
            "pt-rBR",
            "ru",
            "tr"
    };

    public static String[] getLanguageNames() {
        return LANGUAGE_NAMES.clone();
    }

    public static String[] getLanguageCodes() {
        return LANGUAGE_CODES.clone();
    }
}
