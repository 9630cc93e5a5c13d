/*
 * Names an organisation by code and name; UserRequest nests it.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

data class OrganisationRequest(
    val code : String,
    val name : String
)
