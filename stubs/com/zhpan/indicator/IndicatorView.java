// Replacement for the page indicator library, which no registry here serves: one rounded mark per
// page of the ViewPager, the current page's in the checked colour and width. See README.md.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mark = new RectF();
    private int normalColor;
    private int checkedColor;
    private float normalWidth;
    private float checkedWidth;
    private float sliderHeight;
    private ViewPager viewPager;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        return this;
    }

    /** This replacement has one mode: the checked mark jumps to the selected page. */
    public IndicatorView setSlideMode(int slideMode) {
        return this;
    }

    public IndicatorView setSliderWidth(float normalWidth, float checkedWidth) {
        this.normalWidth = normalWidth;
        this.checkedWidth = checkedWidth;
        return this;
    }

    public IndicatorView setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        return this;
    }

    /** This replacement has one style: marks with round ends. */
    public IndicatorView setIndicatorStyle(int indicatorStyle) {
        return this;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = pageCount();
        float width = pages == 0 ? 0 : (pages - 1) * (normalWidth + sliderHeight) + checkedWidth;
        setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(sliderHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        for (int page = 0; page < pageCount(); page++) {
            boolean checked = page == viewPager.getCurrentItem();
            float width = checked ? checkedWidth : normalWidth;
            paint.setColor(checked ? checkedColor : normalColor);
            mark.set(left, 0, left + width, sliderHeight);
            canvas.drawRoundRect(mark, sliderHeight / 2, sliderHeight / 2, paint);
            left += width + sliderHeight;
        }
    }
}
