/*
 * Reports a single tap on the pager as the index of the current page. Every touch is fed to a
 * GestureDetector before normal dispatch, so swipes still change pages.
 */
package com.renvonex.screensplit.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that reports a tap (not a swipe) on its current page.
 */
public class ClickableViewPager extends ViewPager {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Field initializers run after the super constructor, so getContext is already available to
     * the detector.
     */
    private final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With no listener set, taps are still consumed by the detector but nothing is
            // reported.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    });

    public ClickableViewPager(Context context) {
        super(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and the event always continues to super, so paging and
        // child clicks keep working alongside tap detection.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
