/*
 * Shows a searchable list of organisations in a RecyclerView. An entry whose id is "qr" gets a
 * QR-code card layout, and every other entry gets an organisation card with a name and an icon.
 * getItemViewType picks the layout for each position, onCreateViewHolder inflates it, and
 * onBindViewHolder fills only organisation cards. The filter searches the list given at
 * construction, and publishResults swaps `organisations` for the matching subset, so item count,
 * binding and click callbacks all read the filtered list.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.content.Context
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
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.organisationmodels.OrganisationInfo
import java.util.Random
import kotlin.ranges.ClosedRange

class SelectOrganisationAdapter(
    var organisations: List<OrganisationInfo>,
    private val context: Context
) : RecyclerView.Adapter<SelectOrganisationAdapter.SelectOrganisationViewHolder>(),
    Filterable {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private var qrItem: Int = 0
    private val orgItem: Int = 1
    /**
     * Set by the owner; while null, taps on cards do nothing.
     */
    var onItemClick: ((OrganisationInfo) -> Unit)? = null

    /**
     * Holds the list passed at construction. publishResults reassigns `organisations` instead of
     * changing this list, so every filter pass searches the full set.
     */
    private val backupOrganisations = organisations
    /**
     * One filter instance, reused for every getFilter call.
     */
    private val organisationFilter = OrganisationFilter()
    /**
     * Fallback icons for organisations without an image_url; setRandomIcon picks one of them.
     */
    val images = listOf(
        R.drawable.pencil,
        R.drawable.pika,
        R.drawable.apple,
        R.drawable.student,
        R.drawable.book,
        R.drawable.board
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOrganisationViewHolder =
        if (viewType == orgItem)
            SelectOrganisationViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.organisation_item,
                    parent,
                    false
                )
            )
        else
            SelectOrganisationViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.qr_code_item,
                    parent,
                    false
                )
            )

    override fun getItemCount(): Int {
        return organisations.size
    }

    override fun onBindViewHolder(holder: SelectOrganisationViewHolder, position: Int) {
        // QR entries have nothing to bind because their layout has no per-item content.
        if (getItemViewType(position) == orgItem) {
            val currentOrg = organisations[position]
            holder.itemView.findViewById<TextView>(R.id.organisationName).text = currentOrg.name
            // A null or empty image_url gets a random bundled icon; otherwise Glide loads the URL
            // into the same view.
            if (currentOrg.image_url.isNullOrEmpty())
                setRandomIcon(holder.itemView.findViewById(R.id.orgIcon))
            else
                Glide.with(context).load(currentOrg.image_url).into(holder.itemView.findViewById<ImageView>(R.id.orgIcon))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the exact id "qr" selects the QR layout; any other id, including null, is shown as
        // an organisation.
        return if (organisations[position].id.equals("qr"))
            qrItem
        else
            orgItem
    }

    override fun getFilter(): Filter {
        return organisationFilter
    }

    inner class SelectOrganisationViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Only the QR layout is expected to contain qrCard, so finding it tells which layout
            // this holder wraps. The organisation layout's click target is orgCard.
            if(itemView.findViewById<CardView>(R.id.qrCard)!=null){
            val card:CardView? = itemView.findViewById(R.id.qrCard)
            card?.setOnClickListener {
                // The list is read at click time, so after filtering the callback gets the item
                // actually shown, not the one at the same index in the original list.
                onItemClick?.invoke(organisations[adapterPosition])
            }}else {
                val card:CardView? = itemView.findViewById(R.id.orgCard)
                card?.setOnClickListener {
                    onItemClick?.invoke(organisations[adapterPosition])
                }
            }
        }
    }

    inner class OrganisationFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            // A null or empty query restores the full backup list.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.count = backupOrganisations.size
                filterResults.values = backupOrganisations
                return filterResults
            }

            val tempList = ArrayList<OrganisationInfo>()
            for (org in backupOrganisations) {
                val orgName = org.name
                if (orgName != null && constraint != null)
                    // Case-insensitive substring match, so "sch" matches "Central School".
                    // Organisations with a null name never match a non-empty query.
                    if (orgName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(org)
                    }
            }
            filterResults.count = tempList.size
            filterResults.values = tempList

            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replaces the list, and notifyDataSetChanged makes the RecyclerView re-read the count
            // and rebind every row.
            organisations = results?.values as List<OrganisationInfo>
            notifyDataSetChanged()
        }
    }
    private fun setRandomIcon(imageView: ImageView) {
        // images.indices is 0..5, so random() computes nextInt(6) + 0, and each of the six
        // drawables is equally likely.
        Glide.with(context)
            .load(images[(images.indices).random()])
            .into(imageView)
    }

    // Picks a random value between start and endInclusive, both included
    private fun ClosedRange<Int>.random() =
        Random().nextInt(endInclusive + 1 - start) + start
}
