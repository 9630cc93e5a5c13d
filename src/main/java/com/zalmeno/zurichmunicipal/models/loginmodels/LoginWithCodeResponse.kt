/*
 * Realm-storable login result that joins status, organisation, role text and user. Every property
 * has a default, so Realm's required no-argument constructor exists.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

import com.google.gson.annotations.SerializedName
import com.zalmeno.zurichmunicipal.models.organisationmodels.Organisation
import io.realm.RealmObject

open class LoginWithCodeResponse(
    var status: String = "",
    var organisation: Organisation = Organisation(),
    @SerializedName(value = "role")
    var roleString: String = "",
    var user: User = User()
) : RealmObject()
