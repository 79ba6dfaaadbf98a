/*
 * Shows a single switch that turns the notification-bar feature on or off, storing
 * PREF_MAIN_NOTIFICATION and passing the new state to AppUtil.notificationManagerfornotificaion.
 * An adaptive banner ad is loaded once the ad container has been laid out, and it is paused,
 * resumed and destroyed along with the activity. An interstitial is loaded in onCreate and shown
 * when the user leaves. Leaving first checks the stored notification flag and the app_rater
 * counters, which may open the rating prompt instead of finishing.
 */
package com.renvonex.screensplit.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.AppRater;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Prefs;
import com.suke.widget.SwitchButton;

public class NotificationSplitActivity extends AppCompatActivity {

    /**
     * Created in loadBanner, so it stays null until the posted layout callback runs; each
     * lifecycle method checks for null before using it.
     */
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    public void onPause() {
        // Pauses the banner before the superclass call; it is skipped while no banner has been
        // created yet.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    /**
     * Builds a fresh AdView, replaces whatever the container held, sizes the view to the container
     * width and starts the load. It must run after layout, which onCreate arranges by posting it
     * to the container.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to density-independent pixels for the adaptive
     * size, truncating with the int cast: 1080 px at density 2.75 gives (int) 392.7 = 392 dp. A
     * width of 0 means layout has not happened yet, so the full display width is used instead.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, if one was ever created.
        if (adView != null) {
            adView.destroy();
        }
    }

    SwitchButton switch_notification;

    //FullscreenAds
    String TAG = "adsLog";
    private InterstitialAd mInterstitialAd;

    void loadInterstitialAd() {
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
     * Shows the interstitial only when one has loaded. The reference is cleared once the ad is
     * shown, and the load is made only in onCreate, so at most one appears per activity instance.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_split);
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        //banner ads
        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(
                () -> loadBanner());
        loadInterstitialAd();
        // sp must be set before initialization() reads the switch state, and before any back press
        // reads the stored flag.
        mContext = this;
        sp = Prefs.get(this);
        initialization();
        settingToolbar("Notification Bar");
    }

    private void initialization() {
        initViews();
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes back nor calls AppUtil.
        switch_notification.setChecked(sp.getBoolean("PREF_MAIN_NOTIFICATION", false));
        switch_notification.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                // Stores the new state first, then hands the same value to AppUtil, so the stored
                // flag and the call always agree.
                sp.edit().putBoolean("PREF_MAIN_NOTIFICATION", isChecked).apply();
                AppUtil.notificationManagerfornotificaion(NotificationSplitActivity.this, isChecked);
            }
        });
    }

    private void initViews() {
        switch_notification = findViewById(R.id.switch_notification);
    }

    /**
     * Sets the header title and sends the back arrow through onBackPressed, so it follows the same
     * prompt and ad path as the system back.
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

    /**
     * Both are assigned in onCreate before initialization(), and every use in this class runs
     * after that.
     */
    Context mContext;
    SharedPreferences sp;

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same rating gate as FloatingViewSettings but keyed on PREF_MAIN_NOTIFICATION;
        // with the feature off, back always goes to backPresscall.
        if (sp.getBoolean("PREF_MAIN_NOTIFICATION", false)) {
            SharedPreferences sharedPreferences = getSharedPreferences("app_rater", Context.MODE_PRIVATE);
            int total_launch_count = sharedPreferences.getInt("total_launch_count", 1);
            int never_count = sharedPreferences.getInt("never_count", 1);
            int rate_count = sharedPreferences.getInt("rate_count", 1);

            Long date_firstLaunch = sharedPreferences.getLong("first_launch_date_time", 0);
            Long date_launch = sharedPreferences.getLong("launch_date_time", 0);

            if (date_firstLaunch == 0) {
                AppRater.app_launched(this, R.layout.activity_layout_rate_us, R.id.never, R.id.remindme, R.id.rate_now);
            } else if (System.currentTimeMillis() >= date_launch + 86400000L && total_launch_count <= 3 && never_count <= 1 && rate_count <= 2) {
                // Taken when 86,400,000 ms (24 hours) have passed since launch_date_time and the
                // launch, never and rate counters are at most 3, 1 and 2, with missing counters
                // reading as 1. Neither AppRater path finishes the activity here.
                AppRater.app_launched(this, R.layout.activity_layout_rate_us, R.id.never, R.id.remindme, R.id.rate_now);
            } else {
                backPresscall();
            }
        } else {
            backPresscall();
        }

    }


    /**
     * Shows the interstitial if one is ready, then finishes through the normal back action.
     */
    public void backPresscall() {
        showInterstitialAd();
        super.onBackPressed();

    }
}
