// Stand-in for groupie-kotlin-android-extensions 2.x (not served): a holder that is a LayoutContainer, so synthetic views resolve on it.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View
import kotlinx.android.extensions.LayoutContainer

class ViewHolder(override val containerView: View) : com.xwray.groupie.ViewHolder(containerView), LayoutContainer
