// Stand-in for groupie 2.x (not served): the RecyclerView holder of one item's inflated layout.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)
