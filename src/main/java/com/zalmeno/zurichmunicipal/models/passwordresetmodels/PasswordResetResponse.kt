/*
 * Wraps a single non-null response string in an immutable data class.
 */
package com.zalmeno.zurichmunicipal.models.passwordresetmodels

data class PasswordResetResponse(val response: String)
