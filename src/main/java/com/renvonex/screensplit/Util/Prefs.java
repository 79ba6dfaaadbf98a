package com.renvonex.screensplit.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, shared by the screens and the service.
 */
public class Prefs {

    public static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences("screensplit_prefs", Context.MODE_PRIVATE);
    }
}
