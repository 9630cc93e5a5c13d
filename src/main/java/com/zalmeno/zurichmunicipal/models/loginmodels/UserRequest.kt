/*
 * Username and password, plus the OrganisationRequest they belong to; LoginRequest wraps this.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

data class UserRequest(
    val organisation : OrganisationRequest,
    val username : String,
    val password : String
)
