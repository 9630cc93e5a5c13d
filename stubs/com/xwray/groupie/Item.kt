// Stand-in for groupie 2.x (not served): a row that names its layout, makes its holder and binds it.
package com.xwray.groupie

import android.view.View

abstract class Item<VH : ViewHolder> {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: VH, position: Int)

    abstract fun createViewHolder(itemView: View): VH
}
