/*
 * Mutable question model for Gson: the JSON key multioption maps to multiOption, plus answered
 * state and list position.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import com.google.gson.annotations.SerializedName

open class Questions(
    title: String,
    val order: String,
    @SerializedName("multioption")
    val multiOption: Boolean,
    val options: MutableList<Options>,
    var isAnswered: Boolean,
    var questionPosition: Int = 0

) :BaseSurveyItem(title)
