// Stand-in for the unserved BottomBar library: com.roughike.bottombar.OnTabSelectListener.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    /**
     * @param tabId the id of the tab now selected
     */
    void onTabSelected(@IdRes int tabId);
}
