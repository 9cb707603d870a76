/*
 * Shows the entries of the locale_entries array in a recycler view through LanguageAdapter. The
 * next button applies the language stored under "languagePref" through LocaleHelper, then opens
 * MainActivity and closes this screen.
 */
package com.welberel.agecalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.adapter.LanguageAdapter;
import com.welberel.agecalculator.helpers.language.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> getLocaleEntries() {
        // Builds a new ArrayList each call, so the adapter gets its own resizable list rather than
        // the fixed-size view Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.locale_entries)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_language_next) {
            LocaleHelper.applyLanguageFromDefaults(this, "languagePref", true);
            startActivity(new Intent(this, MainActivity.class));
            // Finishing means going back from MainActivity does not return to language selection.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ArrayAdapter<CharSequence> localeAdapter = ArrayAdapter.createFromResource(this,
                R.array.locale_entries,
                R.layout.recycler_view_language);
        localeAdapter.setDropDownViewResource(R.layout.recycler_view_language);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_list);

        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            LanguageAdapter adapter = new LanguageAdapter(getLocaleEntries(), this);
            recyclerView.setAdapter(adapter);
        }

        ImageButton changeLanguageNext = findViewById(R.id.change_language_next);
        changeLanguageNext.setOnClickListener(this);
    }
}
