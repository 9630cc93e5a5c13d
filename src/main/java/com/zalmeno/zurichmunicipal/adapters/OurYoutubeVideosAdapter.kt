/*
 * Shows YouTube search results in which items typed as HEADER render a header image and every
 * other item renders a title and thumbnail. youtubeItems is the list on screen, while backupVideos
 * keeps the constructor list so that each filter pass searches the full set. publishResults swaps
 * youtubeItems for the filter output and redraws the list. Taps report the item at the card's
 * current position through onItemClick.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.youtube.TYPEYT
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeSearchResultItems
import com.zalmeno.zurichmunicipal.utilities.ImageHelper

import java.util.Locale

//Pass in blank string to use default image
class OurYoutubeVideosAdapter(private val context: Context, var youtubeItems: List<YouTubeSearchResultItems>, private val headerUrl: String) : RecyclerView.Adapter<OurYoutubeVideosAdapter.YouTubeAdapterViewHolder>(), Filterable {

    /**
     * Set once from the constructor list, so reassigning youtubeItems from outside does not change
     * what later searches look through.
     */
    private val backupVideos = youtubeItems
    var onItemClick: ((YouTubeSearchResultItems) -> Unit)? = null
    /**
     * These type codes are returned by getItemViewType and checked in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private var headerView = 0
    private val standardView = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouTubeAdapterViewHolder {
        return if (viewType == headerView) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.youtube_alerts_header_item, parent, false)
            YouTubeAdapterViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.youtube_item, parent, false)
            YouTubeAdapterViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return youtubeItems.size
    }


    /**
     * The header is an ordinary entry in youtubeItems, so it counts in getItemCount and is dropped
     * by a filter whose text its title does not contain.
     */
    override fun onBindViewHolder(holder: YouTubeAdapterViewHolder, position: Int) {

        val item : YouTubeSearchResultItems = youtubeItems[position]

        if (getItemViewType(position) == headerView) {
            if (headerUrl.isBlank()) Glide.with(context)
                .load(context.resources.getIdentifier("secondary_video_hub_header", "drawable", context.packageName))
                .into(holder.view.findViewById(R.id.ytHeaderImage))
            else {
               // The spinning drawable shows while the remote header loads. If loading fails, the
               // drawable named by ImageHelper.getCorrectHeader("0") is shown in its place.
               val drawable = CircularProgressDrawable(context)
                drawable.strokeWidth = 5f
                drawable.centerRadius = 30f
                drawable.start()
                Glide.with(context)
                    .load(headerUrl)
                    .apply(
                        RequestOptions()
                            .placeholder(drawable)
                            .error(
                        context.resources.getIdentifier(
                            ImageHelper.getCorrectHeader("0"),
                            "drawable",
                            context.packageName
                        )
                    ))
                    .into(holder.view.findViewById(R.id.ytHeaderImage))
            }
        } else {
            // Non-header rows show the snippet title and load the high-quality thumbnail URL.
            holder.view.findViewById<TextView>(R.id.videoTitle).text = item.snippet.title
            Glide.with(context).load(item.snippet.thumbnails.high.url).into(holder.view.findViewById(R.id.thumbNail))
        }
    }

    override fun getFilter(): Filter {
        return videoFilter
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from each item's own field, so header rows can sit at any position, not
        // only the first.
        return when (youtubeItems[position].type) {
            TYPEYT.HEADER -> headerView
            else -> standardView
        }
    }

    private val videoFilter = VideoFilter()

    inner class YouTubeAdapterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The lookup is null-safe, so a layout without this id gets no click handler.
            itemView.findViewById<CardView>(R.id.cardView)?.setOnClickListener {
                onItemClick?.invoke(youtubeItems[adapterPosition])
            }
        }
    }

    inner class VideoFilter : Filter() {
        /**
         * Runs on a worker thread, as the Filter contract requires. A null or empty constraint
         * restores the full backup list. Otherwise, it keeps the videos whose title contains the
         * text, ignoring case in the default locale; for example, "bin" matches "Recycling Bins".
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)) {
                results.count = backupVideos.size
                results.values = backupVideos
            } else {
                val filteredVideos = ArrayList<YouTubeSearchResultItems>()
                for (video in backupVideos) {
                    if (video.snippet.title.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(
                            Locale.getDefault()))) {
                        filteredVideos.add(video)
                    }
                }
                results.count = filteredVideos.size
                results.values = filteredVideos
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replaces the shown list with the filter output and redraws every row. The values are
            // cast without a type check.
            youtubeItems = results?.values as List<YouTubeSearchResultItems>
            notifyDataSetChanged()
        }
    }


}
