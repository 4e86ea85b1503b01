/*
 * Keeps all its state in one private preferences file: a launch counter that onCreate raises by
 * one per call, an opt-out flag and an optional askAt threshold. showRateDialogIfNeeded only reads
 * these, and the button listeners write them. The counter must be raised before the check for the
 * current launch to count. The listeners capture the preferences and the count seen when the
 * dialog was built.
 */
package com.melnonia.alliandmax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once enough have passed, asks the user to rate the app on its store page.
 * "Rate now" and "No, thanks" never ask again; "Later" asks again after more launches.
 */
public class RateThisApp {
    /**
     * Serves both as the first threshold while askAt is unset and as the step that Later adds.
     */
    private static final int LAUNCHES_BEFORE_ASKING = 3;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }

    public static void onCreate(Context context) {
        // This reads and then writes, so it is not atomic. apply() updates the in-memory
        // preferences at once and writes to disk later, so getLaunchCount right after it sees the
        // new value.
        prefs(context).edit().putInt("launchCount", getLaunchCount(context) + 1).apply();
    }

    public static int getLaunchCount(Context context) {
        // Returns 0 until onCreate has run once.
        return prefs(context).getInt("launchCount", 0);
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        final int launchCount = getLaunchCount(context);
        // Opt-out wins at any count. Example: with askAt unset, a count of 2 returns here, while 3
        // shows the dialog because 3 < 3 is false.
        if (prefs.getBoolean("optOut", false) || launchCount < prefs.getInt("askAt", LAUNCHES_BEFORE_ASKING)) {
            return;
        }
        // Dismissing the dialog without a button, for instance with Back, stores nothing, so the
        // next call asks again.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy the game, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is stored before the store page opens, so it holds even if
                        // startActivity throws because no app handles market: links.
                        prefs.edit().putBoolean("optOut", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the count from when the dialog was built: a dialog shown at count 3
                        // stores askAt 6.
                        prefs.edit().putInt("askAt", launchCount + LAUNCHES_BEFORE_ASKING).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("optOut", true).apply();
                    }
                })
                .show();
    }
}
