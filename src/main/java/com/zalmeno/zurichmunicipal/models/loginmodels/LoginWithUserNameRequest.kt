/*
 * Flat credential set that names the organisation both by name and by code.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

data class LoginWithUserNameRequest(
    val username: String,
    val password: String,
    val organisationName: String,
    val organisationCode: String
)
