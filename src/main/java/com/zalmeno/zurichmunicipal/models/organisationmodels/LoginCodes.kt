package com.zalmeno.zurichmunicipal.models.organisationmodels

import io.realm.RealmObject

/**
 * An entry code of the organisation, in the shape of GroupChatPinCodes; identifier names the role
 * the code logs in as.
 */
open class LoginCodes(
    var identifier: String = "",
    var code: String = "",
    var id: String = ""
) : RealmObject()
