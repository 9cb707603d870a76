/*
 * Shows the settings screen from an XML preference resource and keeps the summary of each list or
 * text preference in step with its stored value. When the preferences are created, it deletes the
 * "restore" entry, fills the summaries for three keys, and wires change and click handlers: a new
 * date format builds a DateHelper, a language change restarts the host activity, and the theme,
 * help and translation items open dialogs while feedback opens an email chooser. The change
 * listener is attached only between onResume and onPause. Time preferences get their own dialog
 * through onDisplayPreferenceDialog.
 */
package com.welberel.agecalculator.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.welberel.agecalculator.BaseActivity;
import com.welberel.agecalculator.R;
import com.welberel.agecalculator.helpers.language.LocaleHelper;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.TimePreference;
import com.welberel.agecalculator.utility.TimePreferenceDialog;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this is attached, every write to these shared preferences reaches
        // onSharedPreferenceChanged, which refreshes that preference's summary.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_preferences);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The "restore" entry is dropped every time the preferences are created; apply() writes in
        // the background and returns at once.
        sharedPreferences.edit().remove("restore").apply();
        // The listener is not attached yet because onResume runs later, so the summaries are
        // filled by calling it directly for these keys.
        this.onSharedPreferenceChanged(sharedPreferences, "selected_date_format");
        this.onSharedPreferenceChanged(sharedPreferences, "languagePref");
        this.onSharedPreferenceChanged(sharedPreferences, "reminderPref");

        // requireNonNull throws a NullPointerException if the XML resource has no preference with
        // this key; the same holds for each lookup below.
        Objects.requireNonNull((Preference) findPreference("selected_date_format")).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Re-initialise the date helper with the newly selected format
                        new DateHelper(newValue.toString());
                        // Returning true lets the preference store the new value, and that write
                        // then refreshes the summary through the listener.
                        return true;
                    }
                }
        );

        Objects.requireNonNull((Preference) findPreference("languagePref")).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        LocaleHelper.applyLanguageFromDefaults(getActivity(), "languagePref", true);
                        // Finishing and then starting the same activity class rebuilds the whole
                        // screen, so every view is inflated again under the new language.
                        requireActivity().finish();
                        startActivity(new Intent(getActivity(), requireActivity().getClass()));
                        // Swaps the default activity transition for a fade, so the restart does
                        // not look like opening a new screen.
                        requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        return true;
                    }
                }
        );

        Objects.requireNonNull((Preference) findPreference("themePref")).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        BaseActivity.ThemePickerDialogFragment dialogFragment = new BaseActivity.ThemePickerDialogFragment();
                        dialogFragment.show(getParentFragmentManager(), "Theme");
                        return true;
                    }
                }
        );

        Objects.requireNonNull((Preference) findPreference("feedback")).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        sendFeedbackEmail();
                        return true;
                    }
                }
        );

        Objects.requireNonNull((Preference) findPreference("help")).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        BaseActivity.HelpDialogFragment dialogFragment = new BaseActivity.HelpDialogFragment();
                        dialogFragment.show(getParentFragmentManager(), "Help");
                        return true;
                    }
                }
        );

        Objects.requireNonNull((Preference) findPreference("support_language")).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        BaseActivity.TranslationDialogFragment dialogFragment = new BaseActivity.TranslationDialogFragment();
                        dialogFragment.show(getParentFragmentManager(), "Help");
                        return true;
                    }
                }
        );
    }

    /**
     * Only a TimePreference gets a TimePreferenceDialog, built with a one-entry Bundle that
     * carries the preference key; every other kind of preference falls through to the default
     * dialog handling.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        TimePreferenceDialog dialogFragment = null;

        if (preference instanceof TimePreference) {
            dialogFragment = new TimePreferenceDialog(requireContext());
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }

        if (dialogFragment != null) {
            // Links the dialog back to this fragment as its target, with request code 0.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "dialog");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Picks what the summary should show from the kind of preference. For a list, the stored
     * value's position in the entry values selects the readable entry; for example, a value at
     * position 2 shows entries[2]. Switches and the theme item keep their summary. Anything else
     * shows the stored string as it is.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference changedPreference = findPreference(key);

        CharSequence summary;

        if (changedPreference instanceof ListPreference) {

            ListPreference listPreference = (ListPreference) changedPreference;
            // A missing value is looked up as ""; if neither that nor the stored value is among
            // the entry values, findIndexOfValue gives -1 and the summary is left unchanged.
            int index = listPreference.findIndexOfValue(sharedPreferences.getString(key, ""));
            if (index < 0) return;

            summary = listPreference.getEntries()[index];

        } else if (changedPreference instanceof SwitchPreferenceCompat || key.equals("themePref")) {

            return;

        } else {

            summary = sharedPreferences.getString(key, "");

        }

        changedPreference.setSummary(summary);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the listener is not left attached while the
        // fragment is not showing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds a SENDTO mailto intent addressed to the support_email string and opens it through a
     * chooser titled by email_share_title.
     */
    private void sendFeedbackEmail() {

        Resources resources = getResources();

        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        Intent intent = Intent.createChooser(emailIntent, resources.getString(R.string.email_share_title));

        // The subject reads "[F] A 4", where F is the feedback string and A is the app_name
        // string.
        String subject = "[" + resources.getString(R.string.feedback) + "] " +
                resources.getString(R.string.app_name) + " 4";

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.support_email)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The chooser starts only if some installed app can handle the mailto intent; otherwise
        // the click does nothing and shows no message.
        if (emailIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

}
