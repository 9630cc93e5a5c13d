/*
 * A ViewPager that always draws its pages through a CoverFlowTransformer, set in both
 * constructors, and can optionally inset pages from the screen edges so neighbouring pages show at
 * the sides.
 */
package com.example.lib

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.viewpager.widget.ViewPager

class Deck: ViewPager {

    constructor(context: Context): super(context) {
        initView()
    }
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        initView()
    }
    private fun initView() {
        setPageTransformer(true, CoverFlowTransformer())
    }

    fun useDefaultPadding(context: Activity) {
        val metrics = DisplayMetrics()
        val windowManager = context.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        // On a 1080-pixel-wide screen this gives 86 pixels per side (86.4 truncated).
        val padding = (metrics.widthPixels * 0.08).toInt()
        setPadding(padding, 0, padding, 0)
        // Without this, the neighbouring pages would be clipped out of the padded area.
        clipToPadding = false
        pageMargin = 0
    }

}
