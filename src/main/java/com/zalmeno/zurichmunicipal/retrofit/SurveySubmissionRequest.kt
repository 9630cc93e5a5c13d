package com.zalmeno.zurichmunicipal.retrofit

import com.google.gson.annotations.SerializedName
import com.zalmeno.zurichmunicipal.models.surveymodels.Sections

/**
 * A completed survey as sent to the survey portal; keys are snake_case like SurveyResponse.
 */
data class SurveySubmissionRequest(
    @SerializedName("date_commissioned")
    val dateCommissioned: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("organisation_code")
    val organisationCode: String,
    @SerializedName("organisation_name")
    val organisationName: String,
    @SerializedName("role")
    val role: String,
    @SerializedName("schema")
    val schema: String,
    @SerializedName("sections")
    val sections: List<Sections>,
    @SerializedName("submit_id")
    val submitId: String,
    @SerializedName("survey_id")
    val surveyId: String,
    @SerializedName("title")
    val title: String
)
