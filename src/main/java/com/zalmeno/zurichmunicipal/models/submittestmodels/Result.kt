/*
 * Describes one test submission record; Gson's @SerializedName maps its snake_case JSON keys onto
 * properties, and SubmitResultResponse holds a list of these.
 */
package com.zalmeno.zurichmunicipal.models.submittestmodels

import com.google.gson.annotations.SerializedName

/**
 * The keys course and module become courseCode and moduleCode; username, userId and groupId are
 * unannotated, so their JSON keys must match exactly.
 */
data class Result(
    @SerializedName("submit_time")
    val submitTime: String,
    @SerializedName("submitted_name")
    val submittedName: String,
    @SerializedName("certificate_score")
    val certificateScore: String,
    @SerializedName("role_id")
    val roleId: String,
    @SerializedName("role_name")
    val roleName: String,
    @SerializedName("course_name")
    val courseName: String,
    @SerializedName("course")
    val courseCode: String,
    @SerializedName("module")
    val moduleCode: String,
    @SerializedName("module_name")
    val moduleName: String,
    @SerializedName("certificate_url")
    val certificateUrl: String,
    val username: String,
    val userId: String,
    val groupId: String
)
