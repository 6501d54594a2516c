// Stand-in for the unserved BottomBar library: com.roughike.bottombar.BottomBar.
package com.roughike.bottombar;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar whose tabs are its child views in the layout, one per tab id, in order. The first tab is
 * selected at start. Selecting a tab, by a tap or by code, marks it selected and tells the select
 * listener, or the reselect listener when it was already the selected tab. Tab ids are the
 * children's ids.
 */
public class BottomBar extends LinearLayout {

    private int currentTabPosition = 0;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            getChildAt(i).setSelected(i == currentTabPosition);
        }
    }

    /**
     * As in the library, a new listener hears the current tab at once, so the caller's screen can
     * follow the tab selected before (MainActivity's pager goes to the tab it selected).
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(currentTabPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void selectTabWithId(@IdRes int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                selectTabAtPosition(i, false);
                return;
            }
        }
    }

    /**
     * @param animate unused; the bar does not animate
     */
    public void selectTabAtPosition(int position, boolean animate) {
        boolean reselected = position == currentTabPosition;
        currentTabPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        int tabId = getChildAt(position).getId();
        if (reselected) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
        } else if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }
}
