/*
 * Immutable option holding its text, its order as an Int and its type.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

data class Option(
    val option: String,
    val order: Int,
    val type: String
)
