/*
 * Immutable question: title, order, options, and whether several options may be chosen.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

data class Question(
    val multioption: Boolean,
    val options: List<Option>,
    val order: Int,
    val title: String
)
