package com.app.videostatusapp.utility;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter and repeats its pages, so the pager can be swiped on past the last page
 * and back before the first. Page n of this adapter is page n % getRealCount() of the wrapped
 * one. With one page or none there is nothing to repeat.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * How many times the pages are repeated. Kept moderate, because ViewPager walks every page
     * between two positions when it jumps.
     */
    static final int REPEAT_COUNT = 1000;

    private PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        if (getRealCount() <= 1) {
            return getRealCount();
        }
        return getRealCount() * REPEAT_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
