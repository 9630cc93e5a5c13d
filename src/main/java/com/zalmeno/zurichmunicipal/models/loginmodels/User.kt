/*
 * Realm-storable user profile that embeds a Role object and a list of topic strings.
 */
package com.zalmeno.zurichmunicipal.models.loginmodels

import io.realm.RealmList
import io.realm.RealmObject

open class User(
    var name: String = "",
    var email: String = "",
    var username: String = "",
    var role: Role = Role(),
    var topics: RealmList<String> = RealmList()
) : RealmObject()
