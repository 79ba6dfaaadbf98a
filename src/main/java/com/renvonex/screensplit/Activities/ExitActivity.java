package com.renvonex.screensplit.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvonex.screensplit.R;

/**
 * Asks before leaving the app: yes closes all of its screens, no goes back to the main screen.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.exit_yes).setOnClickListener(view -> finishAffinity());
        findViewById(R.id.exit_no).setOnClickListener(view -> finish());
    }
}
