/*
 * Lists RSS news articles as cards showing each title and its formatted publication date, with an
 * extra loading row after a full page of results. getItemCount and getItemViewType together decide
 * whether that trailing row exists, onCreateViewHolder inflates the card or the loading layout,
 * and onBindViewHolder fills only the card rows.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.rssnewsmodels.RssResponseItem
import com.zalmeno.zurichmunicipal.utilities.DateUtil

class NewsFeedAdapter(
    private val articles: List<RssResponseItem>
) : RecyclerView.Adapter<NewsFeedAdapter.NewsItemViewHolder>() {

    private var viewItem = 0
    private val viewProgress = 1

    private val dateUtil = DateUtil

    var onItemClick: ((RssResponseItem) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsItemViewHolder {
        return if (viewType == viewItem) {
            NewsItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.news_feed_item, parent, false)
            )
        } else {
            NewsItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.news_feed_loadingview_item, parent, false)
            )
        }
    }

    inner class NewsItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // When the inflated layout has no card view, the lookup returns null and no click
            // listener is set.
            itemView.findViewById<CardView?>(R.id.card)?.let {
                it.setOnClickListener {
                    onItemClick?.invoke(articles[adapterPosition])
                }
            }
        }
    }
     override fun getItemCount(): Int {
        // For example, 20 articles give 21 rows with position 20 as the loading row, 23 articles
        // give 23 rows and no loading row, and an empty list gives no rows.
        return if (articles.isNotEmpty() && articles.size % 10 == 0) articles.size + 1 else articles.size
    }

    override fun onBindViewHolder(holder: NewsItemViewHolder, position: Int) {
        // The loading row has no article behind it, and indexing articles at its position would be
        // out of range.
        if(getItemViewType(position) == viewItem){
            val currentItem = articles[position]

            holder.view.findViewById<TextView>(R.id.newsTitle).text = currentItem.title
            holder.view.findViewById<TextView>(R.id.newsDate).text = dateUtil.getNewsDateString(currentItem.pubDate)
        }
    }

    // A full page (multiple of 10) ends with a loading row for the next page
    override fun getItemViewType(position: Int): Int {
        return if (position == articles.size) {
            viewProgress
        } else {
            viewItem
        }
    }
}
