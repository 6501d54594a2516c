/*
 * Generic RecyclerView holder that wraps any View as its item view and adds nothing else.
 */
package com.app.videostatusapp.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(V view) {
        super(view);
    }
}
