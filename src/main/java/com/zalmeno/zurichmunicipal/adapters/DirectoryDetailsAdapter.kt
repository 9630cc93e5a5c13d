/*
 * Lists the fields of one directory entry as label-and-value rows, from a fixed list of pairs
 * whose first element is the label and whose second is a possibly null value. A tap on a row's
 * card hands that row's pair to the optional onItemClick callback.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R

class DirectoryDetailsAdapter(private val directoryDetails: List<Pair<String, String?>>) :
    RecyclerView.Adapter<DirectoryDetailsAdapter.DirectoryDetailViewHolder>() {

    var onItemClick: ((Pair<String, String?>) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryDetailViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.directory_data_item, parent, false)
        return DirectoryDetailViewHolder(v)
    }

    override fun onBindViewHolder(holder: DirectoryDetailViewHolder, position: Int) {
        val detailPair = directoryDetails[position]

        holder.view.findViewById<TextView>(R.id.directoryField).text = detailPair.first
        // A null value leaves the value view showing empty text.
        holder.view.findViewById<TextView>(R.id.directoryValue).text = detailPair.second
    }

    override fun getItemCount(): Int {
        return directoryDetails.size
    }

    inner class DirectoryDetailViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<CardView>(R.id.directoryDetailCard)?.setOnClickListener {
                // adapterPosition is read when the tap happens, so the pair passed on matches the
                // row's current position.
                onItemClick?.invoke(
                    directoryDetails[adapterPosition]
                )
            }
        }
    }
}
