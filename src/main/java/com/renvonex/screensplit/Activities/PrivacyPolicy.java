/*
 * Shows the app's privacy policy from a bundled HTML asset in a WebView, under a header with a
 * back button, and an adaptive banner ad below it. onCreate finds the ad container and posts
 * loadBanner, so the ad is built after the view is attached. The AdView created there is kept in a
 * field, so the lifecycle callbacks can pause, resume and destroy it. Each callback checks for
 * null because the posted load may not have run yet.
 */
package com.renvonex.screensplit.Activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.AppUtil;

public class PrivacyPolicy extends AppCompatActivity {

  /**
   * Holds the banner. loadBanner clears it before each insert, so it only ever has the one current
   * AdView.
   */
  private FrameLayout adContainerView;
  private AdView adView;
  @Override
  public void onPause() {
    // Null until the posted loadBanner runs, so a quick pause before the first layout skips this.
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adView != null) {
      adView.resume();
    }
  }

  @Override
  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  private void loadBanner() {

    adView = new AdView(this);
    adView.setAdUnitId(getString(R.string.banner_id));
    // Removing old children first keeps a second call from stacking two banners.
    adContainerView.removeAllViews();
    adContainerView.addView(adView);

    AdSize adSize = getAdSize();
    adView.setAdSize(adSize);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  /**
   * Measures the width in dp because the adaptive size is asked for in dp. Example: a 1080 px
   * container at density 2.75 gives (int) 392.7 = 392 dp.
   */
  private AdSize getAdSize() {

    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;

    float adWidthPixels = adContainerView.getWidth();

    // Container not laid out yet: fall back to the full screen width
    if (adWidthPixels == 0) {
      adWidthPixels = outMetrics.widthPixels;
    }
    int adWidth = (int) (adWidthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);
    View view = getWindow().getDecorView();
    // Clearing the light-status-bar flag keeps the status bar icons light on this screen.
    view.setSystemUiVisibility(
            view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    adContainerView = findViewById(R.id.ad_view_container);

    // Posting defers loadBanner until the container is attached, so getWidth usually returns a
    // measured value.
    adContainerView.post(this::loadBanner);
    WebView webView = findViewById(R.id.privacypolicyweb);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl("file:///android_asset/privacypolicy.html");

    settingToolbar("Privacy Policy");
  }

  /**
   * Sets the header text, shows the back button and makes it act like the system back key.
   */
  public void settingToolbar(String mHeading) {

    ((TextView) findViewById(R.id.title_header)).setText(mHeading);

    findViewById(R.id.bckbtn).setVisibility(View.VISIBLE);
    findViewById(R.id.bckbtn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    AppUtil.animationRotation(findViewById(R.id.bckbtn));
  }

}
