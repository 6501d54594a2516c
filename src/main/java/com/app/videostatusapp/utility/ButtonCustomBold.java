/*
 * A button that swaps its typeface for a bold font loaded from the app's assets. All three
 * constructors call init() after the superclass finishes, so the font applies however the view is
 * created.
 */
package com.app.videostatusapp.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonCustomBold extends AppCompatButton {
    public ButtonCustomBold(Context context) {
        super(context);
        init();
    }

    public ButtonCustomBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonCustomBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A new Typeface is loaded from assets for each button, and a missing asset file makes
        // construction throw.
        Typeface tfNormal = Typeface.createFromAsset(getContext().getAssets(),
                "SF-UI-Text-Bold.otf");

        setTypeface(tfNormal);
    }

}
