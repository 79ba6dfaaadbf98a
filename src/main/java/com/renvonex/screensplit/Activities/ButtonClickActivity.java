package com.renvonex.screensplit.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Services.AccessibilityService;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Prefs;
import com.suke.widget.SwitchButton;

/**
 * Switches for the long presses on Home and Back and for the bottom overlay button, which the
 * service reads from the prefs.
 */
public class ButtonClickActivity extends AppCompatActivity {
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_click);
        sp = Prefs.get(this);
        prefSwitch(R.id.switch_home, "PREF_MAIN_HOME");
        prefSwitch(R.id.switch_back, "PREF_MAIN_BACK");
        prefSwitch(R.id.switch_bottom, "PREF_MAIN_ACCESSBILITY");
        settingToolbar("Long press buttons");
    }

    /**
     * Restores the switch from the pref before its listener is attached, then saves each change.
     * The bottom overlay switch also shows or removes the overlay of the service.
     */
    private void prefSwitch(final int id, final String pref) {
        SwitchButton switchButton = findViewById(id);
        switchButton.setChecked(sp.getBoolean(pref, false));
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                sp.edit().putBoolean(pref, isChecked).apply();
                if (id != R.id.switch_bottom) {
                    return;
                }
                // Like FloatingViewSettings: the stop action goes only to a running service.
                if (isChecked || AppUtil.isMyServiceRunning(ButtonClickActivity.this, AccessibilityService.class)) {
                    Intent intent = new Intent(ButtonClickActivity.this, AccessibilityService.class);
                    intent.setAction(isChecked ? "ACTION_START_ACCESSBILITY_SERVICE" : "ACTION_STOP_ACCESSBILITY_SERVICE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        });
    }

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
}
