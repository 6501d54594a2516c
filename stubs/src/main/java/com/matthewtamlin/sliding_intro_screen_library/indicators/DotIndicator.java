// Stand-in for the unserved Sliding Intro Screen library: com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator.
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per item, the selected one white and the others grey.
 */
public class DotIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfItems = 1;
    private int selectedItem = 0;

    public DotIndicator(Context context) {
        super(context);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        requestLayout();
        invalidate();
    }

    /**
     * @param animate unused; the dots do not animate
     */
    public void setSelectedItem(int index, boolean animate) {
        selectedItem = index;
        invalidate();
    }

    /**
     * Each dot takes a square of twice its diameter.
     */
    private float dotSpacing() {
        return 12 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (numberOfItems * dotSpacing()), widthMeasureSpec),
                resolveSize((int) dotSpacing(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = dotSpacing();
        float left = (getWidth() - numberOfItems * spacing) / 2;
        for (int i = 0; i < numberOfItems; i++) {
            paint.setColor(i == selectedItem ? Color.WHITE : Color.LTGRAY);
            canvas.drawCircle(left + (i + 0.5f) * spacing, getHeight() / 2f, spacing / 4, paint);
        }
    }
}
