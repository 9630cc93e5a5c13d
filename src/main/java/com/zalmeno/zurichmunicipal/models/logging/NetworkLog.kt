/*
 * Immutable record of one network exchange: organisation, endpoint URL, response text and code as
 * a string.
 */
package com.zalmeno.zurichmunicipal.models.logging

data class NetworkLog(
    val organisation: String,
    val response: String,
    val code: String,
    val endpointUrl: String
)
