package com.renvonex.screensplit.Util;

public class Constants {
    // AccessibilityService.hideShowView hides the floating button only for "HIDE_OVERLAY".
    public static String SELECTED_OVERLAY_ACTION = "SHOW_OVERLAY";
}
