/*
 * Picks the first screen: an empty app_first_time_launch preference goes to ThemeActivity,
 * anything else to MainActivity, and the splash finishes so back never returns to it.
 */
package com.welberel.agecalculator;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String firstTimeLaunch = getPreference("string", "app_first_time_launch");
    Intent nextScreen;
    if (firstTimeLaunch.length() == 0) {
      nextScreen = new Intent(this, ThemeActivity.class);
    } else {
      nextScreen = new Intent(this, MainActivity.class);
    }
    startActivity(nextScreen);
    finish();
  }
}
