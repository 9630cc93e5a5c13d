package com.zalmeno.zurichmunicipal.models.notificationmodels

import java.util.Date

/**
 * An alert from the notifications endpoint. processedTime is read from an ISO-8601 string such as
 * "2024-01-15T10:00:00Z".
 */
data class Notification(
    val title: String? = "",
    val body: String? = "",
    val processedTime: Date? = null,
    val payloadData: PayloadData? = null
)
