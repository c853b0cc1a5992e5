/*
 * Feeds a ViewPager from a fixed list of views. The view for a position is added to the container
 * when the pager asks for it and removed when the page is dropped.
 */
package com.telvara.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a banner, one ready-made view per page.
 */
public class BannerAdapter extends PagerAdapter {
    private List<View> views;

    public BannerAdapter(List<View> views, Context context) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is reused, so it must be out of the container before it is added
        // again, which destroyItem ensures.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
