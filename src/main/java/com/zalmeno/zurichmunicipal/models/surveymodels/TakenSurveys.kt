/*
 * Realm-persisted record of a surveyId; the open class, open property and defaulted argument let
 * Realm subclass and create it without arguments.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass
open class TakenSurveys(
    open var surveyId : String = ""
) : RealmModel
