/*
 * Shared base for the app's screens. onCreate reads the saved theme choice, applies its style,
 * tints the status bar with the matching color, builds a DateHelper from the chosen date pattern
 * and applies the saved language. All settings go through the default SharedPreferences. The theme
 * picker dialog writes "themePref" and restarts its host activity so the next onCreate picks the
 * new theme up. The class also offers share, rate, support, translation and help dialogs, and
 * hides the soft keyboard when a touch lands outside the focused EditText.
 */
package com.welberel.agecalculator;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welberel.agecalculator.helpers.language.LocaleHelper;
import com.welberel.agecalculator.utility.DateHelper;

import java.util.Calendar;
import java.util.Objects;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Defaults kept when no "themePref" is saved; applyTheme overwrites both, and onCreate passes
     * themeColor, a color resource id, to setStatusBarColor.
     */
    int themeStyle = R.style.AppTheme;
    int themeColor = R.color.colorBackground;

    /**
     * Builds an oval swatch with the given fill and outline; strokeWidth is in pixels and both
     * colors are resolved ARGB values, not resource ids.
     */
    public static GradientDrawable createCircleDrawable(int strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);

        return shape;
    }

    /**
     * getDimension already converts to pixels for the current density; the cast truncates, so 2.75
     * px becomes 2.
     */
    public static int dimensionToPixels(Context context, int dimension) {
        return (int) context.getResources().getDimension(dimension);
    }

    /**
     * Opens the system chooser for a plain-text share with fixed text and subject resources.
     */
    protected void shareApp() {
        Intent shareIntent = new Intent();
        final Resources resources = getResources();
        final Intent shareIntentForChooser
                = Intent.createChooser(shareIntent, resources.getString(R.string.share_title));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.share_text));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.email_subject));
        shareIntent.setType("text/plain");
        // The chooser starts only if some activity can handle ACTION_SEND, so a device with none
        // silently does nothing instead of throwing ActivityNotFoundException.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(shareIntentForChooser);
        }
    }

    /**
     * Returns a pattern such as "dd/MM/YYYY" in the order the system format prints day, month and
     * year, or the month-first pattern when that order cannot be read.
     */
    public String getDateFormatPattern() {
        // Formats a known date (25 Dec 2013) with the system format to find the order of its fields
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2013);
        // Calendar months are zero-based, so 11 is December and the month field prints as "12".
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 25);
        String dateString = DateFormat.getDateFormat(getApplicationContext()).format(calendar.getTime());
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Only dash-separated output yields three tokens. "25-12-2013" gives "dd/", "MM/" and then
        // "YYYY", with count reaching 2 before a slash is added, so the result is "dd/MM/YYYY".
        // Output like "12/25/2013" stays one unmatched token and leaves sb as "/".
        for (String token : dateString.split("-")) {
            if (token.equals("25")) {
                sb.append("dd");
            }
            if (token.equals("12")) {
                sb.append("MM");
            }
            if (token.equals("2013")) {
                sb.append("YYYY");
            }
            if (count == 2) break;
            sb.append("/");
            count++;
        }
        // A full result is exactly ten characters. A two-digit year, another separator or an
        // unmatched token gives a shorter string and the fallback.
        if (sb.length() == 10) {
            return sb.toString();
        }
        return DateHelper.monthFirstFormat.toPattern();
    }

    /**
     * Returns the first locale on API 24+ or the single legacy locale otherwise, lowercased, e.g.
     * "en_US" becomes "en_us".
     */
    protected String getSystemLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        String sysLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = config.getLocales().get(0).toString();
        } else {
            sysLocale = config.locale.toString();
        }
        return sysLocale.trim().toLowerCase();
    }

    /**
     * Any stored value not exactly ten characters long, including the empty string returned when
     * nothing is saved, is replaced by a derived pattern. That pattern is written back, so the
     * derivation runs once until the stored value changes.
     */
    public String getSelectedDateFormat() {
        String dateFormatPattern = this.getPreference("string", "selected_date_format");
        if (dateFormatPattern.length() != 10) {
            dateFormatPattern = getDateFormatPattern();
            if (dateFormatPattern.length() != 10) {
                dateFormatPattern = DateHelper.monthFirstFormat.toPattern();
            }
            this.setPreference("string", "selected_date_format", dateFormatPattern);
        }
        return dateFormatPattern;
    }

    /**
     * Only "string" is read, with "" as the default for a missing key. Every other dataType
     * returns "" without reading.
     */
    public String getPreference(String dataType, String key) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);
        if ("string".equals(dataType)) {
            return sharedPref.getString(key, "");
        }
        return "";
    }

    /**
     * A missing key reads as true, so boolean settings start enabled.
     */
    protected Boolean getBooleanPreference(String key) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPref.getBoolean(key, true);
    }

    /**
     * The positive button opens the store URL from resources. The negative button only cancels,
     * and nothing is recorded either way.
     */
    void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ic_rate);
        builder.setIcon(R.drawable.ic_star);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Uri marketUri = Uri.parse(getResources().getString(R.string.play_store_url));
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
            }
        });
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Both buttons leave the app for a store URL: the positive one for this app's page, the
     * negative one for the pro version's page.
     */
    void showSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.support_us);
        builder.setIcon(R.drawable.ic_thumb_up);
        builder.setMessage(R.string.support_msg);
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri marketUri = Uri.parse(getResources().getString(R.string.play_store_url));
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.try_pro, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri marketUri = Uri.parse(getResources().getString(R.string.play_store_pro_url));
                startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Swaps whatever fragment sits in R.id.container, so the current layout must contain that id.
     * commit() runs the transaction asynchronously.
     */
    void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * "int" parses value with Integer.parseInt, so non-numeric text throws NumberFormatException
     * before anything is saved. An unknown dataType writes nothing.
     */
    public void setPreference(String dataType, String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        switch (dataType) {
            case "string":
                editor.putString(key, value);
                break;
            case "int":
                editor.putInt(key, Integer.parseInt(value));
                break;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getPreference call right after sees the new value.
        editor.apply();
    }

    protected void setBooleanPreference(String key, boolean value) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * color is a resource id resolved here. Below Lollipop the call does nothing because
     * per-window status bar colors are unavailable.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));
        }
    }


    /**
     * Maps the saved choice "2" to "9" to a style and status bar color. Any other non-empty value,
     * including "1", selects AppTheme with colorOne. An empty preference keeps the field defaults.
     */
    public void applyTheme() {
        String currentThemePref = this.getPreference("string", "themePref");
        if (!currentThemePref.equals("")) {
            switch (currentThemePref) {
                case "2":
                    themeStyle = R.style.AppThemeTwo;
                    themeColor = R.color.colorTwo;
                    break;
                case "3":
                    themeStyle = R.style.AppThemeThree;
                    themeColor = R.color.colorThree;
                    break;
                case "4":
                    themeStyle = R.style.AppThemeFour;
                    themeColor = R.color.colorFour;
                    break;
                case "5":
                    themeStyle = R.style.AppThemeFive;
                    themeColor = R.color.colorFive;
                    break;
                case "6":
                    themeStyle = R.style.AppThemeSix;
                    themeColor = R.color.colorSix;
                    break;
                case "7":
                    themeStyle = R.style.AppThemeSeven;
                    themeColor = R.color.colorSeven;
                    break;
                case "8":
                    themeStyle = R.style.AppThemeEight;
                    themeColor = R.color.colorEight;
                    break;
                case "9":
                    themeStyle = R.style.AppThemeNine;
                    // Theme nine asks for dark status bar icons through the light-status-bar flag,
                    // which exists from API 23. Older versions use the accent color for the bar
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        themeColor = R.color.colorNine;
                    } else {
                        themeColor = R.color.colorAccentNine;
                    }
                    break;
                default:
                    themeStyle = R.style.AppTheme;
                    themeColor = R.color.colorOne;
                    break;
            }
        }
        // setTheme affects only views inflated after this call, which is why onCreate runs it
        // before anything else touches the layout.
        setTheme(themeStyle);
    }

    /**
     * color and border are resource ids; the stroke width comes from the shared circle dimension
     * so the swatches here and in the picker match.
     */
    public void setCircleBackground(View circle, int color, int border) {
        circle.setBackground(
                createCircleDrawable(
                        dimensionToPixels(getApplicationContext(), R.dimen.draw_circle_stroke_width),
                        getResources().getColor(color),
                        getResources().getColor(border)));
    }

    /**
     * Copies the content description into a tooltip, so the view needs one set or the tooltip is
     * empty.
     */
    protected void setTooltipFromDescription(View view) {
        TooltipCompat.setTooltipText(view, view.getContentDescription());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Hides the soft keyboard when a touch ends outside the focused EditText
            View view = getCurrentFocus();
            // Reacts to finger-up and move events when an EditText holds focus. WebView-internal
            // editors, whose class names start with android.webkit., are left alone.
            if (view != null && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_MOVE) && view instanceof EditText &&
                    !view.getClass().getName().startsWith("android.webkit.")) {
                int[] scrcoords = new int[2];
                view.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch point into the view's parent coordinates. With the
                // view at screen x 100, left 20 and a touch at raw x 90, x is 90 + 20 − 100 = 10,
                // which is less than 20, so the touch is outside and the keyboard hides.
                float x = event.getRawX() + view.getLeft() - scrcoords[0];
                float y = event.getRawY() + view.getTop() - scrcoords[1];
                if (x < view.getLeft() || x > view.getRight() || y < view.getTop() || y > view.getBottom()) {
                    ((InputMethodManager) Objects.requireNonNull(this.getSystemService(Context.INPUT_METHOD_SERVICE)))
                            .hideSoftInputFromWindow((this.getWindow().getDecorView().getApplicationWindowToken()), 0);
                }
            }
            // The event is still dispatched normally after any keyboard hiding. An exception
            // anywhere in this method reports the event as not consumed.
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Order matters: applyTheme must set themeColor before the status bar is tinted, and the theme
     * is set before subclasses inflate their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        setStatusBarColor(themeColor);
        // The DateHelper instance is not kept, so any effect comes from its constructor receiving
        // the selected pattern.
        new DateHelper(getSelectedDateFormat());
        LocaleHelper.applyLanguageFromDefaults(
                this,
                "languagePref",
                true);
    }

    /**
     * Dialog asking users to help translate. Its send button opens an email to the support address
     * with a prepared subject and body.
     */
    public static class TranslationDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.translation_title);
            builder.setMessage(R.string.translation_message);
            builder.setPositiveButton(R.string.send_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Resources resources = getResources();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    final Intent shareIntentForChooser
                            = Intent.createChooser(emailIntent, resources.getString(R.string.translation_title));
                    String subject = resources.getString(R.string.translation_email_subject);
                    String body = resources.getString(R.string.translation_email_body);
                    // The "mailto:" data limits matches to email apps. The resolveActivity check
                    // skips the chooser when no email app is installed.
                    emailIntent.setData(Uri.parse("mailto:"));
                    String[] to = {resources.getString(R.string.support_email)};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    if (emailIntent.resolveActivity(requireContext().getPackageManager()) != null) {
                        startActivity(shareIntentForChooser);
                    }
                }
            });
            // The "later" button has an empty handler; AlertDialog buttons dismiss the dialog by
            // themselves.
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }

    /**
     * Shows the help layout. It is inflated with no parent because the dialog supplies its own
     * container, which is why the InflateParams lint warning is suppressed.
     */
    public static class HelpDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_help, null);
            builder.setView(view);
            builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }

    /**
     * Lets the user pick one of nine color themes. Each swatch's value string matches a case in
     * applyTheme, and "1" reaches the default branch there.
     */
    public static class ThemePickerDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.themes);
            View view = requireActivity().getLayoutInflater().inflate(R.layout.view_themes, null);
            builder.setView(view);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // The dialog is created before the swatches are wired so each click handler can
            // dismiss this exact instance.
            final AlertDialog dialog = builder.create();

            addThemeOption(view, R.id.color1, dialog, R.color.colorOne, R.color.colorAccent, "1");
            addThemeOption(view, R.id.color2, dialog, R.color.colorTwo, R.color.colorAccentTwo, "2");
            addThemeOption(view, R.id.color3, dialog, R.color.colorThree, R.color.colorAccentThree, "3");
            addThemeOption(view, R.id.color4, dialog, R.color.colorFour, R.color.colorAccentFour, "4");
            addThemeOption(view, R.id.color5, dialog, R.color.colorFive, R.color.colorAccentFive, "5");
            addThemeOption(view, R.id.color6, dialog, R.color.colorSix, R.color.colorAccentSix, "6");
            addThemeOption(view, R.id.color7, dialog, R.color.colorSeven, R.color.colorAccentSeven, "7");
            addThemeOption(view, R.id.color8, dialog, R.color.colorEight, R.color.colorAccentEight, "8");
            addThemeOption(view, R.id.color9, dialog, R.color.colorNine, R.color.colorAccentNine, "9");
            return dialog;
        }

        /**
         * Mirrors BaseActivity.setPreference through the fragment's context, because this static
         * nested class cannot call the activity's instance methods.
         */
        void savePreference(String dataType, String key, String value) {
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            switch (dataType) {
                case "string":
                    editor.putString(key, value);
                    break;
                case "int":
                    editor.putInt(key, Integer.parseInt(value));
                    break;
            }
            editor.apply();
        }

        /**
         * Wires one swatch: fillColor and strokeColor are resource ids for its look, and value is
         * the "themePref" string saved on tap.
         */
        void addThemeOption(View dialogView, int id, final AlertDialog alertDialog,
                            int fillColor, int strokeColor, final String value) {
            View view = dialogView.findViewById(id);
            setOptionBackground(view, fillColor, strokeColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving before the restart matters: the new activity's onCreate reads
                    // "themePref" in applyTheme, and apply() has already updated the in-memory
                    // value.
                    savePreference("string", "themePref", value);
                    alertDialog.dismiss();
                    // Finishing the current activity and starting a fresh instance of the same
                    // class is what applies the new theme, since setTheme has no effect on views
                    // already shown. The fade replaces the default transition so the switch looks
                    // smooth.
                    requireActivity().finish();
                    startActivity(
                            new Intent(
                                    getActivity(),
                                    requireActivity().getClass()));
                    requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }

        /**
         * Same swatch drawing as setCircleBackground, but using the fragment's context and
         * resources because the activity's instance method is out of reach here.
         */
        void setOptionBackground(View optionView, int color, int border) {
            optionView.setBackground(createCircleDrawable(
                    dimensionToPixels(
                            requireContext(),
                            R.dimen.draw_circle_stroke_width),
                    getResources().getColor(color),
                    getResources().getColor(border)));
        }
    }
}
