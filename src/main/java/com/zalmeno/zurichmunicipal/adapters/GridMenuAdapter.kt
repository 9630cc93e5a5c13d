/*
 * Renders menu entries as grid cards, choosing a normal layout or a coming-soon layout for each
 * item from its type and flags. getItemViewType picks the layout and onCreateViewHolder inflates
 * it. onBindViewHolder then fills in the name, background tint and icon using the view ids of that
 * layout. Taps on either layout are forwarded with the item to the one onItemClick callback, so
 * the caller decides how to treat unavailable entries.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.menuitemmodels.BaseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.CourseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.GeneralMenuItem

class GridMenuAdapter(private val items: ArrayList<BaseMenuItem>) :
    RecyclerView.Adapter<GridMenuAdapter.GridViewHolder>() {

    var onItemClick: ((BaseMenuItem) -> Unit)? = null

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private val genericGridView = 0
    private val comingSoonView = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return if (viewType == genericGridView) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.grid_item, parent, false)
            GridViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.coming_soon_grid_item, parent, false)
            GridViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val item = items[position]

        if (getItemViewType(position) == genericGridView) {
            holder.view.findViewById<TextView>(R.id.itemName).text = item.name

            // tintColour must be a string that Color.parseColor accepts, such as "#FF8800", or
            // binding throws IllegalArgumentException.
            holder.view.findViewById<CardView>(R.id.cardItem)
                .setCardBackgroundColor(Color.parseColor(item.tintColour))

            setHeaderIcon(item.icon, holder.view.findViewById(R.id.itemIcon))
        } else if (getItemViewType(position) == comingSoonView) {
            holder.view.findViewById<TextView>(R.id.comingSoonItemName).text = item.name

            holder.view.findViewById<ConstraintLayout>(R.id.comingSoonRoot)
                .setBackgroundColor(Color.parseColor(item.tintColour))

            setHeaderIcon(item.icon, holder.view.findViewById(R.id.comingSoonItemIcon))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Branches are checked in order. A CourseMenuItem uses its isComingSoon flag and a
        // GeneralMenuItem uses its isAvailable flag, so a coming-soon course or an unavailable
        // general item gets the coming-soon layout. Every other item, including any other
        // BaseMenuItem subtype, falls through to the normal layout.
        return when {
            items[position] is CourseMenuItem &&
                    !(items[position] as CourseMenuItem).isComingSoon -> {
                genericGridView
            }
            items[position] is GeneralMenuItem && !(items[position] as GeneralMenuItem).isAvailable -> {
                comingSoonView
            }
            items[position] is CourseMenuItem && (items[position] as CourseMenuItem).isComingSoon -> {
                comingSoonView
            }
            else -> {
                genericGridView
            }
        }
    }

    inner class GridViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Each listener is attached only when its view exists in the inflated layout, and both
            // pass the item at the position current when the tap happens.
            itemView.findViewById<CardView>(R.id.cardItem)?.setOnClickListener {
                onItemClick?.invoke(
                    items[adapterPosition]
                )
            }

            itemView.findViewById<ConstraintLayout>(R.id.comingSoonRoot)?.setOnClickListener {
                onItemClick?.invoke(
                    items[adapterPosition]
                )
            }
        }
    }

    // Loads an image based on a passed in string. The string contains the name of the drawable for the image.
    private fun setHeaderIcon(imageName: String?, view: ImageView) {
        // The drawable name is turned into a resource id by a runtime lookup in this app's
        // package, and Glide cross-fades the loaded image into the view.
        view.context?.let {
            Glide.with(it)
                .load(it.resources?.getIdentifier(imageName, "drawable", it.packageName))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(view)
        }
    }
}
