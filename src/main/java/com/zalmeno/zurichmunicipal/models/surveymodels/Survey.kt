/*
 * Holds one survey as a Realm model whose sections hold its questions, with Gson names mapping the
 * snake_case JSON keys. The submit_id, role and organisation fields are filled in by
 * SubmitSurveyItem just before the survey is shown as submitted.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmModel

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and all text
 * fields start empty.
 */
open class Survey(var submit_id: String = "",
				  var sections: RealmList<Sections> = RealmList(),
				  var title: String = "",
				  @SerializedName("date_commissioned")
				  var dateCommissioned: String = "",
				  @SerializedName("date_submitted")
				  var dateSubmitted: String = "",
				  @SerializedName("organisation_name")
				  var organisationName: String = "",
				  var description: String = "",
				  var role: String = "",
				  @SerializedName("organisation_code")
				  var organisationCode: String = "",
				  @SerializedName("survey_id")
				  var surveyId: String = "",
				  @SerializedName("message")
				  var message: String = "",
				  @SerializedName("survey_image_url")
				  var surveyHeaderImage: String = "") : RealmModel {

}
