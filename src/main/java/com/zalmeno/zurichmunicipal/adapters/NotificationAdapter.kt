/*
 * Binds a fixed list of notifications to cards in a RecyclerView, filling in the title, body,
 * formatted processed time and an action label for each row. getActionString builds the action
 * label from the notification's payload through a chain of fallbacks. A tap on a card passes the
 * bound notification to onItemClick, which the owner sets after construction.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.notificationmodels.Notification
import com.zalmeno.zurichmunicipal.models.notificationmodels.PayloadData
import com.zalmeno.zurichmunicipal.utilities.DateUtil

import java.net.URLDecoder

class NotificationAdapter(private val items: List<Notification>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * Stays null until the owner assigns it, and while it is null, taps on cards do nothing.
     */
    var onItemClick: ((Notification) -> Unit)? = null
    private val dateUtil = DateUtil

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.findViewById<TextView>(R.id.notificationTitle).text = item.title
        holder.view.findViewById<TextView>(R.id.notificationBody).text = item.body
        holder.view.findViewById<TextView>(R.id.notificationTime).text = dateUtil.getDateFormattedString(item.processedTime)
        holder.view.findViewById<TextView>(R.id.notificationAction).text = getActionString(item.payloadData)

    }

    override fun getItemCount(): Int = items.size

    private fun getActionString(payloadData: PayloadData?): String {
        return payloadData?.let {
            payloadData.path?.split("/").takeIf { (it?.size ?: 0) > 4 }?.let {
                URLDecoder.decode("Action: go to ${it[it.lastIndex - 1]} - ${it[it.lastIndex]}", "UTF-8")
            } ?: payloadData.code?.let {
                "Action: video hub "
            } ?: payloadData.path?.takeIf { it.contains("://") && !it.contains("digital-test") && !it.contains("confidence-test") }?.let {
                "Action: ${payloadData.path?.split("://")!![1].replace("-"," ").replace("webview","")}"
            } ?: payloadData.path?.let {
                // Reached for paths without "://" or with a test marker, so any other path here
                // yields an empty label.
                when {
                    it.contains("digital-test")-> "Action: take digital test"
                    it.contains("confidence-test")-> "Action: take quick quiz"
                    else -> ""
                }
            } ?: ""
        } ?: ""
    }


    inner class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<CardView>(R.id.notificationCard).setOnClickListener {
                // The position is read at click time, so the notification reported is the one the
                // row currently shows.
                onItemClick?.invoke(items[adapterPosition])
            }
        }
    }

}
