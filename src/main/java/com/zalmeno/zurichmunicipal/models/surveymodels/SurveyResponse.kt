/*
 * Immutable value holding one survey's identifiers, commission and submission dates, organisation
 * details and an ordered list of Section objects; equality compares all twelve fields.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

data class SurveyResponse(
    val date_commissioned: String,
    val date_submitted: String,
    val description: String,
    val message: String,
    val organisation_code: String,
    val organisation_name: String,
    val role: String,
    val schema: String,
    val sections: List<Section>,
    val submit_id: String,
    val survey_id: String,
    val title: String
)
