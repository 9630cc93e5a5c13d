/*
 * Realm-storable role with id, name and push channel, each defaulting to empty.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Role(
    var id : String = "",
    var name : String = "",

    @SerializedName(value = "push_channel")
    var pushChannel : String = ""
) : RealmObject()
