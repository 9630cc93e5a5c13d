package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.coursemodels.TrimmedPage

/**
 * Lists the pages of one course section as clickable cards that show each page's title. Binding
 * writes the section title into each TrimmedPage, which changes the objects held in courseItems. A
 * card tap passes the whole list and the tapped position to onItemClick.
 */
class CourseItemsAdapter(val courseItems : ArrayList<TrimmedPage>, private val sectionTitle: String) : RecyclerView.Adapter<CourseItemsAdapter.CourseItemViewHolder>() {

    var onItemClick: ((ArrayList<TrimmedPage>, Int) -> Unit)? = null

    inner class CourseItemViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        init {
            itemView.findViewById<CardView>(R.id.cardViewSectionItem).setOnClickListener {
                // adapterPosition is read when the tap happens, so it reflects the row's current
                // place in courseItems.
                onItemClick?.invoke(courseItems, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseItemViewHolder {
        val inflateView = LayoutInflater.from(parent.context).inflate(R.layout.course_list_item,parent,false)
        return CourseItemViewHolder(inflateView)
    }

    override fun onBindViewHolder(holder: CourseItemViewHolder, position: Int) {
        val trimmedPage = courseItems[position]
        // This changes the shared object, so a page carries sectionTitle in the list given to
        // onItemClick only once it has been bound.
        trimmedPage.parentSectionTitle = sectionTitle
        holder.view.findViewById<TextView>(R.id.pageTitle).text = trimmedPage.title
    }

    override fun getItemCount(): Int {
        return courseItems.size
    }


}
