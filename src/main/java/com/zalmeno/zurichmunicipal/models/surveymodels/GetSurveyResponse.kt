/*
 * Response wrapper that holds the list of SurveyItem entries.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

data class GetSurveyResponse(
    val surveys: List<SurveyItem>
)
