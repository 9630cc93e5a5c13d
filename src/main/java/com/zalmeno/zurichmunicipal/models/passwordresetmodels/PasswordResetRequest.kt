/*
 * Carries a non-null email and organisation code as one immutable value.
 */
package com.zalmeno.zurichmunicipal.models.passwordresetmodels

data class PasswordResetRequest(val email: String, val organisationCode: String)
