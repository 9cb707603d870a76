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
        setEntries(LanguageList.getLanguageNames());
        setEntryValues(LanguageList.getLanguageCodes());
        setDefaultValue("");
        setSummary("%s");
    }

    /**
     * From KitKat on, only the superclass call runs. Before that, notifyChanged() is also called,
     * but only when the stored value actually changes.
     */
    @Override
    public void setValue(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.setValue(value);
        } else {
            final String initialValue = getValue();
            super.setValue(value);
            // value must be non-null here or equals throws.
            if (!value.equals(initialValue)) {
                notifyChanged();
            }
        }
    }

}
