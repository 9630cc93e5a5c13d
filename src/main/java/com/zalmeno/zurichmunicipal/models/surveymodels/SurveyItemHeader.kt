package com.zalmeno.zurichmunicipal.models.surveymodels

/**
 * Adds nothing to BaseSurveyItem and is built through its no-argument constructor.
 */
class SurveyItemHeader() : BaseSurveyItem()
