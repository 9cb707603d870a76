package com.welberel.agecalculator;

/**
 * Styleable attribute sets read by the app's custom views, as declared in res/values/attrs.xml.
 */
public final class AppStyleables {

    /**
     * Index 0: time format pattern; 1: 24-hour view; 2: show seconds.
     */
    public static final int[] Dialog_Preference_TimePicker = R.styleable.Dialog_Preference_TimePicker;

    private AppStyleables() {
    }
}
