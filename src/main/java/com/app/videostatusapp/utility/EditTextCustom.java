/*
 * An AppCompatEditText whose three constructors all call init, which applies the
 * SF-UI-Text-Medium.otf font from the app's assets. The view gets the font whether it is built in
 * code or inflated from XML.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextCustom extends AppCompatEditText {

    public EditTextCustom(Context context) {
        super(context);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The font is loaded from assets again for every new view.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "SF-UI-Text-Medium.otf");
        setTypeface(tf);
    }

}
