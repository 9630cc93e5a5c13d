// Stand-in for sliding-intro-screen's DotIndicator (not served): a row of dots, one of them selected.
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotIndicator extends LinearLayout {

    /** Three dots, one per question the quick quiz shows; the first selected. */
    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // The count is fixed at three; the library's indicator takes it from setNumberOfItems.
        for (int i = 0; i < 3; i++) {
            View dot = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(2 * margin, 2 * margin);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        setSelectedItem(0, false);
    }

    /** Marks the dot at index; the change is shown at once, animate or not. */
    public void setSelectedItem(int index, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? Color.WHITE : 0x80FFFFFF);
        }
    }
}
