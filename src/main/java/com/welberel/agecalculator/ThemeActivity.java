/*
 * Lets the user pick one of nine color swatches and then continue to LanguageActivity.
 * setupColorOption draws each swatch in its color and accent pair. Tapping a swatch stores its id
 * under themePref and restarts this screen with a fade, so the choice can be changed repeatedly
 * before pressing Next.
 */
package com.welberel.agecalculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ThemeActivity extends BaseActivity
    implements View.OnClickListener {

  /**
   * viewId must exist in activity_theme; themeId is the string stored in themePref, "1" to "9" as
   * called from onCreate.
   */
  void setupColorOption(int viewId,
      int colorId,
      int accentColorId,
      final String themeId) {
    View colorView = findViewById(viewId);
    setCircleBackground(colorView, colorId, accentColorId);
    colorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setPreference("string", "themePref", themeId);
        // Finishing before starting a fresh copy replaces this screen instead of stacking another
        // on the back stack, and the fade hides the swap.
        finish();
        startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    });
  }

  @Override
  public void onClick(View v) {
    Intent goToNext;
    switch (v.getId()) {
      case R.id.change_theme_next:
        goToNext = new Intent(this, LanguageActivity.class);
        startActivity(goToNext);
        finish();
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_theme);

    setupColorOption(R.id.color1, R.color.colorOne, R.color.colorAccent, "1");
    setupColorOption(R.id.color2, R.color.colorTwo, R.color.colorAccentTwo, "2");
    setupColorOption(R.id.color3, R.color.colorThree, R.color.colorAccentThree, "3");
    setupColorOption(R.id.color4, R.color.colorFour, R.color.colorAccentFour, "4");
    setupColorOption(R.id.color5, R.color.colorFive, R.color.colorAccentFive, "5");
    setupColorOption(R.id.color6, R.color.colorSix, R.color.colorAccentSix, "6");
    setupColorOption(R.id.color7, R.color.colorSeven, R.color.colorAccentSeven, "7");
    setupColorOption(R.id.color8, R.color.colorEight, R.color.colorAccentEight, "8");
    setupColorOption(R.id.color9, R.color.colorNine, R.color.colorAccentNine, "9");

    final TextView nextButton = findViewById(R.id.change_theme_next);
    nextButton.setOnClickListener(this);
  }
}
