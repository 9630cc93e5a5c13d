/*
 * Groupie checkbox row for an option where a tap selects it and clears every other option in
 * question.options. The adapter is then told to rebind all rows, and each row's bind copies
 * isSelected into its checkbox, so the model decides what is shown.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import android.widget.CheckBox
import android.widget.TextView

import com.zalmeno.zurichmunicipal.R
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class RadioItem(

    private val option: Options,
    val question: Questions,
    private val adapter: GroupAdapter<ViewHolder>
) : Item() {

    override fun bind(viewHolder: com.xwray.groupie.kotlinandroidextensions.ViewHolder, position: Int) {

        resetCheckedOption(option, viewHolder)
        viewHolder.itemView.findViewById<TextView>(R.id.radioTitle).text = option.option

        viewHolder.itemView.setOnClickListener {
            // The direct flip is overridden by the rebind. Example: tapping a checked row first
            // unchecks it, but selectOnlyThisOption sets its isSelected to true and the rebind
            // checks it again.
            it.findViewById<CheckBox>(R.id.checkbox).isChecked  = !it.findViewById<CheckBox>(R.id.checkbox).isChecked
            selectOnlyThisOption(question.options)
        }
    }

    override fun getLayout() = R.layout.survey_radio_item

    private fun resetCheckedOption(option: Options, viewHolder: com.xwray.groupie.kotlinandroidextensions.ViewHolder) {
        viewHolder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = option.isSelected
    }

    // Marks only this item's option as selected among the given options
    private fun selectOnlyThisOption(options: List<Options>) {
        for (candidate in options){
            // Options does not override equals, so == here is reference identity: two options with
            // identical fields still count as different.
            if(candidate == option){
                candidate.isSelected = true
            }else{
                candidate.isSelected = false
            }
        }
        adapter.notifyDataSetChanged()
    }
}
