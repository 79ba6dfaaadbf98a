package com.renvonex.screensplit.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonex.screensplit.Util.Prefs;

/**
 * Launcher: the intro slides until the main screen has been reached once (AppUtil.firstTimeScreen),
 * then the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean firstTime = Prefs.get(this).getBoolean("PREF_FIRST_TIME", true);
        startActivity(new Intent(this, firstTime ? SlideActivity.class : SettingMain.class));
        finish();
    }
}
