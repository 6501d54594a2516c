/*
 * Callbacks for a go-to-top button press and for the fragment becoming visible.
 */
package com.app.videostatusapp.utility;

public interface FragmentInterface {
    void onFabGoToTopClicked();
    void fragmentBecameVisible();
}
