/*
 * Carries one result's name, role, email, score, course and module codes.
 */
package com.zalmeno.zurichmunicipal.models.submittestmodels

data class SubmitResultRequest(
    val name: String,
    val roleName: String,
    val email: String,
    val score: String,
    val courseCode: String,
    val moduleCode: String
)
