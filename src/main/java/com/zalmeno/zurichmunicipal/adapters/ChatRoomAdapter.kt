/*
 * Shows a live, Firestore-backed chat list that uses one of two row layouts for each message,
 * depending on whether the message has an image URL. getItemViewType reads the type from the
 * current snapshot, onCreateViewHolder inflates the matching layout, and onBindViewHolder checks
 * the type again so it only looks up ids that exist in that layout. Callers can set two hooks:
 * onItemClick fires for taps on the image of an image row, and onDataChanged receives the snapshot
 * count after each data update.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.chatmodels.TextMessage
import com.zalmeno.zurichmunicipal.utilities.DateUtil

class ChatRoomAdapter(val options: FirestoreRecyclerOptions<TextMessage>) : FirestoreRecyclerAdapter<TextMessage, ChatRoomAdapter.ChatRoomViewHolder>(options) {


    /**
     * Only image rows call this, because only their layout has the imageImg view that
     * ChatRoomViewHolder attaches a listener to.
     */
    var onItemClick : ((TextMessage) -> Unit)? = null
    /**
     * Receives options.snapshots.size each time the underlying Firestore data changes, and is
     * skipped while it is null.
     */
    var onDataChanged : ((Int) -> Unit)? = null
    /**
     * These are the view type codes that getItemViewType returns: 0 for text and 1 for image. Both
     * branches compare only against textMessage, so any other value gets the image layout.
     */
    private var textMessage: Int = 0
    private val imageMessage: Int = 1
    private val dateUtil = DateUtil

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatRoomViewHolder {
        val holder : ChatRoomViewHolder

        if (viewType == textMessage) {
            val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.firebase_text_message_item,parent,false)
            holder = ChatRoomViewHolder(inflateView)
        } else{
            val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.firebase_image_message_item,parent,false)
            holder = ChatRoomViewHolder(inflateView)
        }
        return holder
    }

    override fun onDataChanged() {
        onDataChanged?.invoke(options.snapshots.size)

    }

    /**
     * This uses the same rule as onCreateViewHolder, so the ids looked up in each branch belong to
     * the layout that was inflated for this row.
     */
    override fun onBindViewHolder(holder: ChatRoomViewHolder, position: Int, msg: TextMessage) {

        val view : View = holder.view

        if (getItemViewType(position) == textMessage) {
            view.findViewById<TextView>(R.id.messageContent).text = msg.content
            view.findViewById<TextView>(R.id.messageSender).text = msg.senderName
            view.findViewById<TextView>(R.id.messageTime).text = dateUtil.getDateFormattedString(msg.created)
        } else {
            view.findViewById<TextView>(R.id.imageOwner).text = msg.senderName
            view.findViewById<TextView>(R.id.imageMessage).text = msg.content
            loadImage(view,msg.url)
            view.findViewById<TextView>(R.id.imageTime).text = dateUtil.getDateFormattedString(msg.created)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val messageItem : TextMessage = options.snapshots[position]
        // An empty url marks a plain text message. For example, url "" gives 0 (text), and any
        // non-empty url gives 1 (image).
        if (messageItem.url.isEmpty()){
            return textMessage
        } else {
            return imageMessage
        }
    }

    inner class ChatRoomViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        init {
            // Only image message layouts contain the image view
            val imageImg = itemView.findViewById<ImageView>(R.id.imageImg)
            imageImg?.setOnClickListener {
                // adapterPosition is read when the tap happens, so the message matches the row's
                // current position and not the one it had when the holder was created.
                onItemClick?.invoke(options.snapshots[adapterPosition])
            }
        }
    }

    /**
     * Glide.with(view) ties the load to the row's view, and the target is the imageImg that exists
     * only in the image layout.
     */
    private fun loadImage(view : View, url: String) {
        Glide.with(view)
            .load(url)
            .into(view.findViewById(R.id.imageImg))
    }
}
