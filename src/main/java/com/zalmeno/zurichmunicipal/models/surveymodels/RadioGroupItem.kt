/*
 * Groupie checkbox row for one option whose taps toggle only that option. Other options are left
 * unchanged, and the adapter is not asked to rebind anything. The checkbox and the option's
 * isSelected flag are flipped separately, so they stay in step only because bind first copies the
 * model into the view.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import android.widget.CheckBox
import android.widget.TextView

import com.zalmeno.zurichmunicipal.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class RadioGroupItem(

    private val option: Options,
    val question: Questions,
    private var isChecked: Boolean
) : Item() {

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.radioTitle).text = option.option
        // This runs on every bind because a recycled view may still show the checkbox state of
        // another option.
        resetCheckedOption(option, viewHolder)

        viewHolder.itemView.setOnClickListener {
            it.findViewById<CheckBox>(R.id.checkbox).isChecked = !it.findViewById<CheckBox>(R.id.checkbox).isChecked
            option.isSelected = !option.isSelected
        }
    }

    override fun getLayout() = R.layout.survey_radio_item

    private fun resetCheckedOption(option: Options, viewHolder: ViewHolder) {
        viewHolder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = option.isSelected
    }
}
