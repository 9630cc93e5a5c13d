/*
 * Immutable username and password pair with data-class value equality.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

data class AccountLoginBody(val username: String, val password: String)
