/*
 * Shapes a push notification request body for Gson, sending mutableContent and registrationIds
 * under snake_case keys.
 */
package com.zalmeno.zurichmunicipal.models.chatmodels

import com.google.gson.annotations.SerializedName

data class ChatNotification(
    val notification: Notification,
    val data: Data,
    @SerializedName("mutable_content")
    val mutableContent: Boolean,
    @SerializedName("registration_ids")
    val registrationIds: List<String> = emptyList())
