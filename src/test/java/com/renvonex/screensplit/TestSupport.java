package com.renvonex.screensplit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.renvonex.screensplit.Services.AccessibilityService;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Prefs;
import com.suke.widget.SwitchButton;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** What the tests share: the system state they set and the app's state they read. */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return Prefs.get(app());
    }

    /** AppUtil.isClickable's last accepted call is static: each test starts with none. */
    public static void resetClickGuard() throws Exception {
        Field last = AppUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1_000_000L);
    }

    /** The system's grant of the app's accessibility service. */
    public static void grantAccessibility(boolean granted) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                granted ? "other.app/.Service:" + new ComponentName(app(), AccessibilityService.class).flattenToString() : "");
    }

    /** The services that ActivityManager reports as running: AccessibilityService or none. */
    public static void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), AccessibilityService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's toggle of a SwitchButton, with its animation run to the end. */
    public static void toggle(SwitchButton switchButton) {
        switchButton.toggle();
        idle(1000);
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static String nextStartedClass() {
        return nextStarted().getComponent().getClassName();
    }

    public static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }
}
