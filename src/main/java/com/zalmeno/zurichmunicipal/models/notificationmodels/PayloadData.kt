package com.zalmeno.zurichmunicipal.models.notificationmodels

/**
 * Where an alert leads, in the fields a push carries; id is the survey id of a survey alert.
 */
data class PayloadData(
    val path: String? = null,
    val code: String? = null,
    val link: String? = null,
    val url: String? = null,
    val id: String? = null
)
