/*
 * Counts calls in its own private preferences file and shows a rating dialog once the count
 * reaches ASK_AT. The "asked" flag ends all counting and asking for good. "Rate" opens the store
 * page for the package name.
 */
package screen.capture.easy.screenshot.util.rating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import screen.capture.easy.screenshot.R;
import screen.capture.easy.screenshot.activity.ActivityMain;

/**
 * Counts the capture starts and asks once, at the ASK_AT-th start, whether to rate the app.
 */
public class RateHelper {
    private static final String PREFS_NAME = "rate_helper";
    private static final String KEY_COUNT = "startCount";
    private static final String KEY_ASKED = "asked";
    /**
     * Calls 1 and 2 only count. Call 3 sets asked and shows the dialog, and every later call
     * returns at the asked check. If the activity is finishing on call 3, nothing is shown and the
     * next call, with count 4, asks instead.
     */
    private static final int ASK_AT = 3;

    public static void showOnCount(final ActivityMain activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ASKED, false)) return;
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        if (count < ASK_AT || activity.isFinishing()) return;
        // Written before the dialog shows, so dismissing it without a choice still ends the
        // asking.
        prefs.edit().putBoolean(KEY_ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> openStore(activity))
                .setNegativeButton("No, thanks", null)
                .show();
    }

    private static void openStore(ActivityMain activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme needs a store app to handle it; with none,
            // ActivityNotFoundException leads to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store page opens in the browser instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
