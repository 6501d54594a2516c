package com.app.videostatusapp.utility;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for an InfinitePagerAdapter. getCurrentItem and setCurrentItem speak in pages of the
 * wrapped adapter (0 .. real count - 1); setCurrentItem moves to the nearest repeat of that page,
 * so going from the last page to the first is one step forward. startAutoScroll moves one page on
 * every interval.
 */
public class InfiniteViewPager extends ViewPager {

    private Handler handler = new Handler();
    private long interval = 10000;
    private boolean isAutoScroll = false;

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                InfiniteViewPager.super.setCurrentItem(InfiniteViewPager.super.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after setAdapter: starts in the middle of the repeats, so there are pages on both sides.
     */
    public void init() {
        int realCount = getRealCount();
        if (realCount > 1) {
            super.setCurrentItem(realCount * (InfinitePagerAdapter.REPEAT_COUNT / 2), false);
        }
    }

    /**
     * Also restarts the wait for the next automatic move, so a manual move gets a full interval.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        if (isAutoScroll) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, interval);
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, interval);
    }

    @Override
    public int getCurrentItem() {
        int realCount = getRealCount();
        if (realCount > 0) {
            return super.getCurrentItem() % realCount;
        }
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(toNearestItem(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(toNearestItem(item), smoothScroll);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoScroll) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // No moves while off screen; onAttachedToWindow starts them again.
        handler.removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * The count of the wrapped adapter, or 0 when the adapter is not an InfinitePagerAdapter.
     */
    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof InfinitePagerAdapter) {
            return ((InfinitePagerAdapter) adapter).getRealCount();
        }
        return 0;
    }

    /**
     * Maps a page of the wrapped adapter to the nearest pager position showing it. For example,
     * with 5 pages at position 2504 (page 4), page 0 gives 2505 and page 3 gives 2503.
     */
    private int toNearestItem(int item) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return item;
        }
        int current = super.getCurrentItem();
        int delta = ((item - current) % realCount + realCount) % realCount;
        if (delta > realCount / 2) {
            delta = delta - realCount;
        }
        return current + delta;
    }
}
