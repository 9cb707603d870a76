/*
 * Shows SettingsFragment through showFragment only when there is no saved state, and removes the
 * restore preference every time the screen is created.
 */
package com.welberel.agecalculator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welberel.agecalculator.about.SettingsFragment;

public class SettingsActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    if (savedInstanceState == null) {
      showFragment(SettingsFragment.newInstance());
    }

    //clear restore preference's value
    SharedPreferences sharedPreference =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    sharedPreference.edit().remove("restore").apply();
  }
}
