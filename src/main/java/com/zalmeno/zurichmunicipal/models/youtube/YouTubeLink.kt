/*
 * Holds one string that Gson reads from and writes to the "code" key.
 */
package com.zalmeno.zurichmunicipal.models.youtube

import com.google.gson.annotations.SerializedName

data class YouTubeLink(
    @SerializedName("code")
    val code: String
)
