package com.zalmeno.zurichmunicipal.models.surveymodels

/**
 * Adds nothing to BaseSurveyItem except requiring a title, which it passes straight through.
 */
open class SurveyListHeaderItem(title: String) : BaseSurveyItem(title)
