/*
 * Supplies a ViewPager with one ScreenSlidePageFragment per image URL. addAll appends URLs and
 * notifies the pager, getItem builds a fresh page for the URL at that position, and getCount
 * reports the list size. For a pager using this adapter, that size is also how many circles
 * CirclePageIndicator draws.
 */
package com.dalnerex.veaby.BeginningSlider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> imageUrls = new ArrayList<String>();

    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addAll(List<String> urls) {
        imageUrls.addAll(urls);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return ScreenSlidePageFragment.create(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }
}
