/*
 * Static helpers used by the screens and the service. They check whether the accessibility service
 * is enabled or running, rate-limit taps app-wide through one static timestamp, supply the
 * vibration choices, and clear the first-time flag. They also send the in-package settings
 * broadcast, and post or cancel the split notification and the app's other notifications.
 */
package com.renvonex.screensplit.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.renvonex.screensplit.Adapter.AdapterVibration;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Services.AccessibilityService;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    private static final long CLICK_INTERVAL = 1000;
    /**
     * The timestamp starts at minus one interval, so the first call passes even right after boot.
     * For example, with now at 500, 500 − (−1000) = 1500, which is not below 1000. Because the
     * field is static, one tap guard is shared by every caller in the process.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * Whether the system's enabled accessibility services name this package's component of that
     * class.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        // The setting holds colon-separated flattened component names and is null when no service
        // has ever been enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName expected = new ComponentName(context, service);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // Parsing each entry into a ComponentName lets it match whether the entry was written
            // with a full class name or a leading-dot short one. An unparsable entry gives null,
            // which never equals expected.
            if (expected.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only class names are compared, not packages.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for a repeat within CLICK_INTERVAL of the last call that returned true.
     */
    public static boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        // If the last accepted tap was at 5000, a call at 5600 returns false and one at 6000
        // returns true. A rejected call leaves lastClickTime unchanged, so repeated taps do not
        // extend the wait.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static void animationRotation(ImageView imageView) {
        // Starting at −180 and animating to 0 makes the back arrow spin into place over 400 ms.
        imageView.setRotation(-180);
        imageView.animate().rotation(0).setDuration(400).start();
    }

    /**
     * The vibration choices of the vibration dialog; 200 ms is the service's default.
     */
    public static List<AdapterVibration.ModelVibration> vibrationData() {
        List<AdapterVibration.ModelVibration> list = new ArrayList<>();
        list.add(new AdapterVibration.ModelVibration("Very short (50 ms)", 50));
        list.add(new AdapterVibration.ModelVibration("Short (100 ms)", 100));
        list.add(new AdapterVibration.ModelVibration("Normal (200 ms)", 200));
        list.add(new AdapterVibration.ModelVibration("Long (400 ms)", 400));
        list.add(new AdapterVibration.ModelVibration("Very long (600 ms)", 600));
        return list;
    }

    /**
     * Records that the main screen has been reached: from then on SplashActivity opens it
     * directly instead of the intro slides.
     */
    public static void firstTimeScreen(Activity activity) {
        Prefs.get(activity).edit().putBoolean("PREF_FIRST_TIME", false).apply();
    }

    /**
     * Tells the service's floating button to re-read its settings.
     */
    public static void broadcast_intent(Context context) {
        // setPackage keeps the broadcast inside this app; the tests count exactly these intents.
        context.sendBroadcast(new Intent("REGISTER_FLOATING_SETTING").setPackage(context.getPackageName()));
    }

    /**
     * True posts the notification whose tap sends the "Split_Screen" broadcast; false removes it.
     */
    public static void notificationManagerfornotificaion(Context context, boolean show) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            manager.cancel(AccessibilityService.NOTIFICATION_ID_Main);
            return;
        }
        // The channel is created before notify because, on Android 8 and later, a notification
        // posted to a missing channel is not shown.
        AccessibilityService.createNotificationChannel(context, AccessibilityService.CHANNEL_ID);
        Intent split = new Intent("Split_Screen").setPackage(context.getPackageName());
        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // makes a repeat call reuse the request-code-0 pending intent instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, split, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification is ongoing, so the user cannot swipe it away; only a call with show
        // false removes it.
        Notification notification = new NotificationCompat.Builder(context, AccessibilityService.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_split_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        // Reusing the id that the cancel branch uses means a repeat post replaces the notification
        // rather than adding a second one.
        manager.notify(AccessibilityService.NOTIFICATION_ID_Main, notification);
    }

    /**
     * False removes every notification the app has posted.
     */
    public static void notificationManager(Context context, boolean show) {
        // Passing true does nothing here.
        if (!show) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
