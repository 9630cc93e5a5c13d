/*
 * Enumeration of two survey kinds, SAFER_SCHOOLS and MONKEY_SURVEY.
 */
package com.zalmeno.zurichmunicipal.models.surveymodels

enum class SURVEYTYPE {
    SAFER_SCHOOLS,
    MONKEY_SURVEY
}
