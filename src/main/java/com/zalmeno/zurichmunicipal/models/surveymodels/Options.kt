/*
 * Mutable option with the user's selection flag and typed text; title goes to BaseSurveyItem.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

open class Options(
    var order: String = "",
    var type: String = "",
    var option: String = "",
    title: String = "",
    var isSelected: Boolean = false,
    var editTextValue: String = ""

) : BaseSurveyItem(title)
