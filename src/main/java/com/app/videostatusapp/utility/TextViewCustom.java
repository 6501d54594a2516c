/*
 * Text view that sets the medium font from the app's assets in all three constructors, so it gets
 * the font whether it is built in code or inflated from XML.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context) {
        super(context);
        init();
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor preview this is skipped and the default font shows; each instance
        // creates its own Typeface from the file.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "SF-UI-Text-Medium.otf");
            setTypeface(tf);
        }
    }

}
