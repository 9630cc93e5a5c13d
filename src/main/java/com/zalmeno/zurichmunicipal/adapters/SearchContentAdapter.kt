/*
 * Lists indexed content pages as coloured cards and filters them by the text of each page's
 * content. pages is the list on screen, and backupPages keeps the constructor list so that every
 * search runs over the full set. The filter writes its result back into pages and then redraws the
 * list. Each card takes its background from the parent section colour and its image from a
 * drawable named by the parent section, and a tap reports the page through onItemClick.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.IndexedPage

class SearchContentAdapter(var pages: List<IndexedPage>, private val context: Context?) :
    RecyclerView.Adapter<SearchContentAdapter.IndexedPageViewHolder>(), Filterable {

    private val backupPages = pages
    private val pageFilter = SearchContentFilter()
    var onItemClick: ((IndexedPage) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndexedPageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.indexed_page_item, parent, false)
        return IndexedPageViewHolder(view)
    }

    override fun onBindViewHolder(holder: IndexedPageViewHolder, position: Int) {
        val item = pages[position]
        holder.view.findViewById<TextView>(R.id.indexedTitle).text = item.title
        // parentSectionColour must be a string that Color.parseColor accepts, such as "#1A2B3C",
        // or binding the row throws.
        holder.view.findViewById<CardView>(R.id.indexedCard)
            .setBackgroundColor(Color.parseColor(item.parentSectionColour))
        setHeaderIcon(item.parentSectionImage, holder.view.findViewById(R.id.indexedPageImage))
    }

    override fun getItemCount(): Int = pages.size

    /**
     * Resolves the image name to a drawable id at runtime and cross-fades it in. With a null
     * context nothing is loaded, so a recycled view keeps its previous image.
     */
    private fun setHeaderIcon(imageName: String?, view: ImageView) {
        context?.let { context ->
            Glide.with(context)
                .load(
                    context.resources?.getIdentifier(
                        imageName,
                        "drawable",
                        context.packageName
                    )
                )
                .transition(DrawableTransitionOptions.withCrossFade()).into(view)
        }

    }


    inner class IndexedPageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<CardView>(R.id.indexedCard).setOnClickListener {
                onItemClick?.invoke(pages[adapterPosition])
            }
        }

    }

    override fun getFilter(): Filter {
        return pageFilter
    }

    inner class SearchContentFilter : Filter() {
        /**
         * A null or empty constraint restores all pages. Otherwise, it keeps pages whose content
         * contains the text exactly, matching case, and skips pages with null content. For
         * example, "Permit" matches "Parking Permit rules" but not "parking permit rules".
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)) {
                results.count = backupPages.size
                results.values = backupPages
            } else {
                val filteredPages = ArrayList<IndexedPage>()
                for (page in backupPages) {
                    if (page.content?.contains(constraint.toString()) == true) {
                        filteredPages.add(page)
                    }
                }
                results.count = filteredPages.size
                results.values = filteredPages
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Swaps the shown list and redraws all rows, while later searches still start from
            // backupPages.
            pages = results?.values as List<IndexedPage>
            notifyDataSetChanged()
        }
    }

}
