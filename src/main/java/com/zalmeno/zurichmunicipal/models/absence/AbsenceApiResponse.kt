/*
 * Wraps the message text returned in an absence response.
 */
package com.zalmeno.zurichmunicipal.models.absence

data class AbsenceApiResponse(
    val message : String
)
