/*
 * A view whose height follows the window's top system inset, so it can hold the space under the
 * status bar in a layout drawn behind it. The constructor asks for inset dispatch,
 * onApplyWindowInsets records the height, and onMeasure uses it.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private int mStatusBarHeight;

    public WindowInsets onApplyWindowInsets(WindowInsets windowinsets) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return windowinsets;
        } else {
            // The top inset is kept for onMeasure, and the insets are then returned as consumed.
            mStatusBarHeight = windowinsets.getSystemWindowInsetTop();
            return windowinsets.consumeSystemWindowInsets();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored: a 63px top inset gives a full-width bar 63px tall, while
        // below Lollipop, or before any insets arrive, the view measures 0 tall.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), mStatusBarHeight);
    }
}
