/*
 * Gives every RecyclerView item the same gap on all four sides, read once in pixels from the _6dp
 * dimension.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.myapp.video.apps.videostatus.R;

/**
 * Puts a small gap (the _6dp dimension) around every item.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public PaddingItemDecoration(Context context) {
        padding = context.getResources().getDimensionPixelOffset(R.dimen._6dp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own offset, so two items end up twice padding apart.
        outRect.set(padding, padding, padding, padding);
    }
}
