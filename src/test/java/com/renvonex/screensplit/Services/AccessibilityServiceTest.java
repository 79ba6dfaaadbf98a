/*
 * Robolectric tests of AccessibilityService driven through its start actions, prefs, broadcasts
 * and accessibility events. Start and stop actions add and remove two overlays, the floating
 * button main_fl and the bottom overlay. The tests read those overlays from the shadow window
 * manager's view list. Split-screen toggles are read from the global actions the shadow service
 * records. The floating button's size, opacity and colours come from prefs and follow the settings
 * broadcast. A split broadcast toggles while the grant is present; without the grant it stops the
 * service and reopens the splash screen.
 */
package com.renvonex.screensplit.Services;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN;
import static com.renvonex.screensplit.TestSupport.app;
import static com.renvonex.screensplit.TestSupport.grantAccessibility;
import static com.renvonex.screensplit.TestSupport.idle;
import static com.renvonex.screensplit.TestSupport.nextStarted;
import static com.renvonex.screensplit.TestSupport.prefs;
import static com.renvonex.screensplit.TestSupport.resetClickGuard;
import static com.renvonex.screensplit.TestSupport.serviceRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.renvonex.screensplit.Activities.SplashActivity;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {
    /**
     * A fresh instance per test, created and connected in setUp.
     */
    private AccessibilityService service;

    /** The service as the system runs it once its grant is there: created and connected. */
    @Before
    public void setUp() throws Exception {
        // Clears AppUtil's static last-click time, which would otherwise carry over from an
        // earlier test in the same run.
        resetClickGuard();
        grantAccessibility(true);
        // Robolectric's create() only runs onCreate, so onServiceConnected is called by hand, as
        // the system would after binding.
        service = Robolectric.buildService(AccessibilityService.class).create().get();
        service.onServiceConnected();
    }

    /**
     * Flags 0 and start id 1. Only the action string chooses what the service does.
     */
    private void start(String action) {
        service.onStartCommand(new Intent(service, AccessibilityService.class).setAction(action), 0, 1);
    }

    /**
     * Every performGlobalAction call is recorded in order, so each split toggle adds one
     * GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN entry.
     */
    private List<Integer> toggles() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    /**
     * Views currently added through the window manager. A removed overlay leaves this list, so an
     * empty list means every overlay is gone.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns null when no bottom overlay is attached.
     */
    private View bottomOverlay() {
        for (View view : windows()) {
            if (view.getId() == R.id.overLaiy) {
                return view;
            }
        }
        return null;
    }

    /**
     * Every event has down time 0. Only the event time, x and y differ between calls.
     */
    private static MotionEvent touch(int action, long time, float x, float y) {
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    @Test
    public void floatingButtonShowsStoredLookAndFollowsSettingsBroadcast() {
        prefs().edit().putBoolean("PREF_MAIN_SERVICE", true).putInt("PREF_FLOATING_SIZE", 60).putInt("PREF_OPACITY", 100)
                .putInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, Color.RED)
                .putInt("PREF_COLOR_FLOATING" + R.id.imgview_btn, Color.GREEN).apply();
        start("ACTION_START_FLOATING_SERVICE");
        assertTrue(windows().contains(service.main_fl));
        assertEquals(View.VISIBLE, service.main_fl.getVisibility());
        // A stored size of 60 gives a width of 110. Size 100 below gives a height of 150, so each
        // side is the stored size plus 50.
        assertEquals(110, service.main_fl.getLayoutParams().width);
        // An opacity of 100 gives an alpha of 150/255. The 205 below gives 255/255 = 1, so alpha
        // is (opacity + 50) / 255.
        assertEquals(150 / 255f, service.main_fl.getAlpha(), 0.001);
        // Child 0 is the background and child 1 the icon. Both references are kept, and the later
        // asserts show the broadcast recolours these same views in place.
        ImageView background = (ImageView) service.main_fl.getChildAt(0);
        ImageView icon = (ImageView) service.main_fl.getChildAt(1);
        assertEquals(Color.RED, ((GradientDrawable) background.getBackground()).getColor().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());

        prefs().edit().putInt("PREF_FLOATING_SIZE", 100).putInt("PREF_OPACITY", 205)
                .putInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, Color.BLUE)
                .putInt("PREF_COLOR_FLOATING" + R.id.imgview_btn, Color.YELLOW).apply();
        // The broadcast is delivered on the main looper, so idle(1) lets the service apply the new
        // prefs before the asserts.
        AppUtil.broadcast_intent(app());
        idle(1);
        assertEquals(150, service.main_fl.getLayoutParams().height);
        assertEquals(1f, service.main_fl.getAlpha(), 0.001);
        assertEquals(Color.BLUE, ((GradientDrawable) background.getBackground()).getColor().getDefaultColor());
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());

        start("ACTION_STOP_FLOATING_SERVICE");
        // Stopping clears the field as well as removing the window. A second stop with nothing
        // shown is accepted and leaves no window.
        assertNull(service.main_fl);
        assertTrue(windows().isEmpty());
        start("ACTION_STOP_FLOATING_SERVICE");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void floatingButtonTapTogglesSplitAndDragMovesIt() {
        prefs().edit().putBoolean("PREF_MAIN_SERVICE", true).putLong("PREF_VIBRATION_DURATION", 400).apply();
        start("ACTION_START_FLOATING_SERVICE");
        View button = service.main_fl;
        // Down and up at the same point 50 ms apart count as a tap: exactly one toggle and a
        // vibration of the stored 400 ms.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 20, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 20, 20));
        assertEquals(Collections.singletonList(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), toggles());
        assertEquals(400, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The service mutates this params object in place, so reading it after the drag shows the
        // new position.
        WindowManager.LayoutParams params = service.mainCenterIconParams;
        int y = params.y;
        // A drag of +120 in x and +50 in y: y shifts by the same 50, x ends at 220, and a move
        // does not toggle split screen.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 20, 20));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1100, 140, 70));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1200, 140, 70));
        assertEquals(220, params.x);
        assertEquals(y + 50, params.y);
        assertEquals(1, toggles().size());
    }

    @Test
    public void foregroundStartBringsUpWhatPrefsAskAndStopRemovesAll() {
        prefs().edit().putBoolean("PREF_MAIN_NOTIFICATION", true).putBoolean("PREF_MAIN_ACCESSBILITY", true)
                .putBoolean("PREF_MAIN_SERVICE", true).apply();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The accessibility start adds the bottom overlay and the foreground start adds the
        // floating button, giving two windows. The foreground start also posts the main
        // notification and sets PREF_MAIN_SERVICE_CALL.
        start("ACTION_START_ACCESSBILITY_SERVICE");
        start("ACTION_START_FOREGROUND_SERVICE");
        assertEquals(2, windows().size());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(prefs().getBoolean("PREF_MAIN_SERVICE_CALL", false));
        assertNotNull(shadowOf(manager).getNotification(AccessibilityService.NOTIFICATION_ID_Main));
        assertNotNull(bottomOverlay());
        assertTrue(windows().contains(service.main_fl));

        // Stopping the foreground service cancels every notification, removes both overlays,
        // leaves the foreground state and stops the service itself.
        start("ACTION_STOP_FOREGROUND_SERVICE");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void longPressOnHomeOrBackTogglesSplitOnlyWhenItsPrefIsOn() {
        // Only Home is enabled, so a long press whose text is "Back" is ignored and one whose text
        // is "Home" toggles once.
        prefs().edit().putBoolean("PREF_MAIN_HOME", true).apply();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        event.getText().add("Back");
        service.onAccessibilityEvent(event);
        assertTrue(toggles().isEmpty());

        event.getText().set(0, "Home");
        service.onAccessibilityEvent(event);
        assertEquals(1, toggles().size());

        // Left unset, PREF_MAIN_ACCESSIBILITY_TOGGLE did not block the Home toggle. Set to false,
        // it stops Home from toggling. Set to true, the now-enabled Back toggles.
        prefs().edit().putBoolean("PREF_MAIN_BACK", true).putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", false).apply();
        idle(1000);
        service.onAccessibilityEvent(event);
        assertEquals(1, toggles().size());
        prefs().edit().putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true).apply();
        event.getText().set(0, "Back");
        service.onAccessibilityEvent(event);
        assertEquals(2, toggles().size());
    }

    @Test
    public void splitBroadcastFromNotificationTogglesAndWithoutGrantStopsService() throws Exception {
        // Posts the main notification. Sending its content intent delivers the split broadcast,
        // which the connected service turns into one toggle.
        AppUtil.notificationManagerfornotificaion(app(), true);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(AccessibilityService.NOTIFICATION_ID_Main).contentIntent.send();
        idle(1);
        assertEquals(Collections.singletonList(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), toggles());

        // The grant is withdrawn while ActivityManager still reports the service as running.
        grantAccessibility(false);
        serviceRunning(true);
        // A service that was started but never connected as an accessibility service hears it too.
        Robolectric.buildService(AccessibilityService.class).create().get().onStartCommand(null, 0, 1);
        idle(1000);
        // Without the grant the broadcast adds no toggle. Instead the service is stopped and
        // SplashActivity is started, and that start needs FLAG_ACTIVITY_NEW_TASK because it is not
        // made from an activity.
        app().sendBroadcast(new Intent("Split_Screen").setPackage(app().getPackageName()));
        idle(1);
        assertEquals(1, toggles().size());
        assertEquals(AccessibilityService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bottomOverlayIsAddedTapsToggleAndStopRemovesIt() {
        // Without PREF_MAIN_ACCESSBILITY, the start action adds no bottom overlay.
        start("ACTION_START_ACCESSBILITY_SERVICE");
        assertNull(bottomOverlay());

        prefs().edit().putBoolean("PREF_MAIN_ACCESSBILITY", true).apply();
        start("ACTION_START_ACCESSBILITY_SERVICE");
        View overlay = bottomOverlay();
        assertTrue(overlay.isShown());
        // A click on the overlay toggles split screen once.
        overlay.performClick();
        assertEquals(Arrays.asList(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), toggles());

        // Stopping removes the overlay, and a later start adds it again.
        start("ACTION_STOP_ACCESSBILITY_SERVICE");
        assertNull(bottomOverlay());
        start("ACTION_START_ACCESSBILITY_SERVICE");
        assertNotNull(bottomOverlay());
    }
}
