/*
 * Shows a list of video items in a RecyclerView, where items typed as HEADER get a header-image
 * layout and all others get a title and thumbnail card. getItemViewType turns each item's type
 * into a view type code, and onCreateViewHolder and onBindViewHolder both branch on that code.
 * Tapping a card passes the item at that position to onItemClick. Filtering by title always
 * searches the full list kept at construction, then publishResults swaps in the matches and
 * redraws.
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
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.youtube.TYPEYT
import com.zalmeno.zurichmunicipal.models.youtube.YouTubeItems
import com.zalmeno.zurichmunicipal.utilities.ImageHelper
import java.util.Locale

class YouTubeAdapter(private val context: Context, youtubeItems: List<YouTubeItems>, private val headerUrl: String) :
	RecyclerView.Adapter<YouTubeAdapter.YouTubeAdapterViewHolder>(), Filterable {

	/**
	 * View type codes returned by getItemViewType; onCreateViewHolder compares only against
	 * headerView, so any other code gets the standard layout.
	 */
	private var headerView: Int = 0
	private val standardView: Int = 1
	/**
	 * Full list from construction; filtering always searches this, not the shown list, so widening
	 * a query brings back items hidden by a narrower one.
	 */
	private val backupVideos: List<YouTubeItems>
	var onItemClick: ((YouTubeItems) -> Unit)? = null

	/**
	 * The list currently shown; count, binding, view type and clicks all read it, and
	 * publishResults replaces it.
	 */
	var youtubeItems: List<YouTubeItems>
	private val videoFilter: VideoFilter

	inner class YouTubeAdapterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
		init {
			// The listener is attached only when the inflated layout has a cardView, and it reads
			// youtubeItems at tap time, so after filtering it reports the item from the filtered
			// list.
			view.findViewById<CardView>(R.id.cardView)?.setOnClickListener {
				onItemClick?.invoke(youtubeItems[adapterPosition])
			}
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouTubeAdapterViewHolder {

		// Inflating the header style
		if (viewType == headerView) {
			val itemView = LayoutInflater.from(parent.context).inflate(R.layout.youtube_alerts_header_item, parent, false)
			return YouTubeAdapterViewHolder(itemView)
		}

		val itemView = LayoutInflater.from(parent.context).inflate(R.layout.youtube_item, parent, false)
		return YouTubeAdapterViewHolder(itemView)
	}

	override fun getItemCount(): Int {
		return youtubeItems.size
	}

	override fun onBindViewHolder(holder: YouTubeAdapterViewHolder, position: Int) {
		val currentItem = youtubeItems[position]

		// Taking the correct header depending on if on the primary or
		// secondary video hub
		if (getItemViewType(position) == headerView) {
			// A blank URL (empty or only whitespace) selects the bundled drawable looked up by
			// name; any other value is loaded as a URL.
			if (headerUrl.isBlank()) {
				val headerResourceId: Int = context.resources.getIdentifier(
					"secondary_video_hub_header",
					"drawable",
					context.packageName
				)

				Glide.with(context)
					.load(headerResourceId)
					.into(holder.view.findViewById<ImageView>(R.id.ytHeaderImage))
			} else {
				// The spinner shows while the URL loads; if loading fails, the drawable named by
				// ImageHelper.getCorrectHeader("0") is shown.
				val spinner = CircularProgressDrawable(context)
				spinner.setStrokeWidth(5F)
				spinner.setCenterRadius(30F)
				spinner.start()

				val options = RequestOptions()
					.placeholder(spinner)
					.error(context.resources.getIdentifier(ImageHelper.getCorrectHeader("0"), "drawable", context.packageName))

				Glide.with(context)
					.load(headerUrl)
					.apply(options)
					.into(holder.view.findViewById<ImageView>(R.id.ytHeaderImage))
			}
		} else {
			holder.view.findViewById<TextView>(R.id.videoTitle).text =
				currentItem.snippet.title
			Glide.with(context)
				.load(currentItem.snippet.thumbnails.high.url)
				.into(holder.view.findViewById<ImageView>(R.id.thumbNail))
		}
	}

	init {
		// Both properties start as the same list, so before any filter runs the shown list and the
		// full list are equal.
		this.youtubeItems = youtubeItems
		backupVideos = youtubeItems
		videoFilter = VideoFilter()
	}

	override fun getFilter(): Filter {
		return videoFilter
	}

	inner class VideoFilter : Filter() {
		/**
		 * Runs on a worker thread; an empty or null constraint returns the full list. Example:
		 * "News" matches "Weekly news" because both sides are lowercased with the default locale.
		 */
		override fun performFiltering(constraint: CharSequence?): FilterResults {
			val results = FilterResults()
			if (TextUtils.isEmpty(constraint)) {
				results.count = backupVideos.size
				results.values = backupVideos
				return results
			}
			// Case-insensitive match of the constraint against each video title
			val filteredVideos: MutableList<YouTubeItems> = ArrayList()
			for (item in backupVideos) {
				val title = item.snippet.title
				if (constraint != null && title.lowercase(Locale.getDefault())
						.contains(constraint.toString().lowercase(Locale.getDefault()))
				) filteredVideos.add(item)
			}
			results.count = filteredVideos.size
			results.values = filteredVideos
			return results
		}

		override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
			// The whole shown list is replaced and every row is redrawn; this runs on the main
			// thread.
			youtubeItems = results?.values as List<YouTubeItems>
			notifyDataSetChanged()
		}
	}

	override fun getItemViewType(position: Int): Int {
		// Any type other than TYPEYT.HEADER gives the standard card.
		return when (youtubeItems[position].type) {

			TYPEYT.HEADER -> {
				headerView
			}
			else -> {
				standardView
			}
		}
	}
}
