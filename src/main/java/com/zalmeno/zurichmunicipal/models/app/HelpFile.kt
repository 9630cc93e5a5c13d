/*
 * Pairs a role string with a file reference; App holds a list of these.
 */
package com.zalmeno.zurichmunicipal.models.app

data class HelpFile(
    val role: String,
    val file: String
)
