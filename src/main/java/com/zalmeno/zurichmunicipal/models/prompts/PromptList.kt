/*
 * Stores a Realm list of Prompts, filled by Gson from the JSON key "Prompts".
 */
package com.zalmeno.zurichmunicipal.models.prompts

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

open class PromptList(
    @SerializedName("Prompts")
    var prompts: RealmList<Prompts>? = RealmList()
) : RealmObject()
