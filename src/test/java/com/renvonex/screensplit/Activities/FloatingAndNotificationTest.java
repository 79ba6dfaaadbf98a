/*
 * Robolectric tests for the floating-button settings screen and the notification screen. They
 * check the prefs each control writes, the service intents and in-package broadcasts it sends, the
 * delayed start after the overlay permission, the limits on the rating prompt, and the posting and
 * removal of the split notification. Each test builds fresh activities.
 */
package com.renvonex.screensplit.Activities;

import static com.renvonex.screensplit.TestSupport.app;
import static com.renvonex.screensplit.TestSupport.idle;
import static com.renvonex.screensplit.TestSupport.nextService;
import static com.renvonex.screensplit.TestSupport.prefs;
import static com.renvonex.screensplit.TestSupport.resetClickGuard;
import static com.renvonex.screensplit.TestSupport.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Services.AccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class FloatingAndNotificationTest {

    @Before
    public void setUp() throws Exception {
        // AppUtil.isClickable keeps its last-tap time in a static field that outlives a single
        // test, so the guard is reset before each one.
        resetClickGuard();
    }

    private static FloatingViewSettings floating() {
        return Robolectric.buildActivity(FloatingViewSettings.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only settings broadcasts addressed to this package are counted, which is how
     * AppUtil.broadcast_intent sends them.
     */
    private static int settingBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("REGISTER_FLOATING_SETTING".equals(intent.getAction()) && app().getPackageName().equals(intent.getPackage())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void enablingWithOverlayPermissionStartsFloatingButtonAfterDelay() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingViewSettings settings = floating();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.disable_image_on).getVisibility());

        ((com.suke.widget.SwitchButton) settings.findViewById(R.id.switch_floating)).toggle();
        // At 400 ms the pref and views have already changed but no service has started. By 1000 ms
        // in total the start intent has gone out, so the start delay falls between the two.
        idle(400);
        assertTrue(prefs().getBoolean("PREF_MAIN_SERVICE", false));
        assertEquals(View.GONE, settings.findViewById(R.id.disable_image_on).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.reset_button).getVisibility());
        assertNull(nextService());
        idle(600);
        assertEquals("ACTION_START_FLOATING_SERVICE", nextService().getAction());
    }

    @Test
    public void enablingWithoutOverlayPermissionAsksForItFirst() {
        // Without the permission, the toggle saves nothing and starts nothing. The alert's
        // positive button then opens the overlay-permission screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        FloatingViewSettings settings = floating();
        toggle(settings.findViewById(R.id.switch_floating));
        assertFalse(prefs().contains("PREF_MAIN_SERVICE"));
        assertNull(nextService());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The permission is granted before the result is delivered, as a user would grant it on
        // that screen; after the same delay the pref is saved and the service starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        idle(600);
        assertTrue(prefs().getBoolean("PREF_MAIN_SERVICE", false));
        assertEquals("ACTION_START_FLOATING_SERVICE", nextService().getAction());
    }

    @Test
    public void sizeOpacityColourAndResetAreStoredShownAndSent() {
        FloatingViewSettings settings = floating();
        assertEquals("50%", text(settings, R.id.size_indicator));
        assertEquals("100%", text(settings, R.id.opacity_indicator));

        ((SeekBar) settings.findViewById(R.id.backbtn_size)).setProgress(50);
        // The pinned numbers fit stored size = progress + 20 and shown percent = progress − 20:
        // progress 50 stores 70 and shows 30%. Reset's 90 likewise fits progress 70 and 50%.
        assertEquals(70, prefs().getInt("PREF_FLOATING_SIZE", 0));
        assertEquals("30%", text(settings, R.id.size_indicator));
        ((SeekBar) settings.findViewById(R.id.opacityseek)).setProgress(102);
        // Opacity is stored as the raw progress. The shown value fits progress × 100 / 205,
        // truncated: 102 gives 49.7, shown as 49%, and reset's 205 gives 100%.
        assertEquals(102, prefs().getInt("PREF_OPACITY", 0));
        assertEquals("49%", text(settings, R.id.opacity_indicator));
        // Each seek-bar change sends one settings broadcast, so there are two so far.
        assertEquals(2, settingBroadcasts());

        settings.findViewById(R.id.colorpicker_btn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // Colour keys are the prefix plus the view id, which gives one stored colour per tinted
        // view.
        String key = "PREF_COLOR_FLOATING" + R.id.imgview_btn;
        assertTrue(prefs().contains(key));
        assertEquals(new PorterDuffColorFilter(prefs().getInt(key, 0), PorterDuff.Mode.SRC_IN),
                ((ImageView) settings.findViewById(R.id.imgview_btn)).getColorFilter());
        assertEquals(3, settingBroadcasts());

        // Reset restores size 90, opacity 205, off_white for the button and colorPrimary for the
        // nav background, and sends the views back to their defaults.
        settings.findViewById(R.id.reset_button).performClick();
        assertEquals(90, prefs().getInt("PREF_FLOATING_SIZE", 0));
        assertEquals(205, prefs().getInt("PREF_OPACITY", 0));
        assertEquals(app().getColor(R.color.off_white), prefs().getInt(key, 0));
        assertEquals(app().getColor(R.color.colorPrimary), prefs().getInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, 0));
        assertEquals("50%", text(settings, R.id.size_indicator));
        assertEquals("100%", text(settings, R.id.opacity_indicator));
        assertEquals(70, ((SeekBar) settings.findViewById(R.id.backbtn_size)).getProgress());
    }

    @Test
    public void ratingPromptOnBackWithinItsLimits() {
        // The prompt checks run with the floating button switched on.
        prefs().edit().putBoolean("PREF_MAIN_SERVICE", true).apply();
        SharedPreferences rater = app().getSharedPreferences("app_rater", 0);
        FloatingViewSettings settings = floating();
        settings.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(settings.isFinishing());
        // The first rater call stores 2, because the counter starts from a default of 1.
        assertEquals(2, rater.getInt("total_launch_count", 0));
        prompt.findViewById(R.id.remindme).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(settings.isFinishing());

        settings = floating();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The latest dialog is still the earlier one, so a second back press soon after finishes
        // without prompting.
        assertEquals(prompt, ShadowDialog.getLatestDialog());

        // Advancing 25 hours lets the prompt appear again.
        idle(25 * 3600 * 1000L);
        settings = floating();
        settings.onBackPressed();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.never).performClick();
        // The first "never" answer stores 2.
        assertEquals(2, rater.getInt("never_count", 0));
        assertTrue(settings.isFinishing());

        idle(25 * 3600 * 1000L);
        settings = floating();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // After a "never" answer, even 25 more hours bring no new prompt, and back simply
        // finishes.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationSwitchPostsSplitNotificationAndRemovesIt() {
        NotificationSplitActivity screen = Robolectric.buildActivity(NotificationSplitActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Switching on saves the pref and posts NOTIFICATION_ID_Main. Its tap is a broadcast
        // pending intent for "Split_Screen" addressed to this package.
        toggle(screen.findViewById(R.id.switch_notification));
        assertTrue(prefs().getBoolean("PREF_MAIN_NOTIFICATION", false));
        Notification notification = shadowOf(manager).getNotification(AccessibilityService.NOTIFICATION_ID_Main);
        assertNotNull(notification);
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals("Split_Screen", tap.getSavedIntent().getAction());
        assertEquals(app().getPackageName(), tap.getSavedIntent().getPackage());

        // Switching off clears the pref and removes that notification.
        toggle(screen.findViewById(R.id.switch_notification));
        assertFalse(prefs().getBoolean("PREF_MAIN_NOTIFICATION", true));
        assertNull(shadowOf(manager).getNotification(AccessibilityService.NOTIFICATION_ID_Main));
    }
}
