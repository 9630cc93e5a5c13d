/*
 * Realm-stored prompt record; every field has a default, so Kotlin emits the no-argument
 * constructor Realm needs.
 */
package com.zalmeno.zurichmunicipal.models.prompts

import io.realm.RealmObject

open class Prompts(
    var role: String? = "",
    var link: String? = "",
    var section: String = "",
    var page: String = "",
    var message: String = "",
    var count: Int = 0
) : RealmObject()
