/*
 * Builds the rows of a navigation drawer from a flat list of menu entries, choosing among a
 * section header, a tinted icon row and a logo footer. getItemViewType picks the row kind from the
 * position and the entry type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the header text or the row's title, tint and icon. Each view holder
 * registers its click listener once, when it is created, and that listener looks up the entry at
 * the holder's current position and passes it to onItemClick.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.menuitemmodels.BaseMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.HeaderMenuItem
import com.zalmeno.zurichmunicipal.models.menuitemmodels.MenuItem

class NavigationDrawerAdapter(private val menuItems: List<BaseMenuItem>, private val context: Context) : RecyclerView.Adapter<NavigationDrawerAdapter.NavigationDrawerAdapterViewHolder>() {

    /**
     * View type codes returned by getItemViewType; both onCreateViewHolder and onBindViewHolder
     * branch on them, so the three values must stay distinct.
     */
    private val menuItemView = 1
    private val footerView = 2
    private val menuHeaderView = 0

    var onItemClick: ((BaseMenuItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationDrawerAdapterViewHolder {
        return when (viewType) {
            menuItemView -> {
                NavigationDrawerAdapterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.menu_item, parent, false)
                )

            }
            menuHeaderView -> {
                NavigationDrawerAdapterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.menu_item_header, parent, false))
            }
            else -> {
                NavigationDrawerAdapterViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.safer_schools_logo_item, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    override fun onBindViewHolder(holder: NavigationDrawerAdapterViewHolder, position: Int) {
        val currentItem = menuItems[position]

        // Standard menu rows and header rows are bound; footer rows show their inflated layout
        // unchanged.
        when (holder.itemViewType) {
            // The header layout's root view must be a TextView for this cast to succeed.
            menuHeaderView -> (holder.view as TextView).text = currentItem.name
            menuItemView -> {
                // A null tint counts as length 0, so only a colour string longer than two
                // characters is parsed and applied to both the icon and the title.
                if (currentItem.tintColour?.length ?: 0 > 2) {
                    holder.view.findViewById<ImageView>(R.id.menuIcon).setColorFilter(Color.parseColor(currentItem.tintColour))
                    holder.view.findViewById<TextView>(R.id.menuTitle).setTextColor(Color.parseColor(currentItem.tintColour))
                }
                holder.view.findViewById<TextView>(R.id.menuTitle).text = currentItem.name

                // MenuItem entries are tinted from tintColour without the length check above, and
                // their icon is a drawable name resolved through getIdentifier, which returns 0
                // when no drawable has that name.
                if (currentItem is MenuItem) {
                    val intColour = Color.parseColor(currentItem.tintColour)
                    holder.view.findViewById<ImageView>(R.id.menuIcon).setColorFilter(intColour)

                    // Fall back to the first child's icon when the item has none of its own
                    Glide.with(context)
                        .load(context.resources.getIdentifier(if (currentItem.icon != "") currentItem.icon else if (currentItem.children.size > 0) currentItem.children[0].icon else "",
                            "drawable",
                            context.packageName))
                        .into(holder.view.findViewById<ImageView>(R.id.menuIcon))
                } else {
                    // Other entry types use their own icon name directly, with no fallback to a
                    // child's icon.
                    Glide.with(context)
                        .load(context.resources.getIdentifier(currentItem.icon,
                            "drawable",
                            context.packageName))
                        .into(holder.view.findViewById<ImageView>(R.id.menuIcon))
                }
            }
            else -> {
                //no operations
            }
        }
    }

    /**
     * The last position is always the logo footer, even if it holds a menu item; header items get
     * the header layout.
     */
    override fun getItemViewType(position: Int): Int {
        // With five entries, position 4 is the footer and positions 0 to 3 are header or menu rows
        // according to their type.
        return if (position == menuItems.lastIndex) {
            footerView
        } else if (menuItems[position] !is HeaderMenuItem)
            menuItemView
        else {
            menuHeaderView
        }
    }

    inner class NavigationDrawerAdapterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.setOnClickListener{
                // adapterPosition is read at click time, so the entry matches the row's current
                // position rather than the one it was created for; footer rows are clickable too
                // and report the last entry.
                onItemClick?.invoke(menuItems[adapterPosition])
            }
        }
    }


}
