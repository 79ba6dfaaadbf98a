/*
 * Robolectric tests of two AppUtil checks. The first is whether the secure setting's
 * colon-separated list of enabled accessibility services holds this package's
 * AccessibilityService. The second is the one-second guard that refuses repeated clicks.
 */
package com.renvonex.screensplit.Util;

import static com.renvonex.screensplit.TestSupport.app;
import static com.renvonex.screensplit.TestSupport.idle;
import static com.renvonex.screensplit.TestSupport.resetClickGuard;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.renvonex.screensplit.Services.AccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private static boolean enabledWith(String services) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
        return AppUtil.isAccessibilityServiceEnabled(app(), AccessibilityService.class);
    }

    @Test
    public void accessibilityGrantNeedsThisPackagesServiceInTheList() {
        // With the setting never written, the service is not enabled.
        assertFalse(AppUtil.isAccessibilityServiceEnabled(app(), AccessibilityService.class));
        // The same class name under another package is refused, and so is another class under this
        // package.
        assertFalse(enabledWith("other.app/com.renvonex.screensplit.Services.AccessibilityService"));
        assertFalse(enabledWith("com.renvonex.screensplit/com.renvonex.screensplit.Services.Other"));
        // The short ".Services.AccessibilityService" form matches, and the entry's place in the
        // colon-separated list does not matter.
        assertTrue(enabledWith("other.app/.A:com.renvonex.screensplit/.Services.AccessibilityService"));
        assertTrue(enabledWith("com.renvonex.screensplit/com.renvonex.screensplit.Services.AccessibilityService:other.app/.A"));
    }

    @Test
    public void clicksWithinASecondOfTheLastAcceptedOneAreRefused() throws Exception {
        // The guard's last time is set far in the past, so the first call is accepted.
        resetClickGuard();
        assertTrue(AppUtil.isClickable());
        assertFalse(AppUtil.isClickable());
        // 999 ms after the accepted click it is still refused. At 1000 ms it is accepted, and that
        // acceptance starts a new one-second window.
        idle(999);
        assertFalse(AppUtil.isClickable());
        idle(1);
        assertTrue(AppUtil.isClickable());
        assertFalse(AppUtil.isClickable());
    }
}
