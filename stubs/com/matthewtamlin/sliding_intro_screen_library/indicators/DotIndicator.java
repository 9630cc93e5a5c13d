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
    private int selectedItemIndex;

    /** The number of dots comes from the numberOfDots attribute (any namespace), else 3. */
    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int numberOfDots = 3;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("numberOfDots".equals(attrs.getAttributeName(i))) numberOfDots = attrs.getAttributeIntValue(i, numberOfDots);
        }
        setNumberOfDots(numberOfDots);
    }

    public void setNumberOfDots(int numberOfDots) {
        removeAllViews();
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < numberOfDots; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(2 * margin, 2 * margin);
            params.setMargins(margin, margin, margin, margin);
            addView(dot, params);
        }
        setSelectedItem(Math.min(selectedItemIndex, Math.max(numberOfDots - 1, 0)), false);
    }

    /** Marks the dot at index; the change is shown at once, animate or not. */
    public void setSelectedItem(int index, boolean animate) {
        selectedItemIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? Color.WHITE : 0x80FFFFFF);
        }
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }
}
