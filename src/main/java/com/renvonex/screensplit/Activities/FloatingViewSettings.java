/*
 * Lets the user turn the floating button on or off and set its size, opacity and two colours. Each
 * setting is saved to the shared preferences from Prefs.get, and each size, opacity or colour
 * change is followed by AppUtil.broadcast_intent. Turning the switch on first passes an
 * overlay-permission check, which may open system settings and come back through onActivityResult.
 * It ends in setFloatingService, which stores PREF_MAIN_SERVICE and, half a second later, sends a
 * start or stop action to AccessibilityService. That stored flag also decides which cover or reset
 * view shows, and whether leaving may open the rating prompt instead of an interstitial ad
 * followed by the normal back action.
 */
package com.renvonex.screensplit.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Services.AccessibilityService;
import com.renvonex.screensplit.Util.AppRater;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Prefs;
import com.suke.widget.SwitchButton;

public class FloatingViewSettings extends AppCompatActivity {
    String TAG = "adsLog";
    /**
     * Holds a loaded interstitial until it is shown. It is null before loading finishes, after a
     * failed load and after the ad has been displayed once.
     */
    private InterstitialAd mInterstitialAd;
    SwitchButton switch_floating;
    SeekBar backbtn_size;
    TextView opacity_indicator;

    //FullscreenAds
    void loadInterstitialAd() {
        // Starts one asynchronous load using the ad unit id from the full_id string resource; the
        // callback later fills or clears mInterstitialAd.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getString(R.string.full_id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the ad only if a load has already completed; otherwise it only logs, and the back
     * action goes ahead with no ad. The load happens only in onCreate and the shown callback
     * clears the reference, so at most one interstitial appears per activity instance.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show。
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");

        }
    }

    private Context mContext;

    RelativeLayout reset_button;
    SharedPreferences sp;
    SeekBar opacityseek;
    TextView size_indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_view_settings);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Clears only the light-status-bar flag, keeping the other current system UI flags, so the
        // status bar icons are drawn light.
        uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        //init views
        reset_button = findViewById(R.id.reset_button);
        loadInterstitialAd();

        // mContext and sp must be set before intitialization(), which reads preferences and
        // attaches listeners that use both.
        mContext = this;
        sp = Prefs.get(this);
        intitialization();
        settingToolbar("Floating button");
        // Read after intitialization() so switch_floating already exists; the default of false
        // shows the service as off when nothing is stored.
        Boolean is_main = sp.getBoolean("PREF_MAIN_SERVICE", false);
        Log.e("is_main__", "onResume: " + is_main);
        // Same visibility rule as setFloatingService(): the cover image shows when the service is
        // off, and the reset button shows when it is on.
        if (is_main) {
            findViewById(R.id.disable_image_on).setVisibility(View.GONE);
            reset_button.setVisibility(View.VISIBLE);
            switch_floating.setChecked(is_main);
        } else {
            findViewById(R.id.disable_image_on).setVisibility(View.VISIBLE);
            reset_button.setVisibility(View.GONE);
            switch_floating.setChecked(is_main);
        }
        // Restores the defaults: size 90, opacity 205 (shown as 100%), nav background colorPrimary
        // and button off_white. It then updates the labels, seek bars and colour previews. Because
        // the listeners are attached by now, each setProgress call re-enters them when the value
        // changes, and they write back the same values: size progress 90 - 20 = 70 maps back to 70
        // + 20 = 90, and opacity 205 stays 205.
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.edit().putInt("PREF_FLOATING_SIZE", 90).apply();

                sp.edit().putInt("PREF_OPACITY", 205).apply();
                sp.edit().putInt("PREF_OPACITY", 205).apply();
                opacity_indicator.setText(getOpacityText() + "%");
                opacityseek.setProgress(sp.getInt("PREF_OPACITY", 205));

                // The size label is the stored size minus 40, so the default 90 reads 50%.
                int i = sp.getInt("PREF_FLOATING_SIZE", 90) - 40;
                size_indicator.setText(i + "%");


                int j = sp.getInt("PREF_FLOATING_SIZE", 90) - 20;

                opacity_indicator.setText(getOpacityText() + "%");
                backbtn_size.setProgress(j);
                // Colour keys append the ImageView resource id, the same key form that
                // intitialization and colorPickerDialog use, so each preview has its own entry.
                sp.edit().putInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, getResources().getColor(R.color.colorPrimary)).apply();
                sp.edit().putInt("PREF_COLOR_FLOATING" + R.id.imgview_btn, getResources().getColor(R.color.off_white)).apply();
                ((ImageView) findViewById(R.id.imgview_nav_bg)).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ((ImageView) findViewById(R.id.imgview_btn)).setColorFilter(getResources().getColor(R.color.off_white), PorterDuff.Mode.SRC_IN);

                AppUtil.broadcast_intent(mContext);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // The rating prompt is considered only while the floating service is on; otherwise back
        // always goes straight to backPresscall.
        if (sp.getBoolean("PREF_MAIN_SERVICE", false)) {
            SharedPreferences sharedPreferences = getSharedPreferences("app_rater", Context.MODE_PRIVATE);
            int total_launch_count = sharedPreferences.getInt("total_launch_count", 1);
            int never_count = sharedPreferences.getInt("never_count", 1);
            int rate_count = sharedPreferences.getInt("rate_count", 1);

            // A first-launch time that reads 0 (the default when nothing is stored) takes the
            // prompt path at once.
            Long date_firstLaunch = sharedPreferences.getLong("first_launch_date_time", 0);
            Long date_launch = sharedPreferences.getLong("launch_date_time", 0);

            if (date_firstLaunch == 0) {
                AppRater.app_launched(this, R.layout.activity_layout_rate_us, R.id.never, R.id.remindme, R.id.rate_now);
            } else if (System.currentTimeMillis() >= date_launch + 86400000L && total_launch_count <= 3 && never_count <= 1 && rate_count <= 2) {
                // Taken when at least 86,400,000 ms (24 hours) have passed since launch_date_time
                // and the launch, never and rate counters are at most 3, 1 and 2. Any missing
                // counter reads as 1. On either AppRater path the activity is not finished here.
                AppRater.app_launched(this, R.layout.activity_layout_rate_us, R.id.never, R.id.remindme, R.id.rate_now);
            } else {
                backPresscall();
            }
        } else {
            backPresscall();
        }

    }


    /**
     * Shows the interstitial if one is ready, then performs the normal back action. Both
     * non-prompt paths of onBackPressed end here.
     */
    public void backPresscall() {
        showInterstitialAd();
        super.onBackPressed();

    }

    /**
     * Sets the header title and sends the back arrow through onBackPressed, so the toolbar arrow
     * and the system back share the same prompt and ad logic.
     */
    public void settingToolbar(String title) {
        ((TextView) findViewById(R.id.title_header)).setText(title);
        findViewById(R.id.bckbtn).setVisibility(View.VISIBLE);
        findViewById(R.id.bckbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        AppUtil.animationRotation(findViewById(R.id.bckbtn));
    }

    private void intitialization() {
        // Must run first, because every later line uses the fields it assigns.
        intiView();
        ((ImageView) findViewById(R.id.imgview_nav_bg)).setColorFilter(sp.getInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, getResources().getColor(R.color.colorPrimary)), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.imgview_btn)).setColorFilter(sp.getInt("PREF_COLOR_FLOATING" + R.id.imgview_btn, getResources().getColor(R.color.off_white)), PorterDuff.Mode.SRC_IN);
        // The maximums are set before any setProgress so stored values are not clamped to the
        // SeekBar default maximum of 100; opacity 205 would otherwise become 100. Size progress 0
        // to 120 covers stored sizes 20 to 140.
        backbtn_size.setMax(120);
        opacityseek.setMax(205);


        Log.e("intitialization__", "intitialization: " + sp.getInt("PREF_FLOATING_SIZE", 130));
        // The label and the progress both come from PREF_FLOATING_SIZE: the default 90 gives a
        // label of 50% and a progress of 70.
        int i = sp.getInt("PREF_FLOATING_SIZE", 90) - 40;
        size_indicator.setText(i + "%");
        int j = sp.getInt("PREF_FLOATING_SIZE", 90) - 20;
        backbtn_size.setProgress(j);
        opacity_indicator.setText(getOpacityText() + "%");
        opacityseek.setProgress(sp.getInt("PREF_OPACITY", 205));

        // Listeners are attached last, so restoring the saved progress above writes nothing back
        // and sends no broadcast.
        viewListners();
    }

    /**
     * Turns the raw 0 to 205 opacity into a percentage using integer division, which truncates:
     * 205 gives 100, and 102 gives 49 (10200 / 205 = 49.75).
     */
    private int getOpacityText() {
        int i = sp.getInt("PREF_OPACITY", 205);
        return (i * 100) / 205;
    }

    private void viewListners() {
        // Turning the switch on must pass the overlay permission check before the service starts;
        // turning it off goes straight to setFloatingService(false).
        switch_floating.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                Log.e("TTTonChe", "onCheckedChanged: " + isChecked);
                if (isChecked) {
                    askPermissionIfNeeded(isChecked);
                } else {
                    setFloatingService(false);
                }
            }

        });

        findViewById(R.id.colorpicker_nav_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isClickable()) {
                    // Each picker receives the id of the preview ImageView it recolours, and that
                    // id also forms the preference key.
                    colorPickerDialog(R.id.imgview_nav_bg);
                }
            }
        });
        findViewById(R.id.colorpicker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isClickable()) {
                    colorPickerDialog(R.id.imgview_btn);
                }
            }
        });
        backbtn_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.e("onProgressChanged", "onProgressChanged: " + i);
                Log.e("onProgressChanged", "onProgressChanged: ");

                // Progress is saved plus 20, and the label shows progress minus 20: progress 70
                // stores 90 and reads 50%, and progress 120 stores 140 and reads 100%.
                sp.edit().putInt("PREF_FLOATING_SIZE", i + 20).apply();

                // Broadcasts on every progress step, including steps caused by setProgress while
                // the listener is attached, since the fromUser flag is not checked.
                AppUtil.broadcast_intent(mContext);
                size_indicator.setText((i - 20) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacityseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Opacity is stored as the raw 0 to 205 progress; only the label is converted to a
                // percentage.
                sp.edit().putInt("PREF_OPACITY", i).apply();


                AppUtil.broadcast_intent(mContext);

                opacity_indicator.setText(getOpacityText() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void intiView() {
        switch_floating = findViewById(R.id.switch_floating);
        backbtn_size = findViewById(R.id.backbtn_size);
        opacityseek = findViewById(R.id.opacityseek);
        size_indicator = findViewById(R.id.size_indicator);
        opacity_indicator = findViewById(R.id.opacity_indicator);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens a colour picker for one preview ImageView. Apply stores the colour under
     * PREF_COLOR_FLOATING plus that view's id, tints the preview and broadcasts. Cancel only
     * dismisses and changes nothing. The alpha slider is left off, so only hue and brightness can
     * be chosen.
     */
    private void colorPickerDialog(final int id_img) {
        new ColorPickerDialog.Builder(this)
                .setTitle("Pick color")
                .setPreferenceName("MyColorPickerDialog")
                .setPositiveButton("Apply", new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {

                        sp.edit().putInt("PREF_COLOR_FLOATING" + id_img, envelope.getColor()).apply();
                        ((ImageView) findViewById(id_img)).setColorFilter(envelope.getColor(), PorterDuff.Mode.SRC_IN);
                        AppUtil.broadcast_intent(mContext);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(true)
                .show();
    }

    /**
     * On API 23 and later without overlay permission, shows a dialog that cannot be cancelled. Its
     * OK opens the system overlay settings for this package with request code 1001. The method
     * then returns without enabling anything, and the outcome is handled in onActivityResult.
     * Below API 23, or when permission is already held, it enables the service directly with the
     * given flag.
     */
    public void askPermissionIfNeeded(Boolean is_main) {
        Log.e("askPermissionIfNeeded", "askPermissionIfNeeded: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            new AlertDialog.Builder(FloatingViewSettings.this)
                    .setTitle("Grant Permission")
                    .setCancelable(false)
                    .setMessage("This app needs permission to draw overlays on device prankcrackscreen. Please Grant this permission on next prankcrackscreen")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + FloatingViewSettings.this.getPackageName()));
                            startActivityForResult(intent, 1001);
                        }
                    }).show();
            return;
        }
        setFloatingService(is_main);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { //gets called after coming from settings screen
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult__", "onActivityResult: " + requestCode);
        // Only request 1001 from askPermissionIfNeeded is handled, and the result code is ignored.
        // Permission is read again with Settings.canDrawOverlays: if it is still missing the
        // switch is unchecked, otherwise the service is enabled.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                switch_floating.setChecked(false);
            } else {
                setFloatingService(true);
            }
        }
    }

    public void setFloatingService(final Boolean enabled) {
        // Persists PREF_MAIN_SERVICE and swaps the cover image and reset button at once. The
        // service command is posted 500 ms later on a Handler bound to the calling thread's
        // Looper.
        sp.edit().putBoolean("PREF_MAIN_SERVICE", enabled).apply();

        if (enabled) {
            findViewById(R.id.disable_image_on).setVisibility(View.GONE);
            reset_button.setVisibility(View.VISIBLE);
        } else {

            findViewById(R.id.disable_image_on).setVisibility(View.VISIBLE);
            reset_button.setVisibility(View.GONE);
        }
        Log.e("TTTTT", "onCheckedChanged: " + enabled);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start and stop are both sent as intents to AccessibilityService with an action
                // string. On API 26 and later startForegroundService is used for either.
                if (enabled) {
                    Log.e("onChec_PPP", "run: ");
                    Intent intent = new Intent(FloatingViewSettings.this, AccessibilityService.class);
                    intent.setAction("ACTION_START_FLOATING_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }

                } else {
                    // The stop intent is sent only when AppUtil reports the service as running;
                    // otherwise disabling sends nothing.
                    if (AppUtil.isMyServiceRunning(FloatingViewSettings.this, AccessibilityService.class)) {
                        Intent intent = new Intent(FloatingViewSettings.this, AccessibilityService.class);
                        intent.setAction("ACTION_STOP_FLOATING_SERVICE");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    }
                }
            }
        }, 500);
    }
}
