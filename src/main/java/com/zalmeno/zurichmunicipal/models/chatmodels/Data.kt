/*
 * Carries a ChatNotification's data payload; Gson writes mediaType under the key media_type.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

import com.google.gson.annotations.SerializedName

class Data(
    val path: String,
    val attachment: String,
    @SerializedName("media_type")
    val mediaType: String,
    val id: String)
