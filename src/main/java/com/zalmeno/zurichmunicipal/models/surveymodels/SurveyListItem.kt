package com.zalmeno.zurichmunicipal.models.surveymodels

/**
 * Adds an id, a link and a SURVEYTYPE, and hands the title to BaseSurveyItem.
 */
open class SurveyListItem(val id: String, title: String, val link: String, val surveyType: SURVEYTYPE) : BaseSurveyItem(title)
