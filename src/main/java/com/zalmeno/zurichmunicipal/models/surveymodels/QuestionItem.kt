/*
 * Groupie list row that puts a question's title into the survey_question_item layout.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import android.widget.TextView

import com.zalmeno.zurichmunicipal.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class QuestionItem(
    private val title: String?,
    private val options: List<Options>
) : Item() {
    /**
     * Groupie calls bind each time it attaches this row to a possibly recycled view, so the title
     * is written again every time.
     */
    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.questionTitle).text = title
    }

    override fun getLayout() = R.layout.survey_question_item
}
