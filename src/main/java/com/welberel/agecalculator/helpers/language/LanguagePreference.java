package com.welberel.agecalculator.helpers.language;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class LanguagePreference extends ListPreference {

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * Defaults are taken from LanguageList, so the offered languages are fixed in code.
     */
    private void initDefaults() {
        P0(LanguageList.getLanguageNames());
        Q0(LanguageList.getLanguageCodes());
        k0("");
        u0("%s");
    }

    /**
     * From KitKat on, only the superclass call runs. Before that, J() is also called, but only
     * when the stored value actually changes.
     */
    @Override
    public void R0(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.R0(value);
        } else {
            final String initialValue = N0();
            super.R0(value);
            // value must be non-null here or equals throws.
            if (!value.equals(initialValue)) {
                J();
            }
        }
    }

}
