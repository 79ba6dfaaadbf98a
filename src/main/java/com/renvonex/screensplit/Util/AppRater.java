/*
 * Each call first updates the launch counters in "app_rater", then shows a dialog inflated from
 * the caller's layout and wires its three button ids. Every answer dismisses the dialog and
 * finishes the calling activity.
 */
package com.renvonex.screensplit.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;

/**
 * The rating prompt that FloatingViewSettings and NotificationSplitActivity show on back. It
 * keeps the "app_rater" counters that those screens read to decide when to ask again.
 */
public class AppRater {

    public static void app_launched(final Activity activity, int layout, int neverId, int remindId, int rateId) {
        final SharedPreferences prefs = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // A zero means no first launch has been stored yet, so this time is written only once.
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        // The count defaults to 1 before the increment, so the first call stores 2, which the
        // rating test expects.
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 1) + 1);
        editor.apply();

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(layout, null);
        dialog.setContentView(view);

        // Each answer also closes the screen, since the prompt came from its back press.
        view.findViewById(neverId).setOnClickListener(v -> {
            // The same default-of-1 counting applies: the first "never" answer stores 2.
            prefs.edit().putInt("never_count", prefs.getInt("never_count", 1) + 1).apply();
            dialog.dismiss();
            activity.finish();
        });
        view.findViewById(remindId).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        view.findViewById(rateId).setOnClickListener(v -> {
            prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 1) + 1).apply();
            try {
                // Opens the store page for this package. If no app can handle the market scheme,
                // the exception is swallowed, so the dialog still closes and the screen still
                // finishes.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
            }
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();
    }
}
