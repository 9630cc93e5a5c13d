/*
 * Pairs a user_id key with a list of Result submission records.
 */
package com.zalmeno.zurichmunicipal.models.submittestmodels

import com.google.gson.annotations.SerializedName

class SubmitResultResponse(
    @SerializedName("user_id")
    val userId: String,
    val submissions: List<Result>
)
