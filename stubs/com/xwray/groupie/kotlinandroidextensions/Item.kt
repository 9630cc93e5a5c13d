// Stand-in for groupie-kotlin-android-extensions 2.x (not served): an item bound through the LayoutContainer ViewHolder.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

abstract class Item : com.xwray.groupie.Item<ViewHolder>() {
    override fun createViewHolder(itemView: View) = ViewHolder(itemView)
}
