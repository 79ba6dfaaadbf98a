/*
 * Three-page intro pager that ends by opening SettingMain and finishing itself. The user moves
 * forward by tapping a page, pressing next, or skipping straight to SettingMain. The back control
 * moves one page back and is hidden on the first page. An IndicatorView attached to the pager
 * shows the current position.
 */
package com.renvonex.screensplit.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.renvonex.screensplit.Adapter.IntroAdapter;
import com.renvonex.screensplit.R;
import com.renvonex.screensplit.Util.ClickableViewPager;
import com.zhpan.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SlideActivity extends AppCompatActivity {
	private ClickableViewPager view_pager_slide;
	private IntroAdapter slide_adapter;
	/**
	 * Its three entries decide the page count that the next button checks against.
	 */
	private List<Integer> slideList = new ArrayList<>();
	private IndicatorView indicator_view;
	private View next, linear_layout_skip;

	View layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide);
		View view = getWindow().getDecorView();
		view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


		layout_back = findViewById(R.id.layout_back);

		slideList.add(1);
		slideList.add(2);
		slideList.add(3);


		next = findViewById(R.id.next);
		linear_layout_skip = findViewById(R.id.linear_layout_skip);
		indicator_view = findViewById(R.id.indicator_view);
		view_pager_slide = findViewById(R.id.view_pager_slide);
		slide_adapter = new IntroAdapter(getApplicationContext(), slideList);
		view_pager_slide.setAdapter(slide_adapter);
		// Keeps one page on each side of the current one alive while swiping.
		view_pager_slide.setOffscreenPageLimit(1);


		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Goes one page back. The control is hidden on page 0, where this would ask for
				// index -1.
				view_pager_slide.setCurrentItem(view_pager_slide.getCurrentItem() - 1);
			}
		});

		view_pager_slide.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {

				// Tapping a page also updates back visibility here, since a tap can change the
				// page.
				if (position > 0) {
					layout_back.setVisibility(View.VISIBLE);
				} else {
					layout_back.setVisibility(View.GONE);
				}
				// 2 is the last index of the three slides. Example: a tap on page 1 moves to page
				// 2, and a tap on page 2 opens SettingMain.
				if (position < 2) {
					view_pager_slide.setCurrentItem(position + 1);
				} else {
					Intent i = new Intent(SlideActivity.this, SettingMain.class);
					startActivity(i);
					finish();
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same end test as the tap handler, but derived from the list size: 3 - 1 = 2.
				if (view_pager_slide.getCurrentItem() < slideList.size() - 1) {
					view_pager_slide.setCurrentItem(view_pager_slide.getCurrentItem() + 1);
				}else {

					Intent intent = new Intent(SlideActivity.this, SettingMain.class);
					startActivity(intent);
					finish();
				}
			}
		});

		view_pager_slide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {

				// Fires for swipes, taps and buttons alike, so back visibility follows every page
				// change.
				if (i > 0) {
					layout_back.setVisibility(View.VISIBLE);
				} else {
					layout_back.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		linear_layout_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SlideActivity.this, SettingMain.class);
				startActivity(i);
				finish();
			}
		});

		view_pager_slide.setClipToPadding(false);
		view_pager_slide.setPageMargin(0);
		// Uses a light color for unselected dots and a stronger color for the current one.
		// setupWithViewPager makes the indicator follow page changes.
		indicator_view.setSliderColor(Color.parseColor("#DDE5FD"), Color.parseColor("#577EF3"))
				.setSlideMode(4)
				.setSliderWidth(20, 21)
				.setSliderHeight(20)
				.setIndicatorStyle(4)
				.setupWithViewPager(view_pager_slide);
	}

}
