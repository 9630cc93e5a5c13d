package com.zalmeno.zurichmunicipal.models.organisationmodels

import io.realm.RealmObject

/**
 * A PIN that lets staff create a group chat; code is the four digits.
 */
open class GroupChatPinCodes(
    var identifier: String = "",
    var code: String = "",
    var id: String = ""
) : RealmObject()
