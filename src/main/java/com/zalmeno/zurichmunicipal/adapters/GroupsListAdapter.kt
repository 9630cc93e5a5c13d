/*
 * Shows a list of chat channels from live Realm results, using one of two row layouts depending on
 * whether the current user owns the channel. getItemViewType compares currentUserId with each
 * channel's ownerId, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * that layout's views and wires its buttons. The hosting screen reacts to rows through the three
 * callback properties, which it can set after construction because each click reads them only when
 * it happens.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.chatmodels.ChatChannel

import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

/**
 * The true flag passed to RealmRecyclerViewAdapter turns on automatic updates, so changes to the
 * channels results refresh the list without explicit notify calls.
 */
class GroupsListAdapter(private val channels: RealmResults<ChatChannel>, private val currentUserId: String) : RealmRecyclerViewAdapter<ChatChannel, GroupsListAdapter.FireBaseChatViewHolder>(channels, true) {

    private val channelItem = 0
    private val channelOwnerItem = 1

    /**
     * Called for a tap on the card in either layout; if a callback is left null the tap does
     * nothing.
     */
    var onItemClick: ((ChatChannel) -> Unit)? = null
    var onShareClicked: ((ChatChannel) -> Unit)? = null
    var onDeleteClicked: ((ChatChannel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FireBaseChatViewHolder {
        return if (viewType == channelItem) {
            FireBaseChatViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_channel_item, parent, false))

        } else {
            FireBaseChatViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_owner_channel_item, parent, false))

        }
    }

    /**
     * The main holder for the view containing the information about the channel
     */
    inner class FireBaseChatViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: FireBaseChatViewHolder, position: Int) {
        val channel = channels[position]
        /**
         * A row whose channel is null keeps its inflated layout with no text or listeners set.
         */
        if (channel != null) {
            if (getItemViewType(position) == channelItem) {
                holder.view.findViewById<TextView>(R.id.channelTitle).text = channel.name
                holder.view.findViewById<TextView>(R.id.channelowner).text = channel.owner

                holder.view.findViewById<CardView>(R.id.channelCard).setOnClickListener {
                    onItemClick?.invoke(channel)
                }

            }

            // Only owner rows get delete and share handlers, and these do not change the list
            // themselves but hand the channel to the caller.
            if (getItemViewType(position) == channelOwnerItem) {
                holder.view.findViewById<TextView>(R.id.channelTitleOwner).text = channel.name
                holder.view.findViewById<TextView>(R.id.channelOwnerItem).text = channel.owner

                holder.view.findViewById<ImageButton>(R.id.deleteChannel).setOnClickListener {
                    onDeleteClicked?.invoke(channel)
                }

                holder.view.findViewById<ImageButton>(R.id.shareChannel).setOnClickListener {
                    onShareClicked?.invoke(channel)
                }

                holder.view.findViewById<CardView>(R.id.ownerChannelCard).setOnClickListener {
                    onItemClick?.invoke(channel)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val channel = channels[position]
        return channel?.let {
            // For example, with currentUserId "u1", a channel whose ownerId is "u1" gets the owner
            // layout and any other ownerId gets the plain layout.
            if (currentUserId == it.ownerId) {
                channelOwnerItem
            } else {
                channelItem
            }
        } ?: channelItem
    }
}
