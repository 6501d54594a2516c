/*
 * A LinearLayoutManager that turns off predictive item animations and prints any
 * IndexOutOfBoundsException thrown during layout instead of passing it on. It smooth-scrolls with
 * a LinearSmoothScroller built from the context stored at construction.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_INCH = 20f;
    Context context;

    public MyLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false lets RecyclerView skip the pre-layout pass that predictive animations
        // need.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException from the base layout is printed and not rethrown, so
            // that pass keeps whatever layout the base class had finished.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Defers to the layout manager's own direction calculation, so the scroller knows
                // which way the target lies.
                return MyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
