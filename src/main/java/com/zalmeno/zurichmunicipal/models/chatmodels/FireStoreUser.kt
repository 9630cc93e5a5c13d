package com.zalmeno.zurichmunicipal.models.chatmodels

/**
 * Represents a FireStore user
 */
open class FireStoreUser (

    var userId: String? = "",
    var fcmToken: String? = "",
    var channelIds: MutableList<String> = mutableListOf()

)
