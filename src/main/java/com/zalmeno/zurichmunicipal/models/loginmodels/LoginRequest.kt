/*
 * Wraps one UserRequest under a user field, so credentials sit one level deeper than the outer
 * object.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

data class LoginRequest(
    val user: UserRequest
)
