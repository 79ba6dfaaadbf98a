/*
 * Robolectric tests for the main settings screen and the small screens it opens. They cover the
 * accessibility switch with and without a grant, the automatic switch-on at resume, the side
 * menu's share, privacy, help and rate entries, the vibration dialog, the long-press switches, and
 * the privacy page with its banner.
 */
package com.renvonex.screensplit.Activities;

import static com.renvonex.screensplit.TestSupport.app;
import static com.renvonex.screensplit.TestSupport.grantAccessibility;
import static com.renvonex.screensplit.TestSupport.idle;
import static com.renvonex.screensplit.TestSupport.nextService;
import static com.renvonex.screensplit.TestSupport.nextStarted;
import static com.renvonex.screensplit.TestSupport.nextStartedClass;
import static com.renvonex.screensplit.TestSupport.prefs;
import static com.renvonex.screensplit.TestSupport.resetClickGuard;
import static com.renvonex.screensplit.TestSupport.serviceRunning;
import static com.renvonex.screensplit.TestSupport.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.renvonex.screensplit.R;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {

    @Before
    public void setUp() throws Exception {
        resetClickGuard();
    }

    private static SettingMain main() {
        return Robolectric.buildActivity(SettingMain.class).setup().get();
    }

    @Test
    public void mainSwitchWithGrantStartsServiceAndOffStopsIt() {
        grantAccessibility(true);
        // These two prefs keep the screen from switching itself on at start, which is what the
        // resume test shows happens when they are absent.
        prefs().edit().putBoolean("PREF_MAIN_SERVICE_CALL", true).putBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", false).apply();
        SettingMain main = main();
        View rows = main.findViewById(R.id.disable_enable_layout);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertFalse(main.findViewById(R.id.vibration_manager).isEnabled());

        toggle(main.findViewById(R.id.switch_button_main));
        // Switching on hides the disabled rows, enables the options, stores both toggles as true
        // and starts the foreground service.
        assertEquals(View.GONE, rows.getVisibility());
        assertTrue(main.findViewById(R.id.vibration_manager).isEnabled());
        assertTrue(prefs().getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", false));
        assertTrue(prefs().getBoolean("PREF_OVERLAY_NOTIFICATION", false));
        assertEquals("ACTION_START_FOREGROUND_SERVICE", nextService().getAction());

        // The service is marked as running before switching off, and the stop intent is then
        // expected.
        serviceRunning(true);
        toggle(main.findViewById(R.id.switch_button_main));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertFalse(main.findViewById(R.id.long_press_button).isEnabled());
        assertFalse(prefs().getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", true));
        assertFalse(prefs().getBoolean("PREF_OVERLAY_NOTIFICATION", true));
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", nextService().getAction());
    }

    @Test
    public void resumeWithNewGrantSwitchesOnAndStartsService() {
        grantAccessibility(true);
        SettingMain main = main();
        assertEquals(View.GONE, main.findViewById(R.id.disable_enable_layout).getVisibility());
        assertTrue(prefs().getBoolean("PREF_MAIN_ACCESSIBILITY_TOGGLE", false));
        assertEquals("ACTION_START_FOREGROUND_SERVICE", nextService().getAction());
    }

    @Test
    public void mainSwitchWithoutGrantOpensAccessibilitySettings() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AccessibilitySettings";
        // The accessibility-settings intent is made resolvable here, so the screen can start it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), settings);
        SettingMain main = main();
        assertEquals(app().getString(R.string.main_disable_service_of), ((android.widget.TextView) main.findViewById(R.id.service_text)).getText().toString());

        toggle(main.findViewById(R.id.switch_button_main));
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, intent.getAction());
        // The extra carries the flattened component, package then full class name, of the
        // accessibility service.
        assertEquals(app().getPackageName() + "/com.renvonex.screensplit.Services.AccessibilityService",
                intent.getStringExtra(":settings:fragment_args_key"));
        // Without a grant, nothing is saved and no service is started.
        assertFalse(prefs().contains("PREF_MAIN_ACCESSIBILITY_TOGGLE"));
        assertEquals(null, nextService());
    }

    @Test
    public void sideMenuSharesRatesAndOpensPrivacyAndHelp() {
        SettingMain main = main();
        main.findViewById(R.id.menu_img).performClick();
        main.findViewById(R.id.share_app).performClick();
        // The side menu is closed after the share tap.
        assertFalse(main.findViewById(R.id.share_app).isShown());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.renvonex.screensplit"));

        // Each idle of 1000 ms lets the next tap past AppUtil.isClickable, which drops taps within
        // 1000 ms of the last accepted one.
        idle(1000);
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), nextStartedClass());
        idle(1000);
        main.findViewById(R.id.help_click).performClick();
        assertEquals(SlideActivity.class.getName(), nextStartedClass());

        idle(1000);
        main.findViewById(R.id.rate_us).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // The rate dialog opened from the menu hides its "later" row.
        assertEquals(View.GONE, rate.findViewById(R.id.ll_later).getVisibility());
        rate.findViewById(R.id.rate_now).performClick();
        assertEquals("market://details?id=com.renvonex.screensplit", nextStarted().getDataString());
        assertFalse(rate.isShowing());

        // With no app store to open the rating page, the dialog still closes and the app stays up.
        idle(1000);
        // checkActivities(true) makes startActivity throw when nothing resolves, as on a device
        // with no app store.
        shadowOf(app()).checkActivities(true);
        main.findViewById(R.id.rate_us).performClick();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_now).performClick();
        assertFalse(rate.isShowing());
    }

    @Test
    public void vibrationChoiceIsStoredAsLongAndClosesDialog() {
        grantAccessibility(true);
        SettingMain main = main();
        main.findViewById(R.id.vibration_manager).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The short idle lets the RecyclerView lay out its rows, so position 3 has a view holder.
        idle(100);
        RecyclerView list = dialog.findViewById(R.id.recycler_vibration);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Position 3 is "Long (400 ms)" in AppUtil.vibrationData, and its length is stored as a
        // long.
        assertEquals(400L, prefs().getLong("PREF_VIBRATION_DURATION", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressSwitchesSaveTheirPrefsAndBottomButtonReachesService() {
        ButtonClickActivity buttons = Robolectric.buildActivity(ButtonClickActivity.class).setup().get();
        toggle(buttons.findViewById(R.id.switch_home));
        toggle(buttons.findViewById(R.id.switch_back));
        assertTrue(prefs().getBoolean("PREF_MAIN_HOME", false));
        assertTrue(prefs().getBoolean("PREF_MAIN_BACK", false));
        // The home and back switches only write prefs and send no service intent.
        assertEquals(null, nextService());

        SwitchButton bottom = buttons.findViewById(R.id.switch_bottom);
        toggle(bottom);
        assertTrue(prefs().getBoolean("PREF_MAIN_ACCESSBILITY", false));
        assertEquals("ACTION_START_ACCESSBILITY_SERVICE", nextService().getAction());
        // ButtonClickActivity sends the stop only to a running service, so the service is marked
        // as running first.
        serviceRunning(true);
        toggle(bottom);
        assertFalse(prefs().getBoolean("PREF_MAIN_ACCESSBILITY", true));
        assertEquals("ACTION_STOP_ACCESSBILITY_SERVICE", nextService().getAction());

        // A new screen restores each switch from its pref: home stays on and bottom stays off.
        buttons = Robolectric.buildActivity(ButtonClickActivity.class).setup().get();
        assertTrue(((SwitchButton) buttons.findViewById(R.id.switch_home)).isChecked());
        assertFalse(((SwitchButton) buttons.findViewById(R.id.switch_bottom)).isChecked());
    }

    @Test
    public void privacyPageShowsBundledPolicyAndEmptyBanner() throws Exception {
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        idle(100);
        WebView web = privacy.findViewById(R.id.privacypolicyweb);
        // The page loads the policy bundled as an asset instead of fetching it.
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(privacy.getAssets().open("privacypolicy.html").readAllBytes()).contains("no personal data"));
        // The ad container's first child is expected to be an AdView.
        assertTrue(((android.view.ViewGroup) privacy.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        privacy.findViewById(R.id.bckbtn).performClick();
        assertTrue(privacy.isFinishing());
    }
}
