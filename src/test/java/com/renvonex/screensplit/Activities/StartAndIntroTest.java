/*
 * Robolectric tests of the launch flow. On a first launch SplashActivity finishes itself and opens
 * the SlideActivity intro; once SettingMain has been set up, later launches go straight to it.
 * They also cover moving through the three intro pages by the next button, a pager tap and back,
 * skipping the intro, and how back presses on the main screen lead to the exit screen and its two
 * answers.
 */
package com.renvonex.screensplit.Activities;

import static com.renvonex.screensplit.TestSupport.idle;
import static com.renvonex.screensplit.TestSupport.nextStarted;
import static com.renvonex.screensplit.TestSupport.nextStartedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.ClickableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndIntroTest {

    @Test
    public void launcherOpensIntroUntilMainScreenWasReached() {
        // On a first launch the splash activity is finishing as soon as setup ends, and it has
        // started the intro.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(SlideActivity.class.getName(), nextStartedClass());

        // No intro page is touched here, so setting up the main screen by itself is what makes the
        // next splash skip the intro.
        Robolectric.buildActivity(SettingMain.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(SettingMain.class.getName(), nextStartedClass());
    }

    @Test
    public void introPagesMoveByNextTapAndBackThenOpenMainScreen() {
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        ClickableViewPager pager = slide.findViewById(R.id.view_pager_slide);
        View back = slide.findViewById(R.id.layout_back);
        View next = slide.findViewById(R.id.next);
        // The intro has three pages, and back is hidden on the first one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, back.getVisibility());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, back.getVisibility());
        // A second of main-looper time runs before the tap, which then advances one page just as
        // next does.
        idle(1000);
        tap(pager);
        assertEquals(2, pager.getCurrentItem());
        back.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back from page 1 returns to page 0, where back is hidden again.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());

        // Two nexts from page 0 reach the last page (2) without finishing. A third next on the
        // last page opens SettingMain and finishes the intro.
        next.performClick();
        next.performClick();
        assertFalse(slide.isFinishing());
        next.performClick();
        assertEquals(SettingMain.class.getName(), nextStartedClass());
        assertTrue(slide.isFinishing());
    }

    @Test
    public void skipOpensMainScreen() {
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        slide.findViewById(R.id.linear_layout_skip).performClick();
        assertEquals(SettingMain.class.getName(), nextStartedClass());
        assertTrue(slide.isFinishing());
    }

    @Test
    public void backOnMainScreenAsksBeforeLeaving() {
        SettingMain main = Robolectric.buildActivity(SettingMain.class).setup().get();
        // The menu button opens the sliding menu, which holds share_app.
        main.findViewById(R.id.menu_img).performClick();
        assertTrue(main.findViewById(R.id.share_app).isShown());
        // With the menu open, the first back press only closes it and starts nothing. The next
        // back press starts ExitActivity.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.share_app).isShown());
        assertEquals(null, nextStarted());
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextStartedClass());

        // The started exit screen is not launched by Robolectric, so the probe subclass is built
        // directly to check both buttons.
        ExitProbe exit = Robolectric.buildActivity(ExitProbe.class).setup().get();
        exit.findViewById(R.id.exit_no).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(exit.leftApp);
        exit = Robolectric.buildActivity(ExitProbe.class).setup().get();
        exit.findViewById(R.id.exit_yes).performClick();
        assertTrue(exit.leftApp);
    }

    /** ExitActivity, telling whether it closed the whole app. */
    public static class ExitProbe extends ExitActivity {
        /**
         * Set by finishAffinity. The super call keeps ExitActivity's own closing of the task.
         */
        boolean leftApp;

        @Override
        public void finishAffinity() {
            leftApp = true;
            super.finishAffinity();
        }
    }

    /**
     * A down and an up at the same point, 50 ms apart and inside the pager, with no movement in
     * between, so the pager gets a tap rather than a drag.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
