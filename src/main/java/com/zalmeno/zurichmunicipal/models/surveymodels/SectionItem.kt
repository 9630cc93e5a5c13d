/*
 * Groupie list row that puts a section heading into the survey_section_item layout.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import android.widget.TextView

import com.zalmeno.zurichmunicipal.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class SectionItem(
    private val title: String?
) : Item() {
    /**
     * The nullable title is set on every bind, so a recycled row does not keep an older heading.
     */
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.surveySectionTitle).text = title
    }

    override fun getLayout() = R.layout.survey_section_item
}
