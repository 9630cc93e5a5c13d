/*
 * Holds an order string and a question list, passing title to BaseSurveyItem.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import io.realm.RealmList

open class Sections(var order: String = "",
					var questions: RealmList<Questions> = RealmList(),
					title: String = "") : BaseSurveyItem(title)
