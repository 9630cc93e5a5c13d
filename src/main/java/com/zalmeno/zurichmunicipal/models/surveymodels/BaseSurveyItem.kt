/*
 * Base type that gives Options and Questions a nullable title, empty by default.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

open class BaseSurveyItem(
    var title: String? = ""
)
