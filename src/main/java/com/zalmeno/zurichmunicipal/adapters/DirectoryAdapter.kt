/*
 * Shows a list of local authority directory entries in a RecyclerView and narrows it by a text
 * search. Each entry uses one of two row layouts, depending on whether it has a non-empty phone
 * number. The view holder routes card taps and phone-button taps to the onItemClick and
 * onPhoneClick callbacks set by the caller. DirectoryFilter searches the list captured at
 * construction, and publishResults replaces directoryItems with the matches, so every position
 * lookup reads the currently filtered list, including the lookups in click listeners.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.directorymodels.Directory
import java.util.Locale

class DirectoryAdapter(private var directoryItems: List<Directory>) :
    RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder>(), Filterable {

    /**
     * Both callbacks are optional, and a tap does nothing while the matching one is null.
     */
    var onItemClick: ((Directory) -> Unit)? = null
    var onPhoneClick: ((String) -> Unit)? = null

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val itemWithPhoneView = 0
    private val itemWithoutPhoneView = 1

    /**
     * Keeps the list given at construction so the filter can always search and restore the full
     * set, even after directoryItems has been replaced by a filtered list.
     */
    private val backupDirectories = directoryItems
    private val directoryFilter = DirectoryFilter()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DirectoryViewHolder {
        return if (viewType == itemWithPhoneView) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.directory_item, parent, false)
            DirectoryViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.directory_no_phone_item, parent, false)
            DirectoryViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: DirectoryViewHolder, position: Int) {
        val directory = directoryItems[position]

        when (getItemViewType(position)) {
            itemWithPhoneView -> {
                val textUI = holder.view.findViewById<TextView>(R.id.laName)
                textUI.text = directory.getLocalAuthority()
            }
            itemWithoutPhoneView -> {
                val textUI = holder.view.findViewById<TextView>(R.id.laNoPhoneName)
                textUI.text = directory.getLocalAuthority()
            }
        }
    }

    override fun getItemCount(): Int {
        return directoryItems.size
    }

    /**
     * A null phone and an empty string both count as no phone, so phone "" gets the no-phone row,
     * which shows the name under its own view id.
     */
    override fun getItemViewType(position: Int): Int {
        return if (directoryItems[position].getPhone() == null || directoryItems[position].getPhone()!!.isEmpty()) {
            itemWithoutPhoneView
        } else {
            itemWithPhoneView
        }
    }

    override fun getFilter(): Filter {
        return directoryFilter
    }

    inner class DirectoryViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // findViewById returns null when the inflated layout lacks the view, so each listener
            // is attached only in layouts that contain it. The position is read at tap time, so
            // the entry comes from the list that is showing now.
            itemView.findViewById<CardView>(R.id.directoryDetailCard)?.setOnClickListener {
                onItemClick?.invoke(
                    directoryItems[adapterPosition]
                )
            }

            itemView.findViewById<ImageButton>(R.id.laPhone)?.setOnClickListener {
                val phoneNumber = directoryItems[adapterPosition].getPhone()
                if (phoneNumber != null) {
                    onPhoneClick?.invoke(phoneNumber)
                }
            }
        }
    }

    inner class DirectoryFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()

            // A null or empty query restores the full backup list.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.count = backupDirectories.size
                filterResults.values = backupDirectories
            } else {
                val filteredList = arrayListOf<Directory>()
                for (directory in backupDirectories) {
                    // Entries without a local authority name never match a non-empty query.
                    // Matching is a case-insensitive substring test in the default locale, so
                    // "zur" matches "Zurich North".
                    directory.getLocalAuthority()?.let {
                        if (constraint?.let { it1 ->
                                it.lowercase(Locale.getDefault())
                                    .contains(it1.toString().lowercase(Locale.getDefault()))
                            } == true) {
                            filteredList.add(directory)
                        }
                    }
                }

                filterResults.count = filteredList.size
                filterResults.values = filteredList
            }

            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Filter runs performFiltering in the background and this method afterwards on the UI
            // thread. The whole list is rebound because any number of rows may have changed.
            directoryItems = results?.values!! as List<Directory>
            notifyDataSetChanged()
        }
    }
}
