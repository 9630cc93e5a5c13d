/*
 * Immutable survey section holding its title, its order and its questions.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

data class Section(
    val order: Int,
    val questions: List<Question>,
    val title: String
)
