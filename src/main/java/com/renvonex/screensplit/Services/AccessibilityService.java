/*
 * An Android accessibility service that turns on the system split-screen toggle from several
 * triggers. The triggers are long clicks on views whose event text is "Home" or "Back", a
 * "Split_Screen" broadcast, a tap on a draggable floating button, and a tap on a small overlay
 * anchored bottom-right. onStartCommand reads SharedPreferences and dispatches on the intent
 * action to build or tear down the floating button, the bottom overlay and a foreground
 * notification. The floating button's colors, size and opacity come from the same preference keys
 * both when it is built and when a "REGISTER_FLOATING_SETTING" broadcast arrives. Instance fields
 * carry state between these paths: main_fl and overlay are null whenever their window is not
 * attached.
 */
package com.renvonex.screensplit.Services;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvonex.screensplit.Activities.SplashActivity;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.AppUtil;
import com.renvonex.screensplit.Util.Constants;
import com.renvonex.screensplit.Util.Prefs;

import java.util.ArrayList;

public class AccessibilityService extends android.accessibilityservice.AccessibilityService {
    public static final int NOTIFICATION_ID_Main = 12121;

    public static final String CHANNEL_ID = "chan_id";
    private static ArrayList<String> LAUNCHER_PACKAGE_NAMES = new ArrayList<>();
    /**
     * Window parameters of the floating button, created in creatingView. Mytouch's paramsT points
     * to this same object, so drag and slide updates move one window.
     */
    WindowManager.LayoutParams mainCenterIconParams;
    /**
     * Window manager used only for the bottom overlay. Nothing sets it back to null, so the
     * removal paths guard removeView with try/catch instead of relying on this check alone.
     */
    public WindowManager windowManager;
    /**
     * Background layer of the floating button. Its background is cast to GradientDrawable for
     * recoloring, both in creatingView and in the settings receiver.
     */
    ImageView bg_imageview;
    FrameLayout.LayoutParams params_fl;
    /**
     * These toggles mirror preference keys. is_back and is_home are re-read on every accessibility
     * event, and the others on every start command.
     */
    Boolean is_back = false;
    Boolean is_home = false;
    Boolean is_accessbility = false;
    Boolean is_overlay_notification;
    Boolean is_main_service = false;
    Boolean notification_split = false;
    private boolean isClickable = true;

    /**
     * Root of the floating button window. The start paths build it only while it is null, and the
     * stop paths set it back to null after removing it.
     */
    FrameLayout main_fl;
    /**
     * Window manager for the floating button, set in creatingView. stopForegroundService treats a
     * non-null value as "the button may be attached".
     */
    private WindowManager wm;
    SharedPreferences sp;
    int x_val, y_val;
    /**
     * Window type for the floating button: TYPE_APPLICATION_OVERLAY on Android O and later,
     * TYPE_PHONE before.
     */
    private int LAYOUT_FLAG;
    /**
     * Bottom overlay view, null while it is not attached.
     */
    private View overlay;

    /**
     * Press state shared across one gesture in Mytouch. ACTION_DOWN sets both fields, ACTION_MOVE
     * may clear the distance flag, and ACTION_UP reads both.
     */
    private long pressStartTime;
    private boolean stayedWithinClickDistance;


    /**
     * A release counts as a tap only if it comes under 200 ms after the press and the finger never
     * moved more than 3 px. For example, a 150 ms press that moved 2 px toggles split screen,
     * while a 250 ms press does not.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private static final int MAX_CLICK_DISTANCE = 3;
    private ImageView imgOverLayButton;

    /**
     * Created on the thread that runs creatingView. The slide-animation threads post each x step
     * to it, so the window layout changes run on that thread and not on the worker.
     */
    private Handler mHandler;
    private Vibrator vibrator;


    /**
     * Defers to the base class; no keys are filtered here.
     */
    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        return super.onKeyEvent(event);
    }


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        registerSplitReceiver();
        sp = Prefs.get(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Log.e("onServiceConnected", "onServiceConnected: ");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // These flags widen what the service sees: unimportant views, view ids and interactive
        // windows. All event types are requested, but onAccessibilityEvent acts only on long
        // clicks.
        info.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
                | AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
                | AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
    }


    /**
     * Looks up the framework dimension "navigation_bar_height" by name. getIdentifier returns 0
     * when the name is not found, and then the result stays 0, which gives the bottom overlay a
     * zero height.
     */
    public static int getNavBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        return super.findFocus(focus);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) return;
        try {

            int eventType = event.getEventType();
            sp = Prefs.get(this);
            is_back = sp.getBoolean("PREF_MAIN_BACK", false);
            is_home = sp.getBoolean("PREF_MAIN_HOME", false);
            is_main_service = sp.getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true);
            Log.e("onAccessibilityEvent", "onAccessibilityEvent: " + is_main_service);
            Log.e("onAccessibilityEvent", "onAccestyEvent: " + eventType);


            if (eventType == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
                if (is_main_service) {
                    // The event's text pieces are joined with no separator. For example, ["Home"]
                    // and ["Ho", "me"] both give "Home", and an event with no text gives "", which
                    // matches neither button.
                    String click_type = getEventText(event);
                    // The comparison ignores case, so "HOME" also matches. A text can equal only
                    // one of "Home" and "Back", so at most one toggle fires per event.
                    if (click_type.equalsIgnoreCase("Home") && is_home) {
                        // The vibration and the toggle both run only when AppUtil.isClickable()
                        // returns true.
                        if (AppUtil.isClickable()) {
                            Log.e("onServiceConnected", "onServiceConnected: __Home");
                            // VibrationEffect exists only from Android O. Older versions use the
                            // plain duration overload. Both read PREF_VIBRATION_DURATION in
                            // milliseconds, with a default of 200.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(sp.getLong("PREF_VIBRATION_DURATION", 200), VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(sp.getLong("PREF_VIBRATION_DURATION", 200));
                            }
                            performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                        }
                    }
                    if (click_type.equalsIgnoreCase("Back") && is_back) {
                        if (AppUtil.isClickable()) {
                            Log.e("onServiceConnected", "onServiceConnected: __Back");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(sp.getLong("PREF_VIBRATION_DURATION", 200), VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(sp.getLong("PREF_VIBRATION_DURATION", 200));
                            }
                            performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                        }
                    }

                }
            }


        } catch (Exception ex) {
            // Exceptions from event handling are logged and dropped, so one failed event does not
            // stop the service from receiving the next.
            Log.e("acccsss", "onAccessibilityEvent: " + ex.getMessage());
        }

    }

    /**
     * Concatenates every text piece of the event in order, without separators.
     */
    public final String getEventText(AccessibilityEvent event) {
        StringBuilder nodeInfo = new StringBuilder();
        for (CharSequence txt : event.getText()) {
            nodeInfo.append(txt);
        }
        return nodeInfo.toString();
    }

    /**
     * Maps seven event types to their constant names. Every other type gives "default".
     */
    private String getEventType(AccessibilityEvent event) {
        int typeValue = event.getEventType();
        switch (typeValue) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                return "TYPE_VIEW_TEXT_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
        }
        return "default";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        sp = Prefs.get(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        is_back = sp.getBoolean("PREF_MAIN_BACK", false);
        is_home = sp.getBoolean("PREF_MAIN_HOME", false);
        is_accessbility = sp.getBoolean("PREF_MAIN_ACCESSBILITY", false);
        is_overlay_notification = sp.getBoolean("PREF_OVERLAY_NOTIFICATION", false);

        notification_split = sp.getBoolean("PREF_MAIN_NOTIFICATION", false);

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // The floating button starts only when PREF_MAIN_SERVICE is set. The null check
                // stops a second button window from being added and the settings receiver from
                // being registered twice.
                case "ACTION_START_FLOATING_SERVICE":
                    if (sp.getBoolean("PREF_MAIN_SERVICE", false)) {
                        Log.e("main_fl", "onCreate: " + main_fl);
                        if (main_fl == null) {
                            creatingView();
                            registerFloatingSettingReceiver();
                        }

                    }
                    break;
                case "ACTION_STOP_FLOATING_SERVICE":
                    // Unregisters the settings receiver together with the window, because that
                    // receiver dereferences main_fl and the button views.
                    if (main_fl != null) {
                        unregisterReceiver(floatingbtn_setting);
                        wm.removeView(main_fl);
                        main_fl = null;
                    }
                    break;
                case "ACTION_STOP_ACCESSBILITY_SERVICE":
                    // removeView throws if the overlay was never added or was already removed.
                    // That exception is ignored here, so the stop action is harmless to repeat.
                    try {
                        if (windowManager != null) {
                            windowManager.removeView(overlay);
                            overlay = null;
                        }
                    } catch (Exception e) {
                    }

                    break;
                case "ACTION_START_ACCESSBILITY_SERVICE":
                    // The overlay is created only when PREF_MAIN_ACCESSBILITY is set and no
                    // overlay is currently attached.
                    if (is_accessbility && overlay == null) {
                        Log.e("is_accessbility", "is_accessbility: " + is_accessbility);
                        craeteAccessbilityIcon();
                    }
                    break;
                case "ACTION_START_FOREGROUND_SERVICE":
                    // Records that the foreground service was started. onDestroy writes false back
                    // to the same key.
                    sp.edit().putBoolean("PREF_MAIN_SERVICE_CALL", true).apply();


                    NotificationManager mNotificationManager = null;
                    // Notification channels exist only from Android O. The channel is created at
                    // minimum importance so the ongoing notification stays as unobtrusive as
                    // possible.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel mChannel = new NotificationChannel("AlwaysOnDisplay", "Always On Display is Running", NotificationManager.IMPORTANCE_MIN);
                        mChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                        mChannel.setDescription("Always On Display is Running");
                        if (mNotificationManager != null)
                            mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // Tapping the notification opens this app's system details screen, which
                    // matches the notification text about stopping the app.
                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    settingsIntent.setData(uri);
                    PendingIntent intent1 = PendingIntent.getActivity(this, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification mNotification = new NotificationCompat.Builder(getApplicationContext(), "AlwaysOnDisplay")
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round))
                            .setOngoing(true)
                            .setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText("Tap for more information or to stop the app")
                            .setPriority(Notification.PRIORITY_MIN)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(intent1)
                            .setAutoCancel(false).build();

                    // startForeground uses id 1313. stopForeground(true) in stopForegroundService
                    // removes this same notification.
                    startForeground(1313, mNotification);

                    // The split notification from AppUtil is posted only when
                    // PREF_MAIN_NOTIFICATION is set.
                    if (notification_split) {
                        AppUtil.notificationManagerfornotificaion(this.getApplicationContext(), true);
                    }
                    // After going foreground, this starts whichever overlays the preferences
                    // enable, with the same checks as the individual start actions.
                    if (is_accessbility && overlay == null) {
                        Log.e("is_accessbility", "is_accessbility: " + is_accessbility);
                        craeteAccessbilityIcon();
                    }

                    if (sp.getBoolean("PREF_MAIN_SERVICE", false)) {
                        Log.e("main_fl", "onCreate: " + main_fl);
                        if (main_fl == null) {
                            creatingView();
                            registerFloatingSettingReceiver();
                        }

                    }
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":

                    // Turns both AppUtil notifications off first. The second call sits in its own
                    // try/catch, so a failure there still lets teardown continue.
                    AppUtil.notificationManager(this.getApplicationContext(), false);
                    try {
                        AppUtil.notificationManagerfornotificaion(this.getApplicationContext(), false);
                    } catch (Exception e) {
                    }

                    stopForegroundService();
                    break;
            }
        }
        // Runs for every start command, whatever the action.
        registerSplitReceiver();
        return START_STICKY;
    }


    /**
     * The receiver is registered as not exported, so only broadcasts sent from within this app
     * reach it. It is registered once, right after the button is built.
     */
    public void registerFloatingSettingReceiver() {
        Log.e("registerBCstRegister", "registerBCstRegister: ");
        IntentFilter filter = new IntentFilter();
        filter.addAction("REGISTER_FLOATING_SETTING");
        ContextCompat.registerReceiver(this, floatingbtn_setting, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Reapplies the button's look from preferences. It relies on creatingView having already set
     * bg_imageview, imgOverLayButton and main_fl. Colors are applied even while the button is
     * detached, but size, opacity and visibility change only while main_fl is attached to a
     * window.
     */
    BroadcastReceiver floatingbtn_setting = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("onReceive", "_test_onReceive: ");
            GradientDrawable shape = (GradientDrawable) bg_imageview.getBackground();
            // Each color key is "PREF_COLOR_FLOATING" followed by the integer resource id of the
            // view it colors. The background falls back to colorPrimary and the icon tint to
            // white.
            shape.setColor(sp.getInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, getResources().getColor(R.color.colorPrimary)));
            imgOverLayButton.setColorFilter(sp.getInt("PREF_COLOR_FLOATING"+R.id.imgview_btn, getResources().getColor(R.color.white)));
            if (main_fl.getParent() != null) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) main_fl.getLayoutParams();
                // The window side is PREF_FLOATING_SIZE plus 50 px. With the default of 90, the
                // button becomes 140 by 140 px.
                layoutParams.width = sp.getInt("PREF_FLOATING_SIZE", 90) + 50;
                layoutParams.height = sp.getInt("PREF_FLOATING_SIZE", 90) + 50;
                wm.updateViewLayout(main_fl, layoutParams);
                // Opacity is (PREF_OPACITY + 50) / 255. The default of 205 gives 1.0, fully
                // opaque, and a stored 0 gives about 0.196.
                main_fl.setAlpha((sp.getInt("PREF_OPACITY", 205) + 50) / 255.0f);
                // Visibility follows Constants.SELECTED_OVERLAY_ACTION, so a settings broadcast
                // can also hide or show the button.
                hideShowView(Constants.SELECTED_OVERLAY_ACTION);
            }
        }
    };

    /**
     * Called from the stop action and from onDestroy. Each overlay is removed in its own
     * try/catch, so a failure with the floating button does not skip removing the bottom overlay.
     * unregisterReceiver throws when the receiver is not registered, and that exception is
     * absorbed as well.
     */
    private void stopForegroundService() {

        /* Stop foreground service and remove the notification. */
        Log.e("oooaa__", "onDestroy: ");
        try {
            if (wm != null) {
                unregisterReceiver(floatingbtn_setting);
                wm.removeView(main_fl);
                main_fl = null;
            }
        } catch (Exception e) {
        }
        try {
            if (windowManager != null) {
                windowManager.removeView(overlay);
                overlay = null;
            }
        } catch (Exception e) {
        }

        // The notification is removed first, and then the service stops itself.
        stopForeground(true);
        /* Stop the foreground service. */
        stopSelf();
    }


    /**
     * Registered as not exported, so only broadcasts from this app reach it. This method runs from
     * both onServiceConnected and onStartCommand.
     */
    private void registerSplitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Split_Screen");
        ContextCompat.registerReceiver(this, splitListner, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Vibrates first, then branches. If AppUtil.isAccessibilityServiceEnabled reports this class
     * enabled, it toggles split screen, gated by AppUtil.isClickable(). Otherwise, if
     * AppUtil.isMyServiceRunning reports an instance running, it stops that instance and opens
     * SplashActivity.
     */
    BroadcastReceiver splitListner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(sp.getLong("PREF_VIBRATION_DURATION", 200), VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(sp.getLong("PREF_VIBRATION_DURATION", 200));
            }


            if (AppUtil.isAccessibilityServiceEnabled(context, AccessibilityService.class)) {
                if (AppUtil.isClickable())
                    performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
            } else {

                if (AppUtil.isMyServiceRunning(context, AccessibilityService.class)) {

                    stopService(new Intent(context, AccessibilityService.class));
                    Intent intent1 = new Intent(context, SplashActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context. CLEAR_TOP reuses an existing SplashActivity in that task.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }
            }
        }

    };


    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        sp.edit().putBoolean("PREF_MAIN_SERVICE_CALL", false).apply();
        Log.e("oooaa__", "onDestroy: ");
        unregisterReceiver(splitListner);
        // The floating button, the bottom overlay and the settings receiver go with the service.
        stopForegroundService();

    }


    /**
     * Inflates layout_bottom and attaches it as an overlay window. Tapping its overLaiy view
     * toggles split screen directly, without the vibration or the AppUtil.isClickable() gate used
     * by the other triggers.
     */
    public void craeteAccessbilityIcon() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        overlay = View.inflate(getApplicationContext(), R.layout.layout_bottom, null);
        overlay.findViewById(R.id.overLaiy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
            }
        });
        // The window is as tall as the navigation bar, so it stays zero-height when that dimension
        // cannot be found.
        int height = getNavBarHeight(getApplicationContext());
        // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL passes touches
        // outside the window to other windows. The layout flags let the window be placed outside
        // the normal screen bounds.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        WindowManager.LayoutParams localLayoutParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With BOTTOM gravity, y is measured up from the bottom edge. A y of -height therefore
            // shifts the window down by its own height, and x = 20 keeps it 20 px from the right
            // edge.
            localLayoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height,
                    20,
                    -height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    flags,
                    PixelFormat.TRANSLUCENT);
        } else {
            localLayoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    height,
                    20,
                    -height,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    flags,
                    PixelFormat.TRANSLUCENT);
        }
        localLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, localLayoutParams);

    }


    /**
     * Builds the floating button as a FrameLayout holding a rounded background image and an icon
     * on top. It is first added at 90 by 90 px at the top-start position, then resized and styled
     * from preferences, given its touch listener and set to the stored visibility.
     */
    private void creatingView() {
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mHandler = new Handler();
        main_fl = new FrameLayout(this);
        bg_imageview = new ImageView(this);
        bg_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
        bg_imageview.setAdjustViewBounds(true);
        bg_imageview.setMaxHeight(-1);
        bg_imageview.setMaxHeight(-1);
        // The later cast to GradientDrawable requires this drawable resource to be a shape
        // drawable.
        bg_imageview.setBackground(getResources().getDrawable(R.drawable.image_bg_round_shape));
        imgOverLayButton = new ImageView(this);
        imgOverLayButton.setImageResource(R.drawable.ic_floationg_button);
        // The _10sdp dimension, in pixels, pads the icon equally on all four sides inside the
        // background.
        int dpAsPixels = getResources().getDimensionPixelSize(R.dimen._10sdp);
        imgOverLayButton.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        params_fl = new FrameLayout.LayoutParams(90, 90);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        main_fl.setLayoutParams(params_fl);
        lp.weight = 3.0f;
        main_fl.addView(bg_imageview);
        main_fl.addView(imgOverLayButton);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mainCenterIconParams = new WindowManager.LayoutParams(90, 90, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        mainCenterIconParams.gravity = Gravity.TOP | Gravity.START;
        mainCenterIconParams.x = 100;
        // Places the button 100 px from the left and near the vertical middle. For example, a 2400
        // px tall display gives y = 1200 - 50 = 1150.
        mainCenterIconParams.y = (wm.getDefaultDisplay().getHeight()) / 2 - 50;
        wm.addView(main_fl, mainCenterIconParams);
        // After addView, the window manager installs its own LayoutParams on main_fl. That is why
        // this cast succeeds, and why the FrameLayout params set earlier no longer govern the
        // window.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) main_fl.getLayoutParams();
        layoutParams.width = sp.getInt("PREF_FLOATING_SIZE", 90) + 50;
        layoutParams.height = sp.getInt("PREF_FLOATING_SIZE", 90) + 50;
        wm.updateViewLayout(main_fl, layoutParams);
        GradientDrawable shape = (GradientDrawable) bg_imageview.getBackground();
        shape.setColor(sp.getInt("PREF_COLOR_FLOATING" + R.id.imgview_nav_bg, getResources().getColor(R.color.colorPrimary)));
        imgOverLayButton.setColorFilter(sp.getInt("PREF_COLOR_FLOATING"+R.id.imgview_btn, getResources().getColor(R.color.white)));
        main_fl.setAlpha((sp.getInt("PREF_OPACITY", 205) + 50) / 255.0f);

        // The listener is created after mainCenterIconParams is assigned, because Mytouch copies
        // that reference into paramsT when it is constructed.
        main_fl.setOnTouchListener(new Mytouch());
        Log.e("creatingView__", "creatingView: " + Constants.SELECTED_OVERLAY_ACTION);
        // The stored visibility is applied last, so a button built while the hide action is
        // selected starts out gone.
        hideShowView(Constants.SELECTED_OVERLAY_ACTION);
    }

    /**
     * Plain Euclidean distance. For example, from (0, 0) to (3, 4) it is 5, which exceeds the 3 px
     * tap threshold.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }


    /**
     * Drives dragging, tap detection and the optional slide to an edge for the floating button.
     * Coordinates come from raw screen positions, because the window itself moves under the
     * finger.
     */
    class Mytouch implements View.OnTouchListener {
        WindowManager.LayoutParams paramsT = mainCenterIconParams;
        private int initialX;
        private int initialY;
        private float initialTouchX;
        private float initialTouchY;
        private float initialTouchDialogX, initialTouchDialogY;
        private int leftYValue;
        private int rightYValue;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            switch (event.getAction()) {
                // Snapshots the window position and the raw finger position. ACTION_MOVE computes
                // every later position from these.
                case MotionEvent.ACTION_DOWN:
                    stayedWithinClickDistance = true;
                    pressStartTime = System.currentTimeMillis();
                    initialX = paramsT.x;
                    initialY = paramsT.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    initialTouchDialogX = event.getX();
                    initialTouchDialogY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The press duration is measured against the ACTION_DOWN time of the same
                    // gesture.
                    long pressDuration = System.currentTimeMillis() - pressStartTime;
                    Log.v("max_press_duration", pressDuration + "," + stayedWithinClickDistance);
                    if (pressDuration < MAX_CLICK_DURATION && stayedWithinClickDistance) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(sp.getLong("PREF_VIBRATION_DURATION", 200), VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(sp.getLong("PREF_VIBRATION_DURATION", 200));
                        }

                        // Unlike the broadcast path, there is no fallback here. If the service is
                        // not reported enabled, the tap only vibrates.
                        if (AppUtil.isAccessibilityServiceEnabled(getApplicationContext(), AccessibilityService.class)) {
                            if (AppUtil.isClickable()) {
                                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                            }
                        }

                    }

                    // When PREF_SLIDE is set, the release x picks an edge. For example, on a 1080
                    // px wide screen a release at x = 400 is at most 540 and slides left, from 400
                    // down to 0. A release at 700 with a 140 px window slides right, up to 1080 -
                    // 140 = 940.
                    if (sp.getBoolean("PREF_SLIDE", false)) {

                        int halfWidth = getResources().getDisplayMetrics().widthPixels / 2;

                        // Animate the button towards the nearest screen edge
                        if (halfWidth >= ((int) event.getRawX())) {
                            // The worker thread sleeps about 1 ms per pixel and posts each x value
                            // to mHandler, so the window moves in 1 px steps without blocking the
                            // UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int i = (int) event.getRawX();
                                    while (i >= 0) {
                                        try {
                                            Thread.sleep(1);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        int currentProgressCount = i;
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                mainCenterIconParams.x = currentProgressCount;
                                                wm.updateViewLayout(main_fl, mainCenterIconParams);
                                            }
                                        });
                                        i--;
                                    }
                                }
                            }).start();
                            // The animation thread has only just started at this point, so the x
                            // value written back below is still the position from before the
                            // slide.
                            leftYValue = mainCenterIconParams.y;
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int i = (int) event.getRawX();
                                    while (i <= (getResources().getDisplayMetrics().widthPixels-paramsT.width)) {
                                        try {
                                            Thread.sleep(1);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        int currentProgressCount = i;
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                mainCenterIconParams.x = currentProgressCount;
                                                wm.updateViewLayout(main_fl, mainCenterIconParams);
                                            }
                                        });
                                        i++;
                                    }
                                }
                            }).start();
                            rightYValue = mainCenterIconParams.y;
                        }


                        paramsT.x = mainCenterIconParams.x;
                        paramsT.y = mainCenterIconParams.y;
                        wm.updateViewLayout(view, paramsT);
                    }


                    Log.v("TouchPositionup", paramsT.y + "," + paramsT.x + "," + y_val + "," + x_val);


                    break;
                case MotionEvent.ACTION_MOVE:
                    // The drag threshold uses screen coordinates, since the window follows the
                    // finger. Once the finger moves more than 3 px from the press point, the gesture
                    // stops counting as a tap for the rest of the press, even if the finger returns.
                    if (stayedWithinClickDistance && distance(initialTouchX, initialTouchY, event.getRawX(), event.getRawY()) > MAX_CLICK_DISTANCE) {
                        stayedWithinClickDistance = false;
                    }
                    // The new position is the window's start position plus the finger's
                    // displacement. For example, a start of (100, 1150) and a move of +30, -20
                    // gives (130, 1130).
                    int x = initialX + (int) (event.getRawX() - initialTouchX);
                    int y = initialY + (int) (event.getRawY() - initialTouchY);
                    // An update is applied only while both coordinates stay positive, so dragging
                    // toward the top or left edge stops before reaching 0.
                    if (x > 0 && y > 0) {
                        paramsT.x = x;
                        paramsT.y = y;
                        Log.e("TouchPositionmove", paramsT.y + "," + paramsT.x);
                        wm.updateViewLayout(view, paramsT);
                    }

                    break;
            }
            return false;
        }
    }

    /**
     * Only the exact string "HIDE_OVERLAY" hides the button, and any other value shows it. The
     * argument must be non-null, because equals is called on it.
     */
    private void hideShowView(String hideShowAction) {
        if (hideShowAction.equals("HIDE_OVERLAY")) {
            main_fl.setVisibility(View.GONE);
            Log.e("hideShowView_", "hideShowView: __________1");
        } else {
            main_fl.setVisibility(View.VISIBLE);
            Log.e("hideShowView_", "hideShowView: ");
        }
    }


    /**
     * A static helper that creates a default-importance channel named "Split Service" under the
     * given id. It does nothing before Android O, where channels do not exist.
     */
    public static void createNotificationChannel(Context context, String channel_id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Split Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channel_id, name, importance);
            NotificationManager notificationManager = context
                    .getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }
    }


}
