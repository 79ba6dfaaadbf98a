// Replacement for the sliding root menu library, which no registry here serves: inject() puts the
// menu layout into the activity's window over the left of its content, hidden until openMenu().
// See README.md.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {
    private final Activity activity;
    private boolean menuOpened;
    private boolean contentClickableWhenMenuOpened = true;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        contentClickableWhenMenuOpened = clickable;
        return this;
    }

    /** Accepted for the caller's sake: the menu starts as withMenuOpened says. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        menuLayoutRes = layoutRes;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        RootLayout root = new RootLayout(activity);
        root.addView(content);
        root.menu = activity.getLayoutInflater().inflate(menuLayoutRes, root, false);
        root.addView(root.menu);
        contentParent.addView(root);
        if (menuOpened) {
            root.openMenu();
        } else {
            root.closeMenu();
        }
        return root;
    }

    private class RootLayout extends FrameLayout implements SlidingRootNav {
        View menu;

        RootLayout(Activity activity) {
            super(activity);
        }

        @Override
        public void openMenu() {
            menu.setVisibility(VISIBLE);
        }

        @Override
        public void closeMenu() {
            menu.setVisibility(GONE);
        }

        @Override
        public boolean isMenuOpened() {
            return menu.getVisibility() == VISIBLE;
        }

        /** While the menu is open, a touch beside it reaches no content view, when so built. */
        private boolean contentBlocked(MotionEvent ev) {
            return isMenuOpened() && !contentClickableWhenMenuOpened && ev.getX() >= menu.getRight();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return contentBlocked(ev) || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return contentBlocked(ev) || super.onTouchEvent(ev);
        }
    }
}
