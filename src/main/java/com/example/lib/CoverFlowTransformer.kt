package com.example.lib

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * Shrinks and fades each page by its distance from the centre, so the centred card is full size
 * and its neighbours are smaller and paler.
 */
class CoverFlowTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position is the page's offset from the centre in page widths. Clamping at 1 keeps pages
        // further off at 85% scale and 50% alpha. For example, -0.4 gives scale 0.94 and alpha
        // 0.8.
        val distance = min(abs(position), 1f)
        val scale = 1f - 0.15f * distance
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1f - 0.5f * distance
    }
}
