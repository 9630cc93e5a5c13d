/*
 * Links a role to a file within a Module, with the same fields as HelpFile.
 */
package com.zalmeno.zurichmunicipal.models.app

data class RoleSection(
    val role: String,
    val file: String
)
