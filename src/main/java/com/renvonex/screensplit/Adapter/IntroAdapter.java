/*
 * Builds one pager page per list entry, using the entry's value as a 1-based index into the intro
 * title and text string arrays. Each page's view is itself the key object: instantiateItem adds
 * the view and returns it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.renvonex.screensplit.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renvonex.screensplit.R;

import java.util.List;

/**
 * One intro page for each number in the list: page n shows the n-th of the intro titles and texts.
 */
public class IntroAdapter extends PagerAdapter {
    private final Context context;
    private final List<Integer> slideList;

    public IntroAdapter(Context context, List<Integer> slideList) {
        this.context = context;
        this.slideList = slideList;
    }

    @Override
    public int getCount() {
        return slideList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_intro, container, false);
        // Values are 1-based, so 1 picks index 0. A value of 0, or one larger than either array,
        // throws ArrayIndexOutOfBoundsException.
        int page = slideList.get(position) - 1;
        ((TextView) view.findViewById(R.id.intro_title)).setText(context.getResources().getStringArray(R.array.intro_titles)[page]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(context.getResources().getStringArray(R.array.intro_texts)[page]);
        // PagerAdapter expects instantiateItem to add the page to the container itself; the
        // returned view is the key that destroyItem later receives.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
