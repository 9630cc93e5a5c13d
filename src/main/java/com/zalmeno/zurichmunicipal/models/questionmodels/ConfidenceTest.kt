/*
 * Gson maps a true-or-false question, its correct Boolean answer and explanation text, all three
 * declared non-null.
 */
package com.zalmeno.zurichmunicipal.models.questionmodels

import com.google.gson.annotations.SerializedName

open class ConfidenceTest(
        @SerializedName("questionText")
        var questionText: String,

        @SerializedName("answer")
        var answer: Boolean,

        @SerializedName("explanationText")
        var explanationText: String
)
