/*
 * Gson maps the capitalized "YouTubeLink" key onto the youTubeLink list.
 */
package com.zalmeno.zurichmunicipal.models.youtube

import com.google.gson.annotations.SerializedName

data class YoutubeIdResponse(
    @SerializedName("YouTubeLink")
    val youTubeLink: List<YouTubeLink>
)
