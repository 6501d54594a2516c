// Stand-in for the unserved BottomBar library: com.roughike.bottombar.OnTabReselectListener.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabReselectListener {
    /**
     * @param tabId the id of the tab selected again
     */
    void onTabReSelected(@IdRes int tabId);
}
