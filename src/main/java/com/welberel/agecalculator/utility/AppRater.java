/*
 * Decides on each launch whether to show a rate-the-app dialog, keeping its counters in the
 * "apprater" preferences. appLaunched is meant to be called once per launch: checkRating counts
 * the launch, records the first-launch time and shows the dialog once either threshold is reached.
 * The three dialog buttons write through the same editor that checkRating applies, either ending
 * prompts for good or restarting the wait.
 */
package com.welberel.agecalculator.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.welberel.agecalculator.R;

public class AppRater {

    private static boolean cancelable = true;
    /**
     * Waits used after the user picks Later; with these values they match the 3 days and 5
     * launches that appLaunched passes.
     */
    private static int daysUntilPrompt = 3;
    private static int launchesUntilPrompt = 5;

    public static void appLaunched(Context context) {
        checkRating(context, 3, 5);
    }

    private static void checkRating(final Context context, int daysUntil, int launchesUntil) {
        SharedPreferences sharedPref = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Once dontshowagain is true, launches are no longer counted and the dialog never shows.
        if (sharedPref.getBoolean("dontshowagain", false)) {
            return;
        }
        boolean remindMe = sharedPref.getBoolean("remindmelater", false);
        if (remindMe) {
            daysUntil = daysUntilPrompt;
            launchesUntil = launchesUntilPrompt;
        }

        // Increment launch counter
        long launch_count = sharedPref.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = sharedPref.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait periods before prompt
        if (launch_count >= launchesUntil
                || (System.currentTimeMillis() >= date_firstLaunch + (daysUntil * 24 * 60 * 60 * 1000))) {
            // Either test is enough: the fifth counted launch, or three days (3 × 86,400,000 =
            // 259,200,000 ms) after the first launch, whichever comes first.
            showRateDialog(context, editor);
        }
        // This runs after show() returns, and show() does not wait for a button press. The new
        // count and first-launch time are therefore saved before any button writes.
        editor.apply();
    }

    private static void openStore(final Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_store_url)));
        context.startActivity(marketIntent);
    }

    private static void showRateDialog(final Context context, final SharedPreferences.Editor prefsEditor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_star);
        builder.setTitle(context.getString(R.string.ic_rate));
        builder.setMessage(context.getString(R.string.rate_message));
        builder.setCancelable(cancelable);
        builder.setPositiveButton(context.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rate now also ends prompting; the store is opened at the URL held in the
                // play_store_url string.
                openStore(context);
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("dontshowagain", true);
                    prefsEditor.apply();
                }
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Later restarts both waits from now. The count goes back to 0 and the first
                // launch becomes the current time, so the dialog returns after five more launches
                // or three days.
                if (prefsEditor != null) {
                    long date_firstLaunch = System.currentTimeMillis();
                    prefsEditor.putLong("date_firstlaunch", date_firstLaunch);
                    prefsEditor.putLong("launch_count", 0);
                    prefsEditor.putBoolean("remindmelater", true);
                    prefsEditor.putBoolean("dontshowagain", false);
                    prefsEditor.apply();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(context.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No thanks sets dontshowagain, so checkRating returns early on every later
                // launch.
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("dontshowagain", true);
                    prefsEditor.putBoolean("remindmelater", false);
                    long date_firstLaunch = System.currentTimeMillis();
                    prefsEditor.putLong("date_firstlaunch", date_firstLaunch);
                    prefsEditor.putLong("launch_count", 0);
                    prefsEditor.apply();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
