/*
 * Lists survey items in a RecyclerView, drawing SurveyListHeaderItem entries with a header layout
 * and every other item with a list-row layout. getItemViewType classifies each position by its
 * runtime type, onCreateViewHolder inflates the matching layout, and onBindViewHolder writes the
 * item's title into that layout's text view. The list is fixed at construction. Tapping a row's
 * card reports the item at that position to onItemClick.
 */
package com.zalmeno.zurichmunicipal.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalmeno.zurichmunicipal.R
import com.zalmeno.zurichmunicipal.models.surveymodels.BaseSurveyItem
import com.zalmeno.zurichmunicipal.models.surveymodels.SurveyListHeaderItem

class SurveyAdapter(
    val surveys: List<BaseSurveyItem>
) : RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder>() {
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private var headerView: Int=0
    private val surveyView: Int=1
    var onItemClick: ((BaseSurveyItem) -> Unit)? = null

    inner class SurveyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            // In a layout without this card, findViewById returns null and ?. skips attaching the
            // listener, so that row does not react to taps.
            itemView.findViewById<CardView>(R.id.cardViewSurveySectionItem)?.setOnClickListener{
                onItemClick?.invoke(surveys[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
        if(viewType==headerView){
            return SurveyViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.survey_header_safer_schools,
                parent,
                false
            ))
        } else{
            return SurveyViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.survey_list_item,
                parent,
                false
            ))
        }
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val currentItem=surveys[position]
        // Both branches set the title, but each layout uses a different text view id, so the
        // branch must match the layout that was inflated.
        if(getItemViewType(position)==surveyView) {
            holder.view.findViewById<TextView>(R.id.surveyTitle).text = currentItem.title
        }else if(getItemViewType(position)==headerView) {
            holder.view.findViewById<TextView>(R.id.surveyHeaderTitle).text = currentItem.title
        }
    }
    override fun getItemCount(): Int {
        return surveys.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any BaseSurveyItem that is not a SurveyListHeaderItem is shown as a regular survey row.
        if(surveys[position] is SurveyListHeaderItem){
            return headerView
        }else {
            return surveyView
        }
    }
}
